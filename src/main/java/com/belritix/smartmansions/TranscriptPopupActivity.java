/*
 * Shows a transcript passed in the intent in a padded text view built in code, and tapping the
 * text closes the screen. It is started without a result.
 */
package com.belritix.smartmansions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Shows a room's transcript; a tap closes it.
 */
public class TranscriptPopupActivity extends Activity {

    public static final String EXTRA_TRANSCRIPT = "extra_transcript";

    public static void launchPopup(Activity activity, String transcript) {
        activity.startActivity(new Intent(activity, TranscriptPopupActivity.class)
                .putExtra(EXTRA_TRANSCRIPT, transcript));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView transcript = new TextView(this);
        // Converts 16 dp to pixels. At density 2.0, 16 * 2.0 gives 32 px on each side, and the
        // cast drops any fraction.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        transcript.setPadding(padding, padding, padding, padding);
        transcript.setText(getIntent().getStringExtra(EXTRA_TRANSCRIPT));
        transcript.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(transcript);
    }
}
