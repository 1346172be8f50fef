/*
 * Lets the user pick one cost-bearer record from the local database and returns its number to the
 * activity that started this screen. onCreate loads every record into the list, and each change in
 * the text field reruns search(), which swaps in a fresh adapter over either the full or the
 * filtered list. Tapping a row reloads that record by the number shown in the row and opens a
 * yes/no dialog. Only "Ja" sets a result, carrying "Nummer" and "Success" under the code read from
 * the "requestCode" extra, and then closes the screen.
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
import de.fennorel.caremanorder.rest.items.coredata.kostentraegerItem;

import java.util.List;

import timber.log.Timber;

public class SearchActivityKostentraeger extends AppCompatActivity implements AdapterView.OnItemClickListener
{
    /**
     * Never updated in place: search() builds a new adapter on every query and sets it on the
     * list.
     */
    private SearchAdapterKostentraeger m_Adapter;
    private ListView                   m_List;
    private Button                     m_Button;
    private EditText                   m_Text;

    /**
     * Rows currently shown. When a query throws, this keeps its previous value, so the earlier
     * rows are shown again.
     */
    private List<kostentraegerItem> m_ItemList;

    /**
     * Used as the result code in setResult. It comes from the "requestCode" extra and is 0 when
     * that extra is missing.
     */
    private int m_resultID;

    @Override
    protected void onCreate(Bundle _bundle)
    {
        super.onCreate(_bundle);

        // The same layout and view ids are used by every search activity in this package.
        setContentView(R.layout.activity_search_mitarbeiter);

        Intent i = this.getIntent();
        m_resultID = i.getIntExtra("requestCode",0);

        // getSupportActionBar() returns null when the theme has no action bar. The exception that
        // follows is swallowed so the screen still opens, just without the up arrow.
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

        // Closes without calling setResult, so the caller receives Android's default canceled
        // result and no extras.
        m_Button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        // Only onTextChanged does work. Every single edit, such as each typed letter, opens,
        // queries and closes the database once.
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

        // Any exception while opening or reading the database closes the screen.
        try
        {
            CareManDataSource db = new CareManDataSource(this);
            db.open();
            m_ItemList = db.getAllKostentraeger();
            db.close();
        }
        catch (Exception e)
        {
            finish();
        }

        // With nothing to choose from, the screen closes as well.
        if(m_ItemList == null || m_ItemList.size() < 1)
        {
            finish();
        }
        m_Adapter = new SearchAdapterKostentraeger(this,m_ItemList);
        m_List.setAdapter(m_Adapter);
    }

    /**
     * The row's number is read from its text view rather than taken from position. Reloading the
     * record by that number means the dialog and the result use the stored data.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        TextView idView      = (TextView)view.findViewById(R.id.search_adapter_standort_id);
        String   m_ID    = idView.getText().toString();

        CareManDataSource db = new CareManDataSource(this);
        db.open();
        kostentraegerItem m_Kostentraeger = db.getKostentraegerByNummer(m_ID);
        db.close();
        showConfirmDialog(m_Kostentraeger);
    }

    /**
     * Empty text reloads the full list. Any other text, for example "ab", goes unchanged to
     * getKostentraegerByString. Errors are only logged.
     */
    private void search()
    {
        try
        {
            if(m_Text.getText().toString().equalsIgnoreCase(""))
            {
                CareManDataSource db = new CareManDataSource(this);
                db.open();
                m_ItemList = db.getAllKostentraeger();
                db.close();
            }
            else
            {
                CareManDataSource db = new CareManDataSource(this);
                db.open();
                m_ItemList = db.getKostentraegerByString(m_Text.getText().toString());
                db.close();
            }
        }
        catch(Exception e)
        {
            Timber.e(e.getMessage());
        }
        finally
        {
            // This runs even after a failed query, so the list is always redrawn with whatever
            // m_ItemList holds.
            m_Adapter = new SearchAdapterKostentraeger(this, m_ItemList);
            m_List.setAdapter(m_Adapter);
        }
    }

    private void showConfirmDialog(final kostentraegerItem _item)
    {
        try
        {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // String concatenation prints a null Name1 or Name2 as "null".
            builder.setMessage(_item.Name1+", "+_item.Name2+" übernehmen?")
                    .setTitle("Bestätigung")
                    .setCancelable(true)
                    .setPositiveButton("Ja",
                            new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    Intent result = new Intent();
                                    result.putExtra("Nummer", _item.Nummer);
                                    result.putExtra("Success", true);
                                    // The caller's request code is returned as the result code,
                                    // with "Success" set to true.
                                    setResult(m_resultID, result);

                                    finish();
                                }
                            });
            // Closes only the dialog, so the user can pick another row.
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
     * Returns the value unchanged, or "" for null.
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
