/*
 * Lets the user draw a signature that confirms a transport between two places, then sends it for
 * the order number given in the launching intent. The intent should carry "ORDERNUMBER"; "FROM"
 * and "TO" fill the caption. On OK the drawing is compressed to JPEG, Base64-encoded on a single
 * line and passed with the order number to RestCommunicator before the activity closes. The first
 * core-data row from the local data source decides whether the hint button is enabled; that button
 * shows the HTML signature info in a dialog.
 */
package de.fennorel.caremanorder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import de.fennorel.caremanorder.rest.RestCommunicator;
import de.fennorel.caremanorder.rest.items.coredata.coredataItem;
import de.fennorel.caremanorder.utility.DrawingView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import timber.log.Timber;

/**
 * This class represents the signature activity which allows a user to sign currently open transport order.
 */
public class SignatureActivity extends AppCompatActivity {

    /**
     * The drawing surface from which the signature bitmap is taken when OK is pressed.
     */
    private DrawingView m_drawingView;

    private String m_orderNumber;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);

        m_drawingView = (DrawingView) findViewById(R.id.activity_signature_drawingview);

        //get to/from strings
        Intent intent = getIntent();
        m_orderNumber = intent.getStringExtra("ORDERNUMBER");

        //bail out is none is there
        if (m_orderNumber == null) {
            // finish() only requests closing. onCreate carries on, wiring the buttons and reading
            // the database even without an order number.
            finish();
        }

        //OkButton handling
        final Button okButton = (Button) findViewById(R.id.activity_signature_bOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    Bitmap bitmap = m_drawingView.getPicture();
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // Compresses to JPEG at quality 50 on a scale of 0 to 100, which keeps the
                    // encoded string smaller than higher settings would.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                    String output = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);

                    //remove white spaces and newlines
                    output = output.replace(" ", "");
                    // Base64.DEFAULT wraps its output with "\n" every 76 characters. Removing them
                    // gives the single-line string that is sent.
                    output = output.replace("\n", "");


                    //create RestCommunicator
                    RestCommunicator comm = new RestCommunicator(getApplicationContext());
                    // finish() is reached only if SendSignature returns without throwing. On an
                    // exception the activity stays open and the error is only logged.
                    comm.SendSignature(getApplicationContext(), m_orderNumber, output);

                    finish();
                } catch (Exception ex) {
                    Timber.e(ex);
                }
            }
        });

        // A missing "FROM" or "TO" extra is null, and StringBuffer appends it as the text "null".
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("Hiermit bestätige ich die Beförderung von \n");
        stringBuffer.append(intent.getStringExtra("FROM"));
        stringBuffer.append("\nnach \n");
        stringBuffer.append(intent.getStringExtra("TO"));

        TextView caption = (TextView) findViewById(R.id.activity_signature_caption);
        caption.setText(stringBuffer.toString());

        //get coredata to determine if we need to show signature info
        CareManDataSource datasource = new CareManDataSource(this);
        datasource.open();
        // Only the first core-data row counts. With an empty list, cd stays null and the hint
        // button keeps the state set in the layout.
        List<coredataItem> cds = datasource.getCoreData();
        coredataItem cd = null;
        if (cds.size() > 0) {
            cd = cds.get(0);
        }

        if (cd != null && cd.SignatureInfo != null && !cd.SignatureInfo.isEmpty()) {
            try {
                final Button buttonShowHint = (Button) findViewById(R.id.activity_signature_bShowHint);
                // A final copy is needed because the anonymous listener captures it, and cd itself
                // is reassigned above.
                final coredataItem item = cd;
                buttonShowHint.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        showHTMLDialog(item.SignatureInfo);
                    }
                });

                // The button is enabled only when the signature info is non-null and non-empty.
                buttonShowHint.setEnabled(true);
            } catch (Exception ex) {
                Timber.e(ex);
            }
        }
        //close database
        datasource.close();
    }

    /**
     * Saves the signature bitmap as a PNG-compressed image to disk.
     *
     * @param bitmap the signature bitmap to save
     */
    private void saveBitmap(Bitmap bitmap) {
        OutputStream fOut = null;
        try {
            // Writes to a fixed file directly under the external storage root, so each call
            // overwrites the previous file.
            fOut = new FileOutputStream(Environment.getExternalStorageDirectory() + File.separator + "caremantest" + ".jpg");
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);

            Toast.makeText(this, "Yep.", Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            Timber.e(ex);
        } finally {
            if (fOut != null) {
                try {
                    // The stream is closed in finally whether or not the compress call succeeded,
                    // and an error while closing is ignored.
                    fOut.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    /**
     * Shows a dialog with html content.
     *
     * @param content html content to display
     */
    private void showHTMLDialog(String content) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Info");

        WebView wv = new WebView(this);
        // With a null base URL the content is rendered as a standalone UTF-8 HTML page, with no
        // origin for relative links.
        wv.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);

        alert.setView(wv);
        alert.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        alert.show();
    }
}
