/*
 * Shows a static history page: an HTML heading, the version from R.string.app_version and the text
 * from R.string.settings_history_text, rendered into one TextView with Html.fromHtml. If
 * getSupportActionBar returns null, the exception is caught and the page shows without the up
 * button.
 */
package de.fennorel.caremanorder;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.widget.TextView;

public class HistoryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        } catch (Exception e) {
        }
        TextView tvhistory = (TextView) findViewById(R.id.fragment_settings_history_text);
        tvhistory.setText(Html.fromHtml(
                "<h1>" + "CareMan Order - Musterfirma Musterstadt" + "</h1><br/>" +
                        "<h2>Version " + getString(R.string.app_version)  + "</h2>" +
                        getString(R.string.settings_history_text)));
    }
}
