/*
 * A language picker started for a result. It shows the entries of the select_language_list string
 * array in a plain list built in code. A tap returns RESULT_OK with the tapped entry's text under
 * EXTRA_SELECTED_LANGUAGE.
 */
package com.belritix.smartmansions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Lists the app's languages; a pick goes back to the caller.
 */
public class SelectLanguagePopupActivity extends Activity implements AdapterView.OnItemClickListener {

    public static final String EXTRA_SELECTED_LANGUAGE = "selectedlanguageextra";

    public static void launchPopup(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, SelectLanguagePopupActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView languages = new ListView(this);
        languages.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.select_language_list)));
        languages.setOnItemClickListener(this);
        setContentView(languages);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter holds Strings, so the cast holds. The returned value is the displayed text
        // itself, not an index, so callers must match on the array's strings.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_SELECTED_LANGUAGE,
                (String) parent.getItemAtPosition(position)));
        finish();
    }
}
