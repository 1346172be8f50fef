/*
 * Lets the user pick an additional address (location) from the local database and returns its name
 * lines and address parts to the starting activity. onCreate fills the list with all addresses,
 * and each edit of the search field calls search(), which swaps in an adapter over all or matching
 * addresses. Tapping a row parses the id shown in the row as a long, reloads that address, and
 * asks for confirmation. "Ja" sets the result under the code from the "requestCode" extra and
 * closes the screen. The close button and "Nein" leave without a result.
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
import de.fennorel.caremanorder.rest.items.coredata.zusatzadresseItem;

import java.util.List;

import timber.log.Timber;

public class SearchActivityStandort extends AppCompatActivity implements AdapterView.OnItemClickListener
{
    /**
     * Recreated on each search, never modified in place.
     */
    private SearchAdapterStandort m_Adapter;
    private ListView              m_List;
    private Button                m_Button;
    private EditText              m_Text;

    /**
     * Addresses currently shown. When a query throws, the previous list stays.
     */
    private List<zusatzadresseItem> m_ItemList;

    /**
     * Result code for setResult, read from the "requestCode" extra, with 0 when the extra is
     * absent.
     */
    private int m_resultID;

    @Override
    protected void onCreate(Bundle _bundle)
    {
        super.onCreate(_bundle);

        // The same layout and ids are used by all search screens in this package.
        setContentView(R.layout.activity_search_mitarbeiter);

        Intent i = this.getIntent();
        m_resultID = i.getIntExtra("requestCode",0);

        // Ignores the exception thrown when there is no action bar and getSupportActionBar()
        // therefore returns null.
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

        // Finishing without setResult gives the caller Android's default canceled result.
        m_Button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        // Only onTextChanged acts, and each edit runs one full database query.
        m_Text.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                search();
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });

        m_List.setOnItemClickListener(this);

        // No try/catch around this load, so database errors are not handled here.
        CareManDataSource db = new CareManDataSource(this);
        db.open();
        m_ItemList = db.getAllZusatzadressen();
        db.close();

        // A null or empty address list closes the screen.
        if(m_ItemList == null || m_ItemList.size() < 1)
        {
            finish();
        }

        m_Adapter = new SearchAdapterStandort(this,m_ItemList);
        m_List.setAdapter(m_Adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The id text must be a decimal number, for example "1007", which parseLong turns into
        // 1007L. Other text makes parseLong throw.
        TextView idView      = (TextView)view.findViewById(R.id.search_adapter_standort_id);
        String   m_ID    = idView.getText().toString();

        CareManDataSource db = new CareManDataSource(this);
        db.open();
        // The record is reloaded from the database so the result holds every stored field, not
        // only what the row shows.
        zusatzadresseItem m_Standort = db.getZusatzadresseByID(Long.parseLong(m_ID));
        db.close();
        showConfirmDialog(m_Standort);
    }

    /**
     * Empty text reloads every address. Otherwise the raw text goes to getZusatzadresseByString,
     * and exceptions are only logged.
     */
    private void search()
    {
        try
        {
            if(m_Text.getText().toString().equalsIgnoreCase(""))
            {
                CareManDataSource db = new CareManDataSource(this);
                db.open();
                m_ItemList = db.getAllZusatzadressen();
                db.close();
            }
            else
            {
                CareManDataSource db = new CareManDataSource(this);
                db.open();
                m_ItemList = db.getZusatzadresseByString(m_Text.getText().toString());
                db.close();
            }
        }
        catch(Exception e)
        {
            Timber.e(e.getMessage());
        }
        finally
        {
            // Runs even after a failed query, so the list shows the last loaded addresses.
            m_Adapter = new SearchAdapterStandort(this, m_ItemList);
            m_List.setAdapter(m_Adapter);
        }
    }

    private void showConfirmDialog(final zusatzadresseItem _item)
    {
        try
        {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The dialog names the address by street and town. Null fields appear as "null".
            builder.setMessage(_item.Strasse+", "+_item.Ort+" übernehmen?")
                    .setTitle("Bestätigung")
                    .setCancelable(true)
                    .setPositiveButton("Ja",
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    // Name1 and Name2 are returned along with the address parts.
                                    // The caller reads them by these key names.
                                    Intent result = new Intent();
                                    result.putExtra("Name1", _item.Name1);
                                    result.putExtra("Name2", _item.Name2);
                                    result.putExtra("Strasse", _item.Strasse);
                                    result.putExtra("Ort", _item.Ort);
                                    result.putExtra("Ortsteil", _item.Ortsteil);
                                    result.putExtra("PLZ", _item.PLZ);
                                    result.putExtra("Success", true);
                                    // The caller's request code doubles as the result code.
                                    setResult(m_resultID, result);

                                    finish();
                                }
                            });
            // Dismisses only the dialog, so the user can choose again.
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
     * Returns "" for null, otherwise the given value.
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
