/*
 * Lets the user pick an employee from the local database and returns first name, last name and
 * number to the starting activity. onCreate loads every employee into the list, and each edit of
 * the search field calls search(), which replaces the adapter with the full list or a
 * text-filtered one. Tapping a row reads the three values straight from the row's text views, with
 * no second database lookup, and asks for confirmation. "Ja" sets the result under the code from
 * the "requestCode" extra and closes the screen. The close button and "Nein" set nothing.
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
import de.fennorel.caremanorder.rest.items.coredata.mitarbeiterItem;

import java.util.List;

import timber.log.Timber;

public class SearchActivityMitarbeiter extends AppCompatActivity implements AdapterView.OnItemClickListener
{
    /**
     * Replaced with a new instance on every search rather than updated.
     */
    private SearchAdapterMitarbeiter m_Adapter;
    private ListView                 m_List;
    private Button                   m_Button;
    private EditText                 m_Text;

    /**
     * Rows currently shown. A query that throws leaves the previous list in place.
     */
    private List<mitarbeiterItem> m_ItemList;

    /**
     * Result code for setResult, read from the "requestCode" extra, with 0 when it is absent.
     */
    private int m_resultID;

    @Override
    protected void onCreate(Bundle _bundle)
    {
        super.onCreate(_bundle);

        // This is the shared search layout used by all search screens in this package.
        setContentView(R.layout.activity_search_mitarbeiter);

        Intent i = this.getIntent();
        m_resultID = i.getIntExtra("requestCode",0);

        // Swallows the exception raised when there is no action bar, because getSupportActionBar()
        // then returns null.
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

        // Leaves without setResult, so the caller sees Android's default canceled result.
        m_Button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        // Every change to the text triggers a full search(), which means one database open, query
        // and close per keystroke.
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
        // No exception is caught here, unlike the load in the cost-bearer search screen.
        CareManDataSource db = new CareManDataSource(this);
        db.open();
        m_ItemList = db.getAllMitarbeiter();
        db.close();
        // A null or empty employee list closes the screen.
        if(m_ItemList == null || m_ItemList.size() < 1)
        {
            finish();
        }
        m_Adapter = new SearchAdapterMitarbeiter(this,m_ItemList);
        m_List.setAdapter(m_Adapter);
    }

    /**
     * All three values come from the tapped row's views. The dialog and result therefore show
     * exactly what the adapter displayed for that row.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        TextView nachnameView   = (TextView)view.findViewById(R.id.search_adapter_mitarbeiter_nachname);
        String m_Nachname    = nachnameView.getText().toString();
        // getText().toString() yields a String. The check turns a null into "" so the dialog and
        // extras always receive text.
        m_Nachname  = checkStringForNull(m_Nachname);

        TextView mVorname = (TextView) view.findViewById(R.id.search_adapter_mitarbeiter_vorname);
        String m_Vorname = mVorname.getText().toString();
        m_Vorname = checkStringForNull(m_Vorname);

        TextView mID = (TextView) view.findViewById(R.id.search_adapter_mitarbeiter_nummer);
        String m_ID = mID.getText().toString();
        m_ID = checkStringForNull(m_ID);

        showConfirmDialog(m_Vorname, m_Nachname, m_ID);
    }

    /**
     * Empty text reloads all employees. Otherwise the raw text, for example "Mü", goes to
     * getMitarbeiterByString.
     */
    private void search()
    {
        try
        {
            if(m_Text.getText().toString().equalsIgnoreCase(""))
            {
                CareManDataSource db = new CareManDataSource(this);
                db.open();
                m_ItemList = db.getAllMitarbeiter();
                db.close();
            }
            else
            {
                CareManDataSource db = new CareManDataSource(this);
                db.open();
                m_ItemList = db.getMitarbeiterByString(m_Text.getText().toString());
                db.close();
            }
        }
        catch(Exception e)
        {
            // Only the message is logged, and the list keeps its previous contents.
            Timber.e(e.getMessage());
        }
        finally
        {
            // Always runs, so the list is redrawn even after a failed query.
            m_Adapter = new SearchAdapterMitarbeiter(this, m_ItemList);
            m_List.setAdapter(m_Adapter);
        }
    }

    private void showConfirmDialog(final String _vorname, final String _nachname,final String _number)
    {
        try
        {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The message shows the last name first, for example a row with first name "Anna" and
            // last name "Berg" gives "Berg, Anna übernehmen?".
            builder.setMessage(_nachname+", "+_vorname+" übernehmen?")
                    .setTitle("Bestätigung")
                    .setCancelable(true)
                    .setPositiveButton("Ja",
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    // An exception while building the result or finishing is
                                    // logged, and the dialog stays as it is.
                                    try
                                    {
                                        Intent result = new Intent();
                                        result.putExtra("Vorname", _vorname);
                                        result.putExtra("Nachname", _nachname);
                                        result.putExtra("Nummer", _number);
                                        result.putExtra("Success", true);
                                        // The caller's request code is returned as the result
                                        // code, and "Success" marks a confirmed choice.
                                        setResult(m_resultID, result);

                                        finish();
                                    }
                                    catch (Exception e)
                                    {
                                        Timber.e(e);
                                    }
                                }
                            });
            // Dismisses only the dialog, so the search screen stays open.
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
            Timber.e(e);
        }
    }

    /**
     * Returns "" for null, otherwise the value itself.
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
