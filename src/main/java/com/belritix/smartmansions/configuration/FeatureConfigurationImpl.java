/*
 * Reads the app's feature switches from Android resources once, at construction, into one map
 * keyed by the FeatureConfiguration constants. Every flag accessor passes its constant to isOn,
 * which reads the map through get and treats an absent key as off. The log file name is the only
 * text value and is read through get with a cast. Nothing changes the map after load, so each
 * answer stays fixed for the life of the instance.
 */
package com.belritix.smartmansions.configuration;

import android.content.res.Resources;
import android.util.Log;

import com.belritix.smartmansions.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the feature flags from the application resources.
 */
public class FeatureConfigurationImpl implements FeatureConfiguration {

    private static final String TAG = FeatureConfigurationImpl.class.getSimpleName();

    /**
     * Holds a Boolean for every flag constant and a String for LOG_FILE_NAME. It is filled only by
     * load and never cleared, so later lookups see exactly what the resources held at
     * construction.
     */
    private Map<String,Object> values = new HashMap<>();

    /**
     * Loading is eager, so a resource id missing from the build throws Resources.NotFoundException
     * here rather than on a later flag lookup.
     */
    public FeatureConfigurationImpl(Resources resources) {
        load(resources);
    }

    /**
     * Pairs each constant with the resource of the same meaning. The keys are all distinct, so the
     * order of the puts does not matter; reusing a key would make the later put overwrite the
     * earlier one.
     */
    private void load(Resources resources) {
        values.put(APP_CONTENT_EMBEDDED,resources.getBoolean(R.bool.app_content_embedded));
        values.put(TOUR_AUTO_DOWNLOAD_ENABLED,resources.getBoolean(R.bool.tour_auto_download_enabled));
        values.put(TOUR_AUTO_PLAY_AUDIO_ENABLED,resources.getBoolean(R.bool.tour_auto_play_audio_enabled));
        values.put(TOUR_NAVIGATE_TO_TOUR_ENABLED,resources.getBoolean(R.bool.auto_navigate_to_tour_enabled));
        values.put(CONCAT_COPYRIGHT_TO_TRANSCRIPT,resources.getBoolean(R.bool.concat_copyright_to_transcript));
        values.put(ENABLE_LOCAL_DEBUG,resources.getBoolean(R.bool.enable_local_debug));
        values.put(ENABLE_FILE_DEBUG,resources.getBoolean(R.bool.enable_file_debug));
        values.put(ENABLE_TOUR_MENU,resources.getBoolean(R.bool.enable_tour_menu));
        values.put(ENABLE_DOWNLOAD_MENU,resources.getBoolean(R.bool.enable_download_menu));
        values.put(ENABLE_SHARE_MENU,resources.getBoolean(R.bool.enable_share_menu));
        values.put(ENABLE_FEEDBACK_MENU,resources.getBoolean(R.bool.enable_feedback_menu));
        values.put(ENABLE_EXPLORE_MENU,resources.getBoolean(R.bool.enable_explore_menu));
        values.put(ENABLE_EVENTS_MENU,resources.getBoolean(R.bool.enable_events_menu));
        values.put(ENABLE_ABOUT_US_MENU,resources.getBoolean(R.bool.enable_about_us_menu));
        values.put(ENABLE_GETTING_HERE_MENU,resources.getBoolean(R.bool.enable_getting_here_menu));
        values.put(ENABLE_JOINT_SUPPORT_MENU,resources.getBoolean(R.bool.enable_joint_support_menu));
        values.put(ENABLE_DONATE_NOW_MENU,resources.getBoolean(R.bool.enable_donate_now_menu));
        values.put(DISPLAY_FLOOR_MAP_FIRST,resources.getBoolean(R.bool.display_floor_map_first));
        values.put(ENABLE_MAPS_MENU,resources.getBoolean(R.bool.enable_maps_menu));
        values.put(ENABLE_CHAT_MENU,resources.getBoolean(R.bool.enable_chat_menu));
        // The ENABLE_RATE_US key is filled from the enable_city_guide_menu resource, and
        // isCityGuideMenuEnabled reads this same key, so the two must be changed together.
        values.put(ENABLE_RATE_US,resources.getBoolean(R.bool.enable_city_guide_menu));
        values.put(ENABLE_EXTRA_INFO_MENU,resources.getBoolean(R.bool.enable_extra_info_menu));
        values.put(ENABLE_DECIDE_TOUR_MENU,resources.getBoolean(R.bool.enable_decide_tour_menu));
        values.put(ENABLE_RESTAURANTS_MENU,resources.getBoolean(R.bool.enable_restaurants_menu));
        values.put(ENABLE_DISABLED_RESOURCES_MENU,resources.getBoolean(R.bool.enable_disabled_resources_menu));
        values.put(ENABLE_SENIOR_RESOURCES_MENU,resources.getBoolean(R.bool.enable_senior_resources_menu));
        values.put(TOUR_AUTO_PLAY_NEXT_AUDIO_ENABLED,resources.getBoolean(R.bool.tour_auto_play_next_audio_enabled));
        values.put(IS_LANDS_ON_DOWNLOAD_SCREEN, resources.getBoolean(R.bool.enable_lands_on_download_screen));
        values.put(IS_DIRECTION_LINE_ENABLED,resources.getBoolean(R.bool.enable_directions_feature));
        values.put(ENABLE_KXML_FEATURE,resources.getBoolean(R.bool.enable_kxml_directions_feature));
        values.put(ENABLE_ADS_FEATURE,resources.getBoolean(R.bool.enable_ads_feature));
        values.put(ENABLE_REDEEM_TOUR_FEATURE,resources.getBoolean(R.bool.enable_redeem_feature));
        values.put(ENABLE_MAPS_FEATURE,resources.getBoolean(R.bool.enable_maps_feature));
        values.put(ENABLE_PASS_CODE_FEATURE,resources.getBoolean(R.bool.enable_password_feature));
        values.put(SHOW_PERMISSION_MESSAGE_DIALOG, resources.getBoolean(R.bool.show_permission_needed_dialog));
        values.put(ENABLE_SET_FEATURE,resources.getBoolean(R.bool.enable_set_feature));
        // The only non-boolean entry. getLogFileName casts it back to String, while isOn would
        // fail to cast it to Boolean.
        values.put(LOG_FILE_NAME,resources.getString(R.string.log_file_name));


    }

