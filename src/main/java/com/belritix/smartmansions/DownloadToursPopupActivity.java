/*
 * Shows the tours of one mansion, picked by an id passed in the launching intent, with their
 * download state, and gates entry into each tour. onCreate resolves the mansion, builds the list
 * adapter and runs one of two startup paths. With embedded content it checks runtime permissions
 * and may copy and unzip tours through TourUnzipManager, whose callbacks refresh the list.
 * Otherwise it wipes downloaded content after an app upgrade. Opening a tour goes through
 * goToTour, an optional password dialog and handlePasswordEntry, then TourActivity, whose result
 * can finish this screen or switch to a paired tour. Version codes, the upgrade flag and per-tour
 * password flags live in one shared-preferences file.
 */
package com.belritix.smartmansions;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belritix.smartmansions.app.SmartMansion;
import com.belritix.smartmansions.app.SmartMansionApplication;
import com.belritix.smartmansions.app.TourUnzipManager;
import com.belritix.smartmansions.data.TMansion;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.fragments.MainMenuFragment;
import com.belritix.smartmansions.tools.DownloadToursListAdapter;
import com.belritix.smartmansions.utils.AssetManagerUtil;
import com.belritix.smartmansions.utils.DialogFactory;
import com.belritix.smartmansions.utils.DownloadTourListItem;
import com.belritix.smartmansions.utils.FileLog;
import com.belritix.smartmansions.utils.IconResourceHelper;
import com.belritix.smartmansions.utils.NetworkUtils;
import com.belritix.smartmansions.utils.SharedPreferencesManager;
import com.belritix.smartmansions.utils.SpanTokenHelper;
import com.belritix.smartmansions.utils.typeface.TypefaceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the unzip callbacks so TourUnzipManager can report back here, and
 * DialogInterface.OnCancelListener so it can serve as the cancel listener of the progress dialog.
 */
