package com.belritix.smartmansions.configuration;

/**
 * Interface to define various features that can be turned on or off based on the configuration
 * being used for the application.
 */
public interface FeatureConfiguration {


    /**
     * These strings are the keys of the implementation's value map and the arguments taken by isOn
     * and get. Each constant needs a matching entry in FeatureConfigurationImpl.load(); otherwise
     * isOn on it returns false and get returns null.
     */
    String APP_CONTENT_EMBEDDED = "app_content_embedded";

    String TOUR_AUTO_DOWNLOAD_ENABLED = "tour_auto_download_enabled";

    String TOUR_AUTO_PLAY_AUDIO_ENABLED = "tour_auto_play_audio_enabled";

    String TOUR_NAVIGATE_TO_TOUR_ENABLED = "auto_navigate_to_tour_enabled";

    String CONCAT_COPYRIGHT_TO_TRANSCRIPT = "concat_copyright_to_transcript";

    String ENABLE_LOCAL_DEBUG = "enable_local_debug";

    String ENABLE_FILE_DEBUG = "enable_file_debug";

    String LOG_FILE_NAME = "log_file_name";

    /*
        Menu flags
     */
    String ENABLE_ABOUT_US_MENU = "enable_about_us_menu";

    String ENABLE_JOINT_SUPPORT_MENU = "enable_joint_support_menu";

    String ENABLE_DOWNLOAD_MENU = "enable_download_menu";

    String ENABLE_EVENTS_MENU = "enable_events_menu";

    String ENABLE_EXPLORE_MENU = "enable_explore_menu";

    String ENABLE_CHAT_MENU = "enable_chat_menu";

    String ENABLE_FEEDBACK_MENU = "enable_feedback_menu";

    String ENABLE_GETTING_HERE_MENU = "enable_getting_here_menu";

    String ENABLE_SHARE_MENU = "enable_share_menu";

    String ENABLE_DONATE_NOW_MENU = "enable_donate_now_menu";

    String DISPLAY_FLOOR_MAP_FIRST = "display_floor_map_first";

    String ENABLE_TOUR_MENU = "enable_tour_menu";

    String ENABLE_MAPS_MENU = "enable_maps_menu";

    /**
     * FeatureConfigurationImpl fills this key from the enable_city_guide_menu resource, and
     * isCityGuideMenuEnabled reads it. Changing this key also changes the city guide menu flag.
     */
    String ENABLE_RATE_US = "enable_rate_us";

    String ENABLE_EXTRA_INFO_MENU = "enable_extra_info_menu";

    String ENABLE_DECIDE_TOUR_MENU = "enable_decide_tour_menu";

    String ENABLE_RESTAURANTS_MENU = "enable_restaurants_menu";

    String ENABLE_DISABLED_RESOURCES_MENU = "enable_disabled_resources_menu";

    String ENABLE_SENIOR_RESOURCES_MENU = "enable_senior_resources_menu";

    String TOUR_AUTO_PLAY_NEXT_AUDIO_ENABLED = "tour_auto_play_next_audio_enabled";
    /*
        Feature flag to decide whether the app lands on the download screen
     */
    String IS_LANDS_ON_DOWNLOAD_SCREEN = "enable_lands_on_download_screen";

    /*
        Feature flag to enable or disable KML/Direction Lines feature
     */
    String IS_DIRECTION_LINE_ENABLED = "enable_directions_feature";

    /*
        Feature flag to enable KML for directions line
     */
    String ENABLE_KXML_FEATURE = "enable_kxml_directions_feature";

    /*
        Feature flag to enable Ads SDK feature
     */
    String ENABLE_ADS_FEATURE = "enable_ads_feature";

    /*
        Feature flag to enable Redeem Tour  feature
    */
    String ENABLE_REDEEM_TOUR_FEATURE = "enable_redeem_feature";

    /*
        Feature flag to enable Maps  feature
     */
    String ENABLE_MAPS_FEATURE = "enable_maps_feature";

    /*
        Feature flag to enable Password feature
     */
    String ENABLE_PASS_CODE_FEATURE = "enable_password_feature";

    /*
        Feature to show explanatory dialog for
        request permission
     */
    String SHOW_PERMISSION_MESSAGE_DIALOG = "show_permission_needed_dialog";

    String ENABLE_SET_FEATURE = "enable_set_feature";

    /**
     * Flag to determine if the application package has the application content pre-loaded.
     * @return True if application package has the content already, otherwise false
     */
    boolean isAppContentEmbedded();

    boolean shouldShowPermissionExplanationDialog();


    boolean isAutoPlayAudioEnabled();

    boolean isAutoTourDownloadEnabled();


    boolean isAutoTourNavigationEnabled();


    boolean isCopyrightContactToTranscript();

    boolean isLocalDebugEnabled();

    boolean isFileDebugEnabled();

    /**
     * This is the only setting held as a String. Every other key holds a boolean flag.
     */
    String getLogFileName();

    boolean isTourMenuEnabled();

    boolean isAboutUsMenuEnabled();

    boolean isJoinAndSupportMenuEnabled();

    boolean isDownloadMenuEnabled();

    boolean isEventsMenuEnabled();

    boolean isExploreMenuEnabled();

    boolean isChatMenuEnabled();

    boolean isFeedbackMenuEnabled();

    boolean isGettingHereMenuEnabled();

    boolean isShareMenuEnabled();

    boolean isDonateNowMenuEnabled();

    boolean isDisplayFloorMapFirst();

    boolean isMapMenuEnabled();

    boolean isAutoPlayNextAudioEnabled();

    /**
     * This has no key of its own. It is backed by ENABLE_RATE_US.
     */
    boolean isCityGuideMenuEnabled();

    boolean isExtraInfoMenuEnabled();

    boolean isDecideTourMenuEnabled();

    boolean isRestaurantsMenuEnabled();

    boolean isDisabledResourcesMenuEnabled();

    boolean isSeniorResourcesMenuEnabled();

    /**
     * Looks up a boolean flag by one of the key strings above. In FeatureConfigurationImpl, a key
     * with no stored value reads as false.
     */
    boolean isOn(String flag);

    /**
     * Returns the raw stored value for a key, or null if there is none. The caller must cast it to
     * the expected type.
     */
    Object get(String key);

    /**
     * Unlike isOn, this has no default. The key must be present and must hold an Integer.
     */
    int getInt(String key);

    boolean isLandsOnDownloadScreenEnabled();

    boolean isDirectionsLineFeatureEnabled();

    /**
     * Tells if app supports KML for drawing Directions line.
     * */
    boolean isKmlLineFeatureEnabled();

    boolean isAdsEnabled();

    boolean isRedeemTourEnabled();

    boolean isMapsFeatureEnabled();

    boolean isPasswordFeatureEnabled();

    boolean isSetFeatureEnabled();
}