    private void dumpToLogs() {
        for(Map.Entry<String,Object> entry: values.entrySet()) {
            Log.i(TAG, "Feature : " + entry.getKey() + " value " + entry.getValue());
        }
    }

    @Override
    public boolean isOn(String flag) {
        // The value must be a Boolean; passing LOG_FILE_NAME would throw ClassCastException. An
        // unknown key gives null, which becomes false. For example, isOn("no_such_flag") finds no
        // entry, get returns null and the result is false.
        Boolean flagValue = (Boolean)get(flag);
        return flagValue != null ? flagValue.booleanValue() : false;
    }

    @Override
    public int getInt(String key) {
        // Casts the stored value to Integer and unboxes it, so the key must map to an Integer. A
        // Boolean value fails the cast, and an absent key fails when null is unboxed.
        Integer flagValue = (Integer)get(key);
        return flagValue;
    }

    @Override
    public Object get(String key) {
        // An absent key yields null. Because load never stores null, a null result here always
        // means the key was never loaded.
        return values.containsKey(key) ? values.get(key) : null;
    }

    @Override
    public boolean isAppContentEmbedded() {
        // Each accessor below reads one key through isOn, so every one of them answers false
        // instead of throwing when its key is absent.
        return isOn(APP_CONTENT_EMBEDDED);
    }

    @Override
    public boolean shouldShowPermissionExplanationDialog() {
        return isOn(SHOW_PERMISSION_MESSAGE_DIALOG);
    }

    @Override
    public boolean isAutoPlayAudioEnabled() {
        return isOn(TOUR_AUTO_PLAY_AUDIO_ENABLED);
    }

    @Override
    public boolean isAutoTourDownloadEnabled() {
        return isOn(TOUR_AUTO_DOWNLOAD_ENABLED);
    }

    @Override
    public boolean isAutoTourNavigationEnabled() {
        return isOn(TOUR_NAVIGATE_TO_TOUR_ENABLED);
    }

    @Override
    public boolean isCopyrightContactToTranscript() {
        return isOn(CONCAT_COPYRIGHT_TO_TRANSCRIPT);
    }

    @Override
    public boolean isLocalDebugEnabled() {
        return isOn(ENABLE_LOCAL_DEBUG);
    }

    @Override
    public boolean isFileDebugEnabled() {
        return isOn(ENABLE_FILE_DEBUG);
    }

