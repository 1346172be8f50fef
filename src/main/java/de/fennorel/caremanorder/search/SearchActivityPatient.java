/*
 * Lets the user pick a patient from the local database and returns the patient's name, address,
 * birth-date field, number and insurance number to the starting activity. onCreate loads all
 * patients into the list, and every edit of the search field runs search(), which replaces the
 * adapter with all patients or a text-filtered subset. Tapping a row parses the id shown in that
 * row, reloads the full patient record by that id, and opens a confirmation dialog. Only "Ja" sets
 * a result, under the code taken from the "requestCode" extra, and closes the screen.
 */
package de.fennorel.caremanorder.search;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import de.fennorel.caremanorder.CareManDataSource;
import de.fennorel.caremanorder.R;
import de.fennorel.caremanorder.rest.items.coredata.patientItem;

import java.util.List;

import timber.log.Timber;

public class SearchActivityPatient extends AppCompatActivity implements AdapterView.OnItemClickListener
{
    /**
     * A new adapter is built for each search, never updated in place.
     */
    private SearchAdapterPatient m_Adapter;
    private ListView             m_List;
    private Button               m_Button;
    private EditText             m_Text;

    /**
     * Patients currently shown. A failing query leaves this list unchanged.
     */
    private List<patientItem> m_ItemList;

    /**
     * Result code for setResult, read from the "requestCode" extra and 0 when missing.
     */
    private int m_resultID;

    @Override
    protected void onCreate(Bundle _bundle)
    {
        super.onCreate(_bundle);

        // Shared layout, whose view ids are also used by the other search screens here.
        setContentView(R.layout.activity_search_mitarbeiter);

        Intent i = this.getIntent();
        m_resultID = i.getIntExtra("requestCode",0);

        // Without an action bar getSupportActionBar() is null, and the resulting exception is
        // ignored so the screen still opens.
        try
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        catch (Exception e)
        {

        }

        m_List = (ListView) findViewById(R.id.search_mitarbeiter_list);
        m_Button = (Button) findViewById(R.id.search_mitarbeiter_button);
        m_Text = (EditText) findViewById(R.id.search_mitarbeiter_text);

        // Closes without a result, so the caller receives Android's default canceled result.
        m_Button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        // onTextChanged fires on every edit. Each keystroke therefore means one database open,
        // query and close.
        m_Text.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                search();
            }

            @Override
            public void afterTextChanged(Editable s){}
        });

        m_List.setOnItemClickListener(this);

        // The load is not wrapped in try/catch, so a database error here is not caught by this
        // method.
        CareManDataSource db = new CareManDataSource(this);
        db.open();
        m_ItemList = db.getAllPatientCore();
        db.close();

        // A null or empty patient list closes the screen.
        if(m_ItemList == null || m_ItemList.size() < 1)
        {
            finish();
        }

        m_Adapter = new SearchAdapterPatient(this,m_ItemList);
        m_List.setAdapter(m_Adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The row's id text must be a decimal integer, such as "42", which parseInt turns into 42.
        // Non-numeric text makes parseInt throw.
        TextView idView      = (TextView)view.findViewById(R.id.search_adapter_standort_id);
        String   m_ID    = idView.getText().toString();

        CareManDataSource db = new CareManDataSource(this);
        db.open();
        // Reloading by id gives the dialog and the result every field of the record, not just what
        // the row displays.
        patientItem m_Patient = db.getPatientByID(Integer.parseInt(m_ID));
        db.close();
        showConfirmDialog(m_Patient);
    }

    /**
     * Empty text means all patients. Any other text is passed unchanged to getPatientByString, and
     * errors are only logged.
     */
    private void search()
    {
        try
        {
            if(m_Text.getText().toString().equalsIgnoreCase(""))
            {
                CareManDataSource db = new CareManDataSource(this);
                db.open();
                m_ItemList = db.getAllPatientCore();
                db.close();
            }
            else
            {
                CareManDataSource db = new CareManDataSource(this);
                db.open();
                m_ItemList = db.getPatientByString(m_Text.getText().toString());
                db.close();
            }
        }
        catch(Exception e)
        {
            Timber.e(e.getMessage());
        }
        finally
        {
            // Runs after success or failure, so the list always shows the current m_ItemList.
            m_Adapter = new SearchAdapterPatient(this, m_ItemList);
            m_List.setAdapter(m_Adapter);
        }
    }

    private void showConfirmDialog(final patientItem _item)
    {
        try
        {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The dialog identifies the patient by street and town. A null field is printed as
            // "null".
            builder.setMessage(_item.Strasse+", "+_item.Ort+" übernehmen?")
                    .setTitle("Bestätigung")
                    .setCancelable(true)
                    .setPositiveButton("Ja",
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    // The caller reads each extra by these exact key names. "GEB"
                                    // carries the Gebtag field.
                                    Intent result = new Intent();
                                    result.putExtra("Nachname", _item.Nachname);
                                    result.putExtra("Vorname", _item.Vorname);
                                    result.putExtra("Strasse", _item.Strasse);
                                    result.putExtra("Ort", _item.Ort);
                                    result.putExtra("Ortsteil", _item.Ortsteil);
                                    result.putExtra("PLZ", _item.PLZ);
                                    result.putExtra("GEB", _item.Gebtag);
                                    result.putExtra("Nummer", _item.Nummer);
                                    result.putExtra("VersNr", _item.VersNr);
                                    result.putExtra("Success", true);
                                    // The caller's request code is echoed back as the result code.
                                    setResult(m_resultID, result);

                                    finish();
                                }
                            });
            // Closes only the dialog, so another row can be chosen.
            builder.setNegativeButton("Nein",
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });

            final AlertDialog alert = builder.create();
            alert.show();
        }
        catch (Exception e)
        {
            // Eat it
        }
    }

    /**
     * Maps null to "" and returns any other value unchanged.
     */
    private String checkStringForNull(String _value)
    {
        if(_value != null)
        {
            return _value;
        }
        return "";
    }
}
