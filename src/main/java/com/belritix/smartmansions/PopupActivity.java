/*
 * A generic confirmation dialog that is started for a result. launchPopup packs the texts, the
 * resource ids and two caller values into the intent, and onCreate fills the layout from those
 * extras. onClick returns RESULT_OK with the two values echoed back, or RESULT_CANCELED. The
 * caller tells popups apart by the request code and the echoed values.
 */
package com.belritix.smartmansions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * A dialog with a title, a message, OK and Cancel. OK hands the caller's text and number back.
 */
public class PopupActivity extends Activity implements View.OnClickListener {

    private static final String EXTRA_TITLE = "extratitle";
    private static final String EXTRA_SHOW_TITLE = "extrashowtitle";
    private static final String EXTRA_MESSAGE = "extramessage";
    private static final String EXTRA_OK = "extraok";
    private static final String EXTRA_CANCEL = "extracancel";
    private static final String EXTRA_SHOW_CANCEL = "extrashowcancel";
    /**
     * These two keys are public because callers read them from the result intent after an OK
     * press.
     */
    public static final String EXTRA_TEXT_PARAMS = "extratextparams";
    public static final String EXTRA_INT_PARAMS = "extraintparams";

    public static void launchPopup(Activity activity, String title, boolean showTitle, int messageRes,
            int okRes, int cancelRes, boolean showCancel, String textParam, int requestCode, int intParam) {
        Intent intent = new Intent(activity, PopupActivity.class)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_SHOW_TITLE, showTitle)
                .putExtra(EXTRA_MESSAGE, messageRes)
                .putExtra(EXTRA_OK, okRes)
                .putExtra(EXTRA_CANCEL, cancelRes)
                .putExtra(EXTRA_SHOW_CANCEL, showCancel)
                .putExtra(EXTRA_TEXT_PARAMS, textParam)
                .putExtra(EXTRA_INT_PARAMS, intParam);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popup);
        Intent intent = getIntent();
        TextView title = (TextView) findViewById(R.id.popup_title);
        title.setText(intent.getStringExtra(EXTRA_TITLE));
        // A missing flag defaults to visible. launchPopup always sets it, so the default only
        // matters for intents built elsewhere.
        title.setVisibility(intent.getBooleanExtra(EXTRA_SHOW_TITLE, true) ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.popup_message)).setText(intent.getIntExtra(EXTRA_MESSAGE, 0));
        Button ok = (Button) findViewById(R.id.popup_ok);
        ok.setText(intent.getIntExtra(EXTRA_OK, 0));
        ok.setOnClickListener(this);
        Button cancel = (Button) findViewById(R.id.popup_cancel);
        cancel.setText(intent.getIntExtra(EXTRA_CANCEL, 0));
        cancel.setVisibility(intent.getBooleanExtra(EXTRA_SHOW_CANCEL, true) ? View.VISIBLE : View.GONE);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any click that is not OK, which here is the Cancel button, counts as a cancel.
        if (v.getId() == R.id.popup_ok) {
            Intent result = new Intent()
                    .putExtra(EXTRA_TEXT_PARAMS, getIntent().getStringExtra(EXTRA_TEXT_PARAMS))
                    .putExtra(EXTRA_INT_PARAMS, getIntent().getIntExtra(EXTRA_INT_PARAMS, 0));
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