public class DownloadToursPopupActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener , TourUnzipManager.TourInitializationListener,
    DialogInterface.OnCancelListener {

    /**
     * Boolean extra; when true, the adapter is built with autodownload enabled for the row in
     * INTENT_EXTRA_DATA_AUTODOWNLOAD_POSITION.
     */
    public static final String INTENT_EXTRA_DATA_AUTODOWNLOAD =
        "extra_start_autodownload";

    /**
     * Int extra naming the list row to autodownload; it defaults to 0 when missing.
     */
    public static final String INTENT_EXTRA_DATA_AUTODOWNLOAD_POSITION =
        "extra_start_autodownload_position";

    /**
     * String extra with the mansion id; without a matching mansion the activity finishes with
     * RESULT_CANCELED.
     */
    public static final String INTENT_EXTRA_MANSION_ID =
            "extra_mansion_id";

    /**
     * Request codes for child activities, routed in onActivityResult; DOWNLOAD_TOUR_REQUEST_CODE
     * is not matched by any case there.
     */
    public static final int SELECT_LANGUAGE_REQUEST_CODE = 100;
    public static final int DELETE_CONTENT_REQUEST_CODE = 101;
    public static final int DOWNLOAD_TOUR_REQUEST_CODE = 102;
    public static final int START_TOUR_REQUEST_CODE = 103;
    /**
     * Permission request codes, checked in onRequestPermissionsResult; only
     * APP_PERMISSIONS_REQUEST leads to further work beyond a toast.
     */
    public static final int APP_PERMISSIONS_REQUEST = 105;
    public static final int TOUR_PERMISSIONS_REQUEST = 106;

    private static final String TAG = "DownloadTourView";
    /**
     * Always this activity, set first in onCreate; dialogs, permission requests and system
     * services are obtained through it.
     */
    private Activity mContext;
    private ListView mToursList;
    private TMansion mMansion;
    private DownloadToursListAdapter mListAdapter;
    /**
     * Read from the intent in onCreate and handed to the adapter constructor only; nothing here
     * reads them again.
     */
    private boolean mStartAutodownload = false;
    private int mStartAutodownloadPosition = 0;
    private ImageButton mMenuButton;
    private TextView mBackButton;
    private TextView mSelectLanguage;
    private Button mCancelButton;
    private AssetManagerUtil mAssetManagerUtil;
    private IconResourceHelper mIconResourceHelper;
    /**
     * Replaced by the intent extra when extras exist, and that lookup may yield null, which
     * onCreate handles before resolving the mansion.
     */
    private String mMansionId = "";
    /**
     * Backs the keys previous_app_version, is_app_upgraded, the per-tour password flags and the
     * download status keys; it is created in onCreate before any reader runs.
     */
    protected SharedPreferencesManager mSharedPreferencesManager = null;
    private DialogFactory mDialogFactory;

    public DownloadToursPopupActivity() {
        super(R.string.app_name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FileLog.d(TAG, "onCreate");
        mContext = this;
        mDialogFactory = new DialogFactory();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_download_tours);
        // Keeps the screen on while this activity is visible, so long downloads or unzips are not
        // interrupted by the display sleeping.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mSharedPreferencesManager = new SharedPreferencesManager(getApplicationContext(), "smartmantionsprefsfile");
        // Runs before the intent is read and before any view lookup, so an override cannot rely on
        // mMansion or the list being set.
        handleActivityCreation();
        // Extras are read only when present; otherwise autodownload stays false at position 0 and
        // mMansionId stays at its initial value.
        if (getIntent().getExtras() != null) {
            mStartAutodownload = getIntent().getBooleanExtra(
                    INTENT_EXTRA_DATA_AUTODOWNLOAD, false);
            mStartAutodownloadPosition = getIntent().getIntExtra(
                    INTENT_EXTRA_DATA_AUTODOWNLOAD_POSITION, 0);

            mMansionId = getIntent().getStringExtra(INTENT_EXTRA_MANSION_ID);
        }

        // A null id short-circuits to a null mansion; the lookup itself may also return null for
        // an unknown id, and both cases end the activity below.
        mMansion = mMansionId == null ? null : ((SmartMansionApplication) getApplication()).getSmartMansionApp().getMansion(mMansionId);

        // Returning here matters: every view setup after this point dereferences mMansion.
        if (mMansion == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        mAssetManagerUtil = new AssetManagerUtil(getApplicationContext());
        mIconResourceHelper = new IconResourceHelper(getResources(),
            getPackageName());
        mToursList = (ListView) findViewById(R.id.mantions_list);
        mToursList.setOnItemClickListener(this);
        // Rows come from getListData, so they reflect which tour content paths exist on storage at
        // creation time.
        mListAdapter = new DownloadToursListAdapter(this,
            R.layout.download_content_list_item, getListData(),
            mStartAutodownload, mStartAutodownloadPosition);
        mToursList.setAdapter(mListAdapter);

        mSelectLanguage = (TextView) findViewById(R.id.text_language);
        TypefaceUtils.setTypeFace(mSelectLanguage, Typeface.NORMAL);
        
        String[] languages = getResources().getStringArray(R.array.select_language_list);
        // With exactly one configured language the label shows it and gets no click listener, so
        // startSelectLanguageActivity can only be reached when there are several.
        if (languages.length == 1) {
            // only one language available, so show it instead of offering a choice
            String currentLanguage = languages[0];
            if(currentLanguage != null) {
                mSelectLanguage.setText(currentLanguage);
            }
        } else {
            mSelectLanguage.setOnClickListener(this);
        }

        mCancelButton = (Button) findViewById(R.id.download_tours_cancel);
        mCancelButton.setOnClickListener(this);

        mBackButton = (TextView) findViewById(R.id.back_button);
        // When this screen is configured as the landing screen, the back label is blanked and no
        // listener is attached, so it does nothing.
        if (mFeatureConfiguration.isLandsOnDownloadScreenEnabled()) {
            mBackButton.setText(null);
        } else {
            mBackButton.setText(getResources().getString(
                    R.string.navigation_bar_back_button_text));
            mBackButton.setOnClickListener(this);
        }

        mMenuButton = (ImageButton) findViewById(R.id.action_bar_menu_button);
        mMenuButton.setOnClickListener(this);

        TextView textViewHeader = (TextView) findViewById(R.id.text_download_header);
        textViewHeader.setText(mMansion.getName());
        TypefaceUtils.setTypeFace(textViewHeader, Typeface.BOLD);

        TextView textViewSelectLanguage = (TextView) findViewById(R.id.text_select_language);
        TypefaceUtils.setTypeFace(textViewSelectLanguage, Typeface.BOLD);

        initializeBaseView();

        // The menu frame must be set as behind-content before the menu fragment is committed into
        // R.id.menu_frame.
        setBehindContentView(R.layout.menu_frame);

        MainMenuFragment menuFragment = new MainMenuFragment();
        getSupportFragmentManager().beginTransaction()
                                   .replace(R.id.menu_frame, menuFragment)
                                   .commit();
        // full-screen touch mode for the sliding menu
        getSlidingMenu().setTouchModeAbove(1);
        // Embedded content goes through the permission check, which may copy tours; non-embedded
        // content is wiped from the storage path when isAppUpdated reports a higher version code
        // than the one stored.
        if (mFeatureConfiguration != null && mFeatureConfiguration.isAppContentEmbedded()) {
            checkAndDisplayPermissionDialog();
        } else {
            // isAppUpdated also stores the current version code, so only the first launch after an
            // upgrade reaches the delete.
            if (isAppUpdated()) {
                boolean wipeContentFinished = mAssetManagerUtil
                        .deleteFile(SmartMansion.getContentStoragePath());
                Log.d(TAG, "wipe app content finished with result " + wipeContentFinished);
            }
        }
    }

    /**
     * Empty hook for subclasses, called from onCreate before the intent is read.
     */
    protected void handleActivityCreation() {
        // Extension point...
    }

    /**
     * Starts without a result and without extras; FLAG_ACTIVITY_NEW_TASK lets a non-activity
     * context start it. With no mansion id, onCreate finishes right away.
     */
    public static void launchPopup(final Context context) {
        FileLog.d(TAG, "launchPopup");
        Intent intent = new Intent(context, DownloadToursPopupActivity.class);
        // Needed when context is not an Activity, since starting an activity from another context
        // requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    /**
     * Negative request codes are clamped to 0, for example -1 becomes 0, so the caller always gets
     * a result callback.
     */
    public static void launchPopup(final Activity activity, final int requestCode, final String mansionId) {
        FileLog.d(TAG, "launchPopup for result");
        final Intent intent = new Intent(activity, DownloadToursPopupActivity.class);
        final int code;
        // Same clamp as the other overload: any requestCode below zero is replaced by 0.
        if (requestCode < 0) {
            code = 0;
        } else {
            code = requestCode;
        }
        intent.putExtra(INTENT_EXTRA_MANSION_ID, mansionId);
        activity.startActivityForResult(intent, code);
    }

    /**
     * Also passes the autodownload flag and row position, which onCreate forwards to the list
     * adapter.
     */
    public static void launchPopup(final Activity activity,
            final int requestCode, final boolean autodownload,
            final int autodownloadPosition, final String mansionId) {
        FileLog.d(TAG, "launchPopup for result");
        final Intent intent = new Intent(activity, DownloadToursPopupActivity.class);
        final int code;
        if (requestCode < 0) {
            code = 0;
        } else {
            code = requestCode;
        }
        intent.putExtra(INTENT_EXTRA_DATA_AUTODOWNLOAD, autodownload);
        intent.putExtra(INTENT_EXTRA_DATA_AUTODOWNLOAD_POSITION,
                autodownloadPosition);
        intent.putExtra(INTENT_EXTRA_MANSION_ID, mansionId);
        activity.startActivityForResult(intent, code);
    }

    /**
     * Collects only the permissions not yet granted among storage write, coarse location and fine
     * location. If any are missing, they are requested, optionally after an explanation dialog. If
     * none are missing, it copies tours only when an upgrade is pending.
     */
    private void checkAndDisplayPermissionDialog() {
        // Here, mContext is an instance of the Activity with which we are
        // associated.
        final List<String> permissionsList = new ArrayList<String>();

        // Each of the three checks is independent, so the request array holds 0 to 3 entries in
        // this fixed order.
        if (ContextCompat.checkSelfPermission(mContext,
                                              Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.
                PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ContextCompat.checkSelfPermission(mContext,
                                   Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.
                PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(mContext,
                                   Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.
                PERMISSION_GRANTED) {
            permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        // With all permissions granted, copying runs if the upgrade flag is set or the version
        // code rose; getAppUpgradePrefs is checked first, so isAppUpdated and its version write
        // are skipped when the flag is already true.
        if (!permissionsList.isEmpty()) {
            final String[] permissions = permissionsList.toArray(new String[permissionsList.size()]);
            // Either branch ends in APP_PERMISSIONS_REQUEST, except that Deny in the explanation
            // dialog requests nothing at all.
            if (mFeatureConfiguration.shouldShowPermissionExplanationDialog()) {
                    showPermissionNeedDialog(permissions);
            } else {
                ActivityCompat.requestPermissions(mContext,
                                       permissions,
                                       APP_PERMISSIONS_REQUEST);
            }
        } else if (getAppUpgradePrefs()
                || isAppUpdated()) {
            // permission is already granted
            startTourCopyAndUnzipTask();
        }
    }

    //Display popup to explain why permission is needed.
    private void showPermissionNeedDialog(final String[] permissions) {
        // Inflated without a parent because the AlertDialog supplies its own container through
        // setView.
        final ViewGroup dialogPermissionView = (ViewGroup) LayoutInflater.from(this)
                .inflate(R.layout.permissions_dialog, null);
        final Button btnDeny = (Button) dialogPermissionView.findViewById(R.id.button_deny);
        final Button btnAllow = (Button) dialogPermissionView.findViewById(R.id.button_allow);
        final TextView txtView = (TextView) dialogPermissionView
                .findViewById(R.id.permission_message_text);
        if (txtView != null) {
            TypefaceUtils.setTypeFace(txtView, Typeface.NORMAL);
            makePrivacyPolicyClickable(txtView);
        }
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(dialogPermissionView);
        final Dialog permissionAlert = dialogBuilder.create();
        // Dismisses before requesting, so the system permission prompt is not stacked over this
        // dialog.
        btnAllow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View clickedView) {
                permissionAlert.dismiss();
                ActivityCompat.requestPermissions(mContext,
                                                  permissions,
                                                  APP_PERMISSIONS_REQUEST);
            }
        });

        // Deny only closes the dialog; no request is made, so no copy happens until the next time
        // the check runs.
        btnDeny.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View clickedView) {
                permissionAlert.dismiss();
            }
        });
        permissionAlert.show();
    }

    /**
     * Builds the permission message from a resource formatted with the app name. SpanTokenHelper
     * applies link color, underline and a click span to the text between the "##" tokens, and a
     * tap there opens the privacy page.
     */
    private void makePrivacyPolicyClickable(final TextView txtMakeClickable) {
        final String strAppName = getString(R.string.app_name);
        final String strTxtMainText = getString(R.string.permission_message,
                                                strAppName);
        final CharSequence txtWithColorAt = new SpanTokenHelper().
                setSpanBetweenTokens(strTxtMainText, "##",
                                     new ForegroundColorSpan(getResources().getColor(R.color.
                                                                                             text_link)),
                                     new UnderlineSpan(),
                                     new ClickableSpan() {

                                         @Override
                                         public void onClick(final View widget) {
                                             launchPrivacyPolicyWeb();
                                         }
                                     });
        txtMakeClickable.setText(txtWithColorAt);
        txtMakeClickable.setGravity(Gravity.CENTER);
        // LinkMovementMethod is what routes taps to the ClickableSpan; without it the styled text
        // would not react.
        txtMakeClickable.setMovementMethod(LinkMovementMethod.getInstance());
        txtMakeClickable.setVisibility(View.VISIBLE);
    }

    /**
     * Hands the URL from resources to whatever app handles ACTION_VIEW for it.
     */
    public void launchPrivacyPolicyWeb() {
        final String strUrl = getResources().getString(R.string.privacy_web_url);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((SmartMansionApplication) getApplication()).getInstrumentation()
            .visitScreen(TAG);
    }

    /**
     * Dispatches by view id for the menu, cancel, back and language views; other ids are only
     * logged.
     */
    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        FileLog.d(TAG, "onClick : " + id);
        if (id == R.id.action_bar_menu_button) {
            getSlidingMenu().toggle();
        } else if (id == R.id.download_tours_cancel) {
            setResult(RESULT_CANCELED);
            onCancelPressed();
        } else if (id == R.id.back_button) {
            onBackPressed();
        } else if (id == R.id.text_language) {
            startSelectLanguageActivity();
        }
    }

    /**
     * Logs the click, then stops only the row that is currently downloading; with no download in
     * progress it does nothing beyond tracking.
     */
    public void onCancelPressed() {
        sendClickEventTracking("Download Cancel",
            "DownloadTourView");
        if(mListAdapter.isDownloadInProgress()) {
            if(mListAdapter != null) {
                mListAdapter.stopDownloadFile(mListAdapter.getDownloadingPosition());
            }
        }
    }

    /**
     * Cancels any running download and closes the screen with RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        onCancelPressed();
        finish();
    }

    /**
     * Saves the running flag and the downloading row when a download is running now or was already
     * flagged, so the status survives leaving the screen.
     */
    protected void handleActivityBackPress() {
        // Store the download status
        if ((mSharedPreferencesManager != null) && (mListAdapter != null)
                && (mSharedPreferencesManager.getBoolean(
                        "download_running_status", false)
                || mListAdapter.isDownloadInProgress())) {
            // commit writes synchronously, so the values are stored before this method returns.
            mSharedPreferencesManager.putBoolean(
                    "download_running_status", true);
            mSharedPreferencesManager.putInt(
                    "download_running_position",
                    mListAdapter.getDownloadingPosition());
            mSharedPreferencesManager.commit();
        }
    }

    /**
     * Handles results from the language picker, the delete confirmation popup and TourActivity;
     * other codes fall through to the empty default.
     */
    @Override
    protected void onActivityResult(final int requestCode,
            final int resultCode, final Intent data) {
        switch (requestCode) {
        case SELECT_LANGUAGE_REQUEST_CODE:
            if (resultCode == RESULT_OK) {
                final String selectedLang = data
                        .getStringExtra("selectedlanguageextra");
                if(selectedLang != null) {
                    mSelectLanguage.setText(selectedLang);
                }
            }
            break;
        case DELETE_CONTENT_REQUEST_CODE:
            // The delete popup result carries the list position under extraintparams and the tour
            // name under extratextparams; a missing name skips the delete.
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                int id = data.getExtras().getInt("extraintparams");
                String param = data.getExtras().getString("extratextparams");
                if (param != null) {
                    deleteContent(param, id);
                }
            }
            break;
        // A successful tour return either switches to the paired tour or finishes this screen; a
        // non-OK result leaves the screen open.
        case START_TOUR_REQUEST_CODE:
            if (resultCode == RESULT_OK) {
                boolean isTourSwitchCommand = false;
                if (data != null) {
                    isTourSwitchCommand = data.getBooleanExtra("extra_tour_switch_command", false);
                }
                // The switch flag is false when data is null, so data is only read again here when
                // it exists.
                if (isTourSwitchCommand) {
                    String tourToSwitch = data.getStringExtra("extra_mansion_tour_name");
                    switchTour(tourToSwitch);
                } else {
                    finish();
                }
            }
            break;
        default:
            // Extension point...
            break;
        }
    }

    /**
     * Builds one row per tour of the mansion, skipping tours whose type is "demo" in any letter
     * case. Each row records the icon resource id, both names and whether the content path exists;
     * the remaining three flags start false.
     */
    private ArrayList<DownloadTourListItem> getListData() {
        final ArrayList<DownloadTourListItem> list = new ArrayList<DownloadTourListItem>();

        for (final TTour tour : mMansion.getTourMap().values()) {
            if (!"demo".equalsIgnoreCase(tour.getTourType())) {
                // The existence check is done per tour at build time; onTourInitialized calls this
                // again to pick up content created by unzipping.
                final boolean tourExists = mAssetManagerUtil.exists(tour.getContentPath());
                final DownloadTourListItem item = new DownloadTourListItem(
                    mIconResourceHelper.getDrawableIdentifier(tour.getIcon()),
                    tour.getName(),
                    tour.getDisplayName(),
                    tourExists,
                    false,
                    false,
                    false);

                list.add(item);
            }
        }

        return list;
    }

    private void startSelectLanguageActivity() {
        sendClickEventTracking("DownloadTourView",
            "Select Language");
        SelectLanguagePopupActivity.launchPopup(this, SELECT_LANGUAGE_REQUEST_CODE);
    }

    /**
     * Row clicks are only logged; list actions are driven from the adapter.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view,
            final int position, final long id) {
        FileLog.d(TAG, "onItemClick called ");

    }

    /**
     * Opens the tour first; RESULT_OK is set afterwards, but that order does not matter because
     * the result is delivered only when this activity finishes.
     */
    public void downloadComplete(final String mansionTourName) {
        goToTour(mansionTourName);
        setResult(RESULT_OK);
    }

    /**
     * Missing content shows the download prompt. With content present, the password dialog appears
     * only when a password is configured and this tour has no stored valid-entry flag; in every
     * other case the tour launches through handlePasswordEntry(true, ...).
     */
    public void goToTour(final String mansionTourName) {
        if (isContentAvailable(mansionTourName)) {
            String tourPassword = getTourPassword(mansionTourName);

            // An empty password resource means no password gate for any tour.
            if (!TextUtils.isEmpty(tourPassword)) {
                if (!getTourPasswordEntryPreference(mansionTourName)) {
                    authenticateUserWithPassword(mansionTourName, tourPassword);
                } else {
                    handlePasswordEntry(true, mansionTourName);
                }
            } else {
                handlePasswordEntry(true, mansionTourName);
            }
        } else {
            showDownloadTourDialog();
        }
    }

    /**
     * Returns the same customer_password resource for every tour; tourName does not affect the
     * result.
     */
    public String getTourPassword(String tourName) {
        String password = mContext.getResources().getString(
                R.string.customer_password);
        return password;
    }

    /**
     * Deletes the tour's content path and tells the adapter the outcome for that row; with no
     * mansion, false is reported.
     */
    public void deleteContent(final String mansionTourName,
            final int position) {

        boolean result = false;
        if (mMansion != null) {
            result = mAssetManagerUtil.deleteFile(mMansion.findTourByName(mansionTourName)
                    .getContentPath());
        }
        if (mListAdapter != null) {
            mListAdapter.refreshView(result, position);
        }
    }

    // Prompts user for content delete
    public void showDeleteConfirmationPopup(final String name,
            final String mansionTourName, final int position) {
        // Shows the delete confirmation only when a network connection is present, otherwise the
        // network popup; the confirmation returns through DELETE_CONTENT_REQUEST_CODE.
        FileLog.d(TAG, "showComingUpPopup ");

        if (NetworkUtils.checkNetworkConnection(mContext)) {
            PopupActivity.launchPopup(this,
                    getString(R.string.popup_delete_tour_tittle_text, name), true,
                    R.string.popup_delete_tour_message_text,
                    R.string.popup_button_ok, R.string.popup_cancel, true, mansionTourName,
                    DELETE_CONTENT_REQUEST_CODE, position);
        } else {
            NetworkUtils.showNetworkPopup(mContext);
        }
    }

    /**
     * Both tracking methods forward to the application's instrumentation object and return its
     * result.
     */
    @Override
    public boolean sendEventTracking(final String view, final String action) {
        return ((SmartMansionApplication) getApplicationContext())
            .getInstrumentation().event(view, action);
    }

    @Override
    public boolean sendClickEventTracking(final String view,
            final String action) {
        return ((SmartMansionApplication) getApplicationContext())
            .getInstrumentation().buttonClick(view, action);
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void toggleDownloadCancel(final int cancelVisibility) {
        mCancelButton.setVisibility(cancelVisibility);
    }

    /**
     * True only when the mansion exists and the tour's content path exists on storage.
     */
    public boolean isContentAvailable(final String mansionTourName) {
        boolean result = false;
        if (mMansion != null) {
            result = mAssetManagerUtil.exists(mMansion.findTourByName(mansionTourName)
                    .getContentPath());
        }
        return result;
    }

    /**
     * Launches TourActivity for a result, so its outcome comes back to the START_TOUR_REQUEST_CODE
     * case.
     */
    private void goToTour(final String mansionId, final String mansionTourName, final boolean autoplayAudio) {
        Intent intent = new Intent(mContext, TourActivity.class);
        intent.putExtra("extra_mansion_id", mansionId);
        intent.putExtra("extra_mansion_tour_name", mansionTourName);
        intent.putExtra("extra_autoplay_audio", autoplayAudio);
        startActivityForResult(intent, START_TOUR_REQUEST_CODE);
    }

    public TMansion getMansion() {
        return mMansion;
    }


    /**
     * For APP_PERMISSIONS_REQUEST, full grant either copies embedded content or asks the adapter
     * to open its tour; a partial grant shows the denial toast. TOUR_PERMISSIONS_REQUEST only
     * shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String permissions[], final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,
                                         permissions,
                                         grantResults);
        if (requestCode == APP_PERMISSIONS_REQUEST) {
            if (isAllPermissionsGranted(grantResults)) {
                if (mFeatureConfiguration.isAppContentEmbedded()) {
                    // Copy data to internal memory
                    startTourCopyAndUnzipTask();
                } else {
                    // In non-embedded mode the grant continues the adapter's pending tour opening
                    // instead of copying content.
                    mListAdapter.goToTour();
                }

            } else {
                Toast.makeText(this,
                               getResources().getString(R.string.permission_denial_message),
                               Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == TOUR_PERMISSIONS_REQUEST) {
            // Both outcomes just inform the user; no further work starts from here.
            if (isAllPermissionsGranted(grantResults)) {
                Toast.makeText(this,
                               getResources().getString(R.string.permission_grant_message),
                               Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this,
                               getResources().getString(R.string.permission_denial_message),
                               Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Marks the upgrade as handled before the copy starts, then shows a progress dialog that stays
     * until an initialization callback hides it.
     */
    private void startTourCopyAndUnzipTask() {
        // Storing the current version code means a later isAppUpdated returns false; together with
        // the cleared flag this stops the copy from repeating on each launch.
        updateAppVersion();
        setAppUpgradePrefs(false);
        showProgress(true);
        final TourUnzipManager unzipManager = new TourUnzipManager(getApplication(), this);
        unzipManager.copyAndUnzipTour();
    }


    /**
     * The same DialogFactory call shows or hides the dialog based on show, with this activity as
     * the cancel listener.
     */
    private void showProgress(final boolean show) {
        final String progressMessage = getResources().getString(R.string.please_wait_tour_initialization);
        mDialogFactory.showProgressDialog(progressMessage, show, this, this);
    }

    /**
     * On failure only the progress dialog is hidden; the list keeps its old rows.
     */
    @Override
    public void onTourInitializationFailed() {
        showProgress(false);
    }

    /**
     * Rebuilds the rows from storage so newly unzipped tours show as present.
     */
    @Override
    public void onTourInitialized() {
        showProgress(false);
        if (mListAdapter != null) {
            mListAdapter.setListData(getListData());
            mListAdapter.refreshView();
        }
    }

    /**
     * Cancelling the progress dialog only logs; the unzip keeps running and its callback still
     * calls showProgress(false).
     */
    @Override
    public void onCancel(final DialogInterface dialog) {
        Log.d(TAG, TAG + "onCancel called for progress dialog");
    }

    /**
     * Returns true only if every entry is granted, stopping at the first denial. For [GRANTED,
     * DENIED] the flag goes true then false and the loop breaks, giving false; an empty array also
     * gives false, since the flag starts false.
     */
    private boolean isAllPermissionsGranted(int[] grantResults) {
        boolean isPermissionGranted = false;
        for (int grantResult : grantResults) {
            isPermissionGranted = (grantResult == PackageManager.PERMISSION_GRANTED);
            if (!isPermissionGranted) {
                break;
            }
        }
        return isPermissionGranted;
    }

    /**
     * True only when the wipe-on-upgrade resource is true and the is_app_upgraded preference is
     * true; both default to not upgraded.
     */
    protected boolean getAppUpgradePrefs() {
        Log.d(TAG, "getAppUpgradePrefs");
        return (getResources().getBoolean(R.bool.wipe_app_content_embedded_on_upgrade))
                && (mSharedPreferencesManager != null)
                && mSharedPreferencesManager
                .getBoolean("is_app_upgraded", false);

    }

    /**
     * Uses apply, which writes asynchronously, unlike the commit used for the password flags.
     */
    protected void setAppUpgradePrefs(final boolean upgraded) {
        Log.d(TAG, "setAppUpgradePrefs");
        if (mSharedPreferencesManager != null) {
            mSharedPreferencesManager.putBoolean(
                    "is_app_upgraded", upgraded);
            mSharedPreferencesManager.apply();
        }
    }

    /**
     * Compares the installed version code with the stored one and then stores the installed code.
     * With a stored 5 and an installed 6 it returns true and stores 6; a second call then compares
     * 6 > 6 and returns false.
     */
    protected boolean isAppUpdated() {
        Log.d(TAG, "isAppUpdated called");

        boolean appIsUpdated = false;
        PackageInfo packageInfo;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(),
                    0);
            if (packageInfo != null) {
                int currentVersionCode = packageInfo.versionCode;
                Log.d(TAG, "Current app version code is" + currentVersionCode);
                // Uses a strict greater-than, so reinstalling the same version code counts as not
                // updated.
                appIsUpdated = currentVersionCode > getPreviousAppVersionCode();
                // Runs whether or not the version rose, so the stored code always follows the
                // installed one after this call.
                updateAppVersion();
            }
        } catch (PackageManager.NameNotFoundException e) {
            FileLog.e(TAG, TAG + "onCreate" + Log.getStackTraceString(e));
        }
        Log.d(TAG, "isAppUpdated return with " + appIsUpdated);
        return appIsUpdated;
    }

    /**
     * Falls back to the last_version_code resource when no version has been stored yet, so a first
     * install compares against that resource value.
     */
    protected int getPreviousAppVersionCode() {
        Log.d(TAG, "getPreviousAppVersionCode");
        int appVersion = getResources().getInteger(R.integer.last_version_code);
        if (mSharedPreferencesManager != null) {
            appVersion = mSharedPreferencesManager.getInt("previous_app_version", appVersion);
        }
        Log.d(TAG, "getPreviousAppVersionCode return " + appVersion);
        return appVersion;

    }

    /**
     * Writes the installed version code under previous_app_version, then reads it back only for
     * logging.
     */
    protected void updateAppVersion() {
        Log.d(TAG, "updateAppVersion");

        PackageInfo packageInfo;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(),
                    0);
            if (packageInfo != null) {
                mSharedPreferencesManager.putInt(
                        "previous_app_version", packageInfo.versionCode);
                mSharedPreferencesManager.apply();
                Log.d(
                        TAG,
                        "updateAppVersion with value "
                                + mSharedPreferencesManager.getInt(
                                        "previous_app_version",
                                        -1));
            }
        } catch (PackageManager.NameNotFoundException e) {
            FileLog.e(TAG, TAG + "onCreate" + Log.getStackTraceString(e));
        }

    }

    /**
     * Does nothing for an invalid entry or an empty tour name. A valid entry stores the per-tour
     * flag, so later visits skip the dialog, and starts TourActivity with the configured autoplay
     * setting.
     */
    protected void handlePasswordEntry(boolean isValid, String mansionTourName) {
        Log.d(TAG, "handlePasswordEntry for " + mansionTourName
                + " as valid " + isValid);
        // Resolves the tour by name and uses its own name for launching.
        String tourName = mMansion.findTourByName(mansionTourName).getName();

        if (isValid && !TextUtils.isEmpty(tourName)) {
            setTourPasswordEntryPreference(isValid, mansionTourName);
            goToTour(mMansion.getMansionId(), tourName, mFeatureConfiguration.isAutoPlayAudioEnabled());
        }
    }

    /**
     * The key is the fixed prefix, an underscore and the tour name, so each tour keeps its own
     * flag.
     */
    protected void setTourPasswordEntryPreference(boolean isValid,
            String mansionTourName) {
        // For example, a tour named T1 is stored under valid_password_already_entered_T1.
        String valuekey = "valid_password_already_entered"
                .concat("_").concat(mansionTourName);
        if (mSharedPreferencesManager != null) {
            mSharedPreferencesManager.putBoolean(valuekey, isValid);
            mSharedPreferencesManager.commit();
        }
    }

    /**
     * Reads the same per-tour key; false when unset or when preferences are unavailable.
     */
    protected boolean getTourPasswordEntryPreference(String mansionTourName) {
        boolean result = false;
        String valueKey = "valid_password_already_entered"
                .concat("_").concat(mansionTourName);
        if (mSharedPreferencesManager != null) {
            result = mSharedPreferencesManager.getBoolean(valueKey, false);
        }
        return result;
    }

    /**
     * Shows a password dialog whose OK button stays disabled until at least 4 characters are
     * typed. A match ignoring letter case launches the tour and closes the dialog. A mismatch
     * shows the error text and leaves the dialog open for another try.
     */
    public void authenticateUserWithPassword(
            final String mansionTourName, final String password) {

        FileLog.d(TAG, TAG + "authenticateUserWithPassword called ");

        final ViewGroup dialogView = (ViewGroup) LayoutInflater.from(mContext)
                .inflate(R.layout.password_entry_dialog, null);
        final Button cancel = (Button) dialogView.
                findViewById(R.id.enter_password_cancel);

        final Button ok = (Button) dialogView.
                findViewById(R.id.enter_password_ok);

        final EditText passwordInputEditText = (EditText) dialogView.
                findViewById(R.id.passwordEdit);
        final TextView wrongPasswordText = (TextView) dialogView
                .findViewById(R.id.wrong_password_text);
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                mContext);
        dialogBuilder.setView(dialogView);
        final Dialog passwordEntryAlert = dialogBuilder.create();

        // Must be requested before show, since window features have to be set before the dialog's
        // content is created.
        passwordEntryAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ok.setEnabled(false); // initially it will be disabled, until user enter
                              // at least 4 charcater
        ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View clickedView) {

                hideSoftKeyboard(clickedView);
                // equalsIgnoreCase means "Secret" and "SECRET" both match the same password.
                boolean isValidPassword = (passwordInputEditText != null
                        && passwordInputEditText.getText() != null
                        && passwordInputEditText.getText().toString()
                                .equalsIgnoreCase(password) ? true : false);
                if (isValidPassword) {
                    handlePasswordEntry(true, mansionTourName);
                    passwordEntryAlert.dismiss();
                } else {
                    // On a mismatch handlePasswordEntry does nothing beyond logging; the visible
                    // error text is the only feedback.
                    handlePasswordEntry(false, mansionTourName);
                    if (wrongPasswordText != null) {
                        wrongPasswordText.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View clickedView) {

                hideSoftKeyboard(clickedView);
                passwordEntryAlert.dismiss();
            }
        });

        // onTextChanged re-checks the length on every edit: "abc" keeps OK disabled, "abcd"
        // enables it, and deleting back to three characters disables it again.
        passwordInputEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                if (s != null && s.toString().length() >= 4) {
                    ok.setEnabled(true);
                } else {
                    ok.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                // Do nothing...

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Do nothing...
            }
        });

        // Fix for api less than 21..
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH
                && passwordEntryAlert.getWindow() != null) {
            // On API 20 and below the dialog window gets a transparent background.
            passwordEntryAlert.getWindow().setBackgroundDrawable(
                    new ColorDrawable(ContextCompat.getColor(mContext,
                            android.R.color.transparent)));
        }
        passwordEntryAlert.show();
    }

    /**
     * Uses the window token of the clicked view; a null view or a missing input service is
     * ignored.
     */
    public void hideSoftKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) mContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Maps each of four known tour names to its paired tour and opens it through goToTour,
     * including the password and content checks. Names are matched ignoring case; any other or
     * empty name does nothing.
     */
    public void switchTour(String tourToSwitch) {
        if (!TextUtils.isEmpty(tourToSwitch)) {
            if (tourToSwitch.equalsIgnoreCase("Route1_Penang_Hill")) {
                goToTour("Route_1_Kek_Lok_Si");
            } else if (tourToSwitch.equalsIgnoreCase("Route_2_Penang_Hill")) {
                goToTour("Route_2_Kek_Lok_Si");
            } else if (tourToSwitch.equalsIgnoreCase("Route_1_Kek_Lok_Si")) {
                goToTour("Route1_Penang_Hill");
            } else if (tourToSwitch.equalsIgnoreCase("Route_2_Kek_Lok_Si")) {
                goToTour("Route_2_Penang_Hill");
            }
        }
    }


    // Prompts user for content download and played...
    private void showDownloadTourDialog() {
        // Has one OK button that only dismisses, so a tour with missing content does not start
        // from here.
        android.support.v7.app.AlertDialog.Builder dlgAlert = new android.support.v7.app.AlertDialog.Builder(this);
        dlgAlert.setTitle(getString(R.string.popup_download_title_text));
        dlgAlert.setMessage(getString(R.string.popup_download_message_text));
        dlgAlert.setPositiveButton(getString(R.string.popup_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dlgAlert.show();
    }
}