    @Override
    public String getLogFileName() {
        // Returns the text loaded from the log_file_name string resource, or null only if that key
        // was never stored.
        return (String) get(LOG_FILE_NAME);
    }

    @Override
    public boolean isTourMenuEnabled() {
        return isOn(ENABLE_TOUR_MENU);
    }

    @Override
    public boolean isAboutUsMenuEnabled() {
        return isOn(ENABLE_ABOUT_US_MENU);
    }

    @Override
    public boolean isJoinAndSupportMenuEnabled() {
        return isOn(ENABLE_JOINT_SUPPORT_MENU);
    }

    @Override
    public boolean isDownloadMenuEnabled() {
        return isOn(ENABLE_DOWNLOAD_MENU);
    }

    @Override
    public boolean isEventsMenuEnabled() {
        return isOn(ENABLE_EVENTS_MENU);
    }

    @Override
    public boolean isExploreMenuEnabled() {
        return isOn(ENABLE_EXPLORE_MENU);
    }

    @Override
    public boolean isChatMenuEnabled() {
        return isOn(ENABLE_CHAT_MENU);
    }

    @Override
    public boolean isFeedbackMenuEnabled() {
        return isOn(ENABLE_FEEDBACK_MENU);
    }

    @Override
    public boolean isGettingHereMenuEnabled() {
        return isOn(ENABLE_GETTING_HERE_MENU);
    }

    @Override
    public boolean isShareMenuEnabled() {
        return isOn(ENABLE_SHARE_MENU);
    }

    @Override
    public boolean isDonateNowMenuEnabled() {
        return isOn(ENABLE_DONATE_NOW_MENU);
    }

    @Override
    public boolean isDisplayFloorMapFirst() {
        return isOn(DISPLAY_FLOOR_MAP_FIRST);
    }

    @Override
    public boolean isAutoPlayNextAudioEnabled() {
        return isOn(TOUR_AUTO_PLAY_NEXT_AUDIO_ENABLED);
    }

    @Override
    public boolean isCityGuideMenuEnabled() {
        // Reads ENABLE_RATE_US, which load fills from the city guide menu resource. Renaming or
        // repointing either side breaks this menu flag.
        return isOn(ENABLE_RATE_US);
    }

    @Override
    public boolean isDecideTourMenuEnabled() {
        return isOn(ENABLE_DECIDE_TOUR_MENU);
    }

    @Override
    public boolean isDisabledResourcesMenuEnabled() {
        return isOn(ENABLE_DISABLED_RESOURCES_MENU);
    }

    @Override
    public boolean isExtraInfoMenuEnabled() {
        return isOn(ENABLE_EXTRA_INFO_MENU);
    }

    @Override
    public boolean isMapMenuEnabled() {
        return isOn(ENABLE_MAPS_MENU);
    }

    @Override
    public boolean isRestaurantsMenuEnabled() {
        return isOn(ENABLE_RESTAURANTS_MENU);
    }

    @Override
    public boolean isSeniorResourcesMenuEnabled() {
        return isOn(ENABLE_SENIOR_RESOURCES_MENU);
    }

    @Override
    public boolean isLandsOnDownloadScreenEnabled() {
        return isOn(IS_LANDS_ON_DOWNLOAD_SCREEN);
    }

    @Override
    public boolean isDirectionsLineFeatureEnabled() {
        return isOn(IS_DIRECTION_LINE_ENABLED);
    }

    @Override
    public boolean isKmlLineFeatureEnabled() {
        // Backed by the enable_kxml_directions_feature resource. It is independent of
        // isDirectionsLineFeatureEnabled, so any dependency between the two flags must be checked
        // by callers.
        return isOn(ENABLE_KXML_FEATURE);
    }

    @Override
    public boolean isAdsEnabled() {
        return isOn(ENABLE_ADS_FEATURE);
    }

    @Override
    public boolean isRedeemTourEnabled() {
        return isOn(ENABLE_REDEEM_TOUR_FEATURE);
    }

    @Override
    public boolean isMapsFeatureEnabled() {
        return isOn(ENABLE_MAPS_FEATURE);
    }

    @Override
    public boolean isPasswordFeatureEnabled() {
        return isOn(ENABLE_PASS_CODE_FEATURE);
    }

    @Override
    public boolean isSetFeatureEnabled(){
        // Like every flag here, a true value depends only on the resource boolean read at
        // construction. Changing resources at runtime has no effect until a new instance is
        // created.
        return isOn(ENABLE_SET_FEATURE);
    }
}
