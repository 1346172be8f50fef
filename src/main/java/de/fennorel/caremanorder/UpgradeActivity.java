/*
 * Shows the upgrade screen, and when its button is tapped, acknowledges the upgrade through
 * RestCommunicator and opens the address from the starting intent's "URL" extra with a view
 * intent. The action bar's home and up controls are hidden, so the button is the screen's only way
 * forward.
 */
package de.fennorel.caremanorder;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import de.fennorel.caremanorder.rest.RestCommunicator;

public class UpgradeActivity extends AppCompatActivity
{

    Button m_Button; // Aktualisieren Button
    String m_URL; // URL übergabeparameter

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade); // Layout setzen

        // getSupportActionBar() returns null when the theme has no action bar, so both calls are
        // guarded.
        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false); // Zurück-Button in der Actionbar ausblenden
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        }

        m_URL = getIntent().getStringExtra("URL"); // URL übergabeparameter
        m_Button = (Button) findViewById(R.id.upgrade_bStart); // Aktualisieren Button

        // Button Klick
        m_Button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Upgrade quittieren
                RestCommunicator m_RestCommunicator = new RestCommunicator(getApplicationContext());
                // The acknowledgement is sent before the view intent starts. Both calls use the
                // application context, not the activity.
                m_RestCommunicator.SendUpgradeAkk(getApplicationContext());

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(m_URL));

                startActivity(intent);
            }
        });
    }

}
