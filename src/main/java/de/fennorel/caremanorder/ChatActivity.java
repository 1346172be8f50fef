/*
 * Runs the chat screen: typed text and recorded audio are sent to the server set in the default
 * shared preferences, and each upload the server answers with a body starting "ok" is stored as a
 * "device" message through ChatDataProvider. Text goes from the send button straight to
 * sendTextMessage. Audio flows from the record dialog through CustomListener, startRecording and
 * stopRecording, then to sendAudio, which Base64-encodes the cache file and hands it to
 * SendFileAsString. Both uploads are enqueued Retrofit calls whose failures all end in showAlert.
 * The menu can also delete chat history by age through CareManDataSource, after which the activity
 * restarts itself.
 */
package de.fennorel.caremanorder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import de.fennorel.caremanorder.rest.RestCommunicator;
import de.fennorel.caremanorder.rest.registerAPI;
import de.fennorel.caremanorder.settings.SettingsIPUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.commons.io.FileUtils;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

import timber.log.Timber;

/**
 * Implements the fragment listener so the messages fragment can ask for a profile email, and the
 * Google API callbacks so the location client reports its connection state here.
 */
public class ChatActivity extends AppCompatActivity implements ChatMessagesFragment.OnFragmentInteractionListener,
                                                               GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private EditText msgEdit;
    private Button sendBtn;
    private CareManDataSource dataSource;
    private ProgressDialog m_progressDialog;
    /**
     * True from the press that starts a recording until the press that stops it, or until cancel
     * or onStop resets it; CustomListener picks its branch from this flag.
     */
    private boolean m_recording = false;
    /**
     * Positive button of the record dialog now showing; CustomListener switches its label between
     * "Aufnehmen" and "Stop".
     */
    private Button m_btnRecord;

    private GoogleApiClient m_GoogleApiClient;
    private Location m_LastLocation;
    /**
     * Coordinates as text, set to "0" when the client is built and replaced only when onConnected
     * finds a last known location.
     */
    private String m_Latitiude, m_Longtitude;
    private MediaRecorder m_Recorder = null;
    /**
     * Single cache path that each recording overwrites and sendAudio reads back.
     */
    private String m_FileName = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat);

        msgEdit = (EditText) findViewById(R.id.chat_msg_edit);
        sendBtn = (Button) findViewById(R.id.chat_send_button);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        sendBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Only a fully empty field is skipped; text of spaces alone is still sent.
                    if (!msgEdit.getText().toString().equalsIgnoreCase("")) {
                        // The IP value from SettingsIPUtil is appended to the payload only when it
                        // is not null.
                        sendTextMessage(getApplicationContext(), msgEdit.getText().toString(),
                                        SettingsIPUtil.GetIPBase64orNull());
                    }
                } catch (Exception ex) {

                    // sendTextMessage handles its own request errors, so this catch only sees
                    // exceptions thrown outside its try block, such as from the IP lookup or
                    // reading preferences.
                    Toast toast = Toast.makeText(getApplicationContext(), "FEHLER", Toast.LENGTH_LONG);
                    toast.show();
                } finally {

                    // The field is cleared in every case, even when sending threw, because the
                    // upload result only arrives later in the Retrofit callback.
                    msgEdit.setText(null);
                }
            }
        });

        // Create an instance of GoogleAPIClient (Location Service)
        if (m_GoogleApiClient == null) {
            m_GoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            // Both coordinates default to "0" so they hold a value before any location is known.
            m_Latitiude = "0";
            m_Longtitude = "0";
        }

        // startRecording writes MPEG-4 with AAC audio to this path, whatever its file ending says.
        m_FileName = getCacheDir().getAbsolutePath();
        m_FileName += "/audiorecord.mp3";
        Timber.i(m_FileName);

        // The data source opened here is closed again in onStop.
        dataSource = new CareManDataSource(getApplicationContext());
        dataSource.open();

    }



    @Override
    protected void onStop() {
        dataSource.close();
        // Pairs with the connect in onStart, so the location client runs only while the activity
        // is visible.
        m_GoogleApiClient.disconnect();
        // A recording still running is released and dropped, so the next press in the dialog
        // starts a new one instead of sending the cut-off file.
        if (m_Recorder!=null) {
            m_Recorder.release();
            m_Recorder = null;
            m_recording = false;
        }
        super.onStop();
    }



    @Override
    protected void onStart() {
        // connect works asynchronously; the coordinates are filled in later by onConnected.
        m_GoogleApiClient.connect();
        super.onStart();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_chat_menu, menu);
        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The record dialog cannot be cancelled by back or outside taps, so it only closes through
        // its buttons or after a finished recording.
        if (id == R.id.action_chat_record) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false)
                    .setTitle("Aufnahme")
                    .setMessage("Starten Sie die Aufnahme..")
                    .setPositiveButton("Aufnehmen", new DialogInterface.OnClickListener() {
                        // A listener must be set for the dialog to create the button; the real
                        // handler replaces it once the dialog is shown.
                        public void onClick(DialogInterface dialog, int id) {
                            // handled by CustomListener
                        }
                    })
                    .setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Cancel stops and frees any running recorder and clears the flag, so
                            // the next dialog starts a new recording instead of sending the old
                            // one.
                            if (m_Recorder != null) {
                                try {
                                    m_Recorder.stop();
                                } catch (RuntimeException e) {
                                    // stop() throws when nothing has been recorded yet
                                    Timber.e(e);
                                }
                                m_Recorder.release();
                                m_Recorder = null;
                            }
                            m_recording = false;
                            dialog.dismiss();
                        }
                    });
            AlertDialog optDialog = builder.create();
            optDialog.show();

            // Keep Dialog open on click
            m_btnRecord = optDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // getButton only returns the button after show(); a listener set directly on the
            // button skips the dialog's auto-dismiss, so the same dialog stays open for the start
            // and the stop press.
            m_btnRecord.setOnClickListener(new CustomListener(optDialog));

        } else if (id == R.id.action_chat_delete) {
            // The item index 0 to 3 is passed to ShowDeleteDialog, which maps it in this same
            // order, e.g. "Letzter Woche" gives which = 2.
            CharSequence ranges[] = new CharSequence[] {"Alles löschen", "Letzter Monat", "Letzter Woche", "Gestern"};

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true)
                    .setTitle("Ab wann soll gelöscht werden?")
                    .setItems(ranges, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ShowDeleteDialog(which);
                        }
                    });
            AlertDialog alert11 = builder.create();
            alert11.show();
        }

        return super.onOptionsItemSelected(item);
    }



    @Override
    protected void onPause() {
        // not used
        super.onPause();
    }



    @Override
    protected void onDestroy() {
        // not used
        super.onDestroy();
    }



    public void onConnected(Bundle connectionHint) {
        // Location Provider
        m_LastLocation = LocationServices.FusedLocationApi.getLastLocation(m_GoogleApiClient);
        if (m_LastLocation != null) {
            m_Latitiude = String.valueOf(m_LastLocation.getLatitude());
            m_Longtitude = String.valueOf(m_LastLocation.getLongitude());
        }
    }



    public void onConnectionSuspended(int cause) {
        // not used
    }



    public void onConnectionFailed(ConnectionResult result) {
        // not used
    }



    /**
     * Reads device ID, host and path from the default shared preferences, falling back to "ERROR"
     * for each missing key, builds a semicolon-separated key=value string and enqueues it. The
     * stored chat row uses the original _text, not the payload copy. Any non-success response,
     * body not starting with "ok", too short or null body, network failure or setup error shows
     * the same alert and stores nothing.
     */
    public void sendTextMessage(Context context, final String _text, String ipBase64) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final String imei = preferences.getString("imei", "ERROR");
        final String host = preferences.getString("serverAdress", "ERROR");
        final String path = preferences.getString("serverPath", "ERROR");
        final String baseURL = host + path;
        // Each CR or LF becomes "|", so "a\r\nb" is sent as "a||b", keeping the payload on one
        // line.
        String textToSend = _text.replaceAll("[\n\r]", "|");


        // Gives e.g.
        // "Content=Status=FREITEXT;DeviceID=<imei>;Datum=dd.MM.yyyy;Zeit=HH:mm:ss;TEXT=a||b".
        String sendString = "Content=Status=FREITEXT;DeviceID=" + imei + ";Datum=" + getDate() + ";Zeit=" +
                getTime() + ";TEXT=" + textToSend;
        // The IP value is appended as given, with no separator added here.
        if (ipBase64 != null) sendString +=  ipBase64;

        try {
            RestCommunicator restcomm = new RestCommunicator(this);
            // Retrofit is built on the host alone; the full host plus path is passed with each
            // call.
            Retrofit rfstring = restcomm.getRetrofitWithStringFactory(this, host);
            registerAPI api = rfstring.create(registerAPI.class);
            Call<String> call = api.sendTextMessage(baseURL, sendString);

            call.enqueue(new retrofit.Callback<String>() {

                @Override
                public void onResponse(final Response<String> response, final Retrofit retrofit) {
                    try {
                        retrofit.baseUrl();
                        if (response.isSuccess()) {

                            try {
                                // substring(0, 2) throws for a body shorter than two characters or
                                // a null body, which the inner catch turns into the alert; "OK"
                                // and "ok" both pass.
                                if (response.body().substring(0, 2).equalsIgnoreCase("ok"))  {
                                    ContentValues val = new ContentValues(2);
                                    val.put(ChatDataProvider.COL_MSG, _text);
                                    val.put(ChatDataProvider.COL_SENT, "device");
                                    // Inserting through the provider notifies watchers of the
                                    // messages URI, so the chat list shows the new row.
                                    getContentResolver().insert(ChatDataProvider.CONTENT_URI_MESSAGES, val);
                                } else {
                                    showAlert("Fehler", "Die letzte Übertragung war nicht erfolgreich. Bitte wiederholen");
                                }
                            } catch (Exception e) {
                                showAlert("Fehler", "Die letzte Übertragung war nicht erfolgreich. Bitte wiederholen");
                            }
                        } else {
                            showAlert("Fehler", "Die letzte Übertragung war nicht erfolgreich. Bitte wiederholen");
                        }
                    } catch (Exception e) {
                            showAlert("Fehler", "Die letzte Übertragung war nicht erfolgreich. Bitte wiederholen");
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    showAlert("Fehler", "Die letzte Übertragung war nicht erfolgreich. Bitte wiederholen");
                }


            });
        } catch (Exception ex) {
            // Catches errors while building the Retrofit client or call, before anything is
            // enqueued.
            showAlert("Fehler", "Die letzte Übertragung war nicht erfolgreich. Bitte wiederholen");
        }

    }



    /**
     * Maps the chosen range to a confirmation text and only deletes after "Ja"; an index outside 0
     * to 3 returns without showing anything.
     */
    private void ShowDeleteDialog (final int _which) {

        String msg;
        switch (_which) {
            case 0:
                msg = "Wollen Sie wirklich den gesamten Verlauf löschen?";
                break;
            case 1:
                msg = "Wollen Sie wirklich alle Nachrichten vor dem letzten Monat löschen?";
                break;
            case 2:
                msg = "Wollen Sie wirklich alle Nachrichten vor letzter Woche löschen?";
                break;
            case 3:
                msg = "Wollen Sie wirklich alle Nachrichten, außer die von heute, löschen?";
                break;
            default:
                return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg)
                .setTitle("Bestätigen")
                .setCancelable(false)
                .setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                        // Open DB
                        CareManDataSource lcaremandata = new CareManDataSource(getApplicationContext());
                        lcaremandata.open();
                        // The cutoff is written as yyyy-MM-dd HH:mm:ss, the text form SQLite's
                        // date functions use.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");     // SQlite Date
                        Calendar c = Calendar.getInstance();

                        // Delete
                        switch(_which){
                            case 0: // ALL
                                lcaremandata.DeleteChatHistoryAll();
                                break;
                            case 1: // LAST MONTH
                                // Calendar.add keeps the time of day and clamps the day, so the
                                // 31st minus one month lands on the last day of a shorter month.
                                c.add(Calendar.MONTH, -1);  // number of months to decrement
                                lcaremandata.DeleteChatHistoryFromDate(sdf.format(c.getTime()));
                                break;
                            case 2: // LASTWEEK
                                // Adding -1 to WEEK_OF_MONTH moves the time back exactly seven
                                // days.
                                c.add(Calendar.WEEK_OF_MONTH, -1);  // number of weeks to decrement
                                lcaremandata.DeleteChatHistoryFromDate(sdf.format(c.getTime()));
                                break;
                            case 3: // GESTERN
                                // Moves back to the same time of day one day earlier.
                                c.add(Calendar.DAY_OF_YEAR, -1);  // number of days to decrement
                                lcaremandata.DeleteChatHistoryFromDate(sdf.format(c.getTime()));
                                break;
                            default:
                                break;
                        }

                        // Close DB
                        lcaremandata.close();

                        // Finishing and starting the same intent rebuilds the activity so the
                        // shortened history is reloaded.
                        finish();
                        startActivity(getIntent());

                }
            }).setNegativeButton("Nein", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // do etwas wenn Dialog Nein geklickt wird
                }
            });
        AlertDialog alert11 = builder.create();
        alert11.show();
    }



    /**
     * Shows a one-button dialog with the given title and text; if building or showing it throws, a
     * Toast is shown instead.
     */
    private void showAlert(String title, String msg) {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(msg)
                    .setTitle(title)
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            AlertDialog alert11 = builder.create();
            alert11.show();
        } catch (Exception e) {
            Toast toast = Toast.makeText(getApplicationContext(), "Fehler bei der Übertragung.", Toast.LENGTH_LONG);
            toast.show();
        }

    }



    @Override
    public String getProfileEmail() {

        return "profileMail";
    }



    /**
     * Current local time as HH:mm:ss for the Zeit field of the text payload.
     */
    private String getTime() {

        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat();
        df.applyPattern("HH:mm:ss");
        return df.format(c.getTime());
    }



    /**
     * Current local date as dd.MM.yyyy for the Datum field of the text payload.
     */
    private String getDate() {

        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat();
        df.applyPattern("dd.MM.yyyy");
        return df.format(c.getTime());
    }



    /**
     * If prepare() fails, the error is passed on and start() is not called; CustomListener
     * catches it.
     */
    private void startRecording() {

        // MediaRecorder needs this order: audio source, output format, output file and encoder
        // must all be set before prepare, and prepare before start.
        m_Recorder = new MediaRecorder();
        m_Recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        m_Recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        m_Recorder.setOutputFile(m_FileName);
        m_Recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        try {
            m_Recorder.prepare();
        } catch (IOException e) {
            Timber.e(e);
            throw new IllegalStateException(e);
        }

        m_Recorder.start();
    }



    /**
     * Errors from stop, which throws when no audio data was captured, are only logged; the caller
     * then goes on to upload whatever is in the file.
     */
    private void stopRecording() {

        if (m_Recorder != null) {
            try {
                if (m_Recorder!=null) {
                    m_Recorder.stop();
                    m_Recorder.release();
                    m_Recorder = null;
                }
            } catch (Exception e) {
                Timber.e(e);
            }
        }
    }



    /**
     * Non-cancellable wait dialog shown before an audio upload; the upload's callbacks and error
     * paths dismiss it.
     */
    private void showProgressDialog () {
        m_progressDialog=new ProgressDialog(ChatActivity.this);
        m_progressDialog.setTitle("Sendet");
        m_progressDialog.setMessage("Bitte warten..");
        m_progressDialog.setCancelable(false);
        m_progressDialog.show();
    }



    /**
     * Reads the whole recording into memory on the calling thread, encodes it and passes it on
     * with its duration. Only a read error stops the upload; a failed duration lookup still sends
     * the file.
     */
    private void sendAudio () {

        File file = new File(m_FileName);

        try {
            byte[] blob = FileUtils.readFileToByteArray(file);
            // Base64.DEFAULT breaks the output into lines of 76 characters.
            String data = Base64.encodeToString(blob, Base64.DEFAULT);

            //
            // Get Duration
            //
            String timeString = "";
            Uri uri = Uri.parse(m_FileName);
            try {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(this, uri);
                // The duration comes back as milliseconds in text form.
                String s = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

                // to seconds
                int duration = Integer.parseInt(s);
                // For 125430 ms: sec = 5430 / 1000 = 5 and min = 125430 / 60000 = 2, giving
                // "02:05".
                int sec = (duration % 60000) / 1000;
                int min = (duration) / 60000;

                timeString = String.format("%02d", min) + ":" + String.format("%02d", sec);

            } catch (Exception ex) {
                // When the duration can't be read, timeString stays empty and the stored row reads
                // "Audionachricht gesendet ()".
                Timber.e(ex);
            }

            SendFileAsString(data, timeString);

        } catch (IOException ex) {
            Timber.e(ex);
            // The progress dialog opened before sendAudio must be closed here, since no callback
            // will run.
            m_progressDialog.dismiss();
            showAlert("Fehler", "Fehler beim hochladen. Bitte erneut versuchen");
        }

    }



    /**
     * Sends the Base64 audio as "CONTENT=STATUS=AUDIO;DeviceID=<imei>;DATA=<base64>;FILETYPE=mp3"
     * to host plus path from preferences. An "ok" reply stores a summary row with the duration
     * instead of the audio; all other outcomes close the progress dialog and show the same alert.
     */
    public void SendFileAsString(String _Data, final String _duration) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        final String imei = preferences.getString("imei", "ERROR");
        final String host = preferences.getString("serverAdress", "ERROR");
        final String path = preferences.getString("serverPath", "ERROR");
        final String baseURL = host + path;
        RestCommunicator restcomm;

        try {
            restcomm = new RestCommunicator(this);
            Retrofit rfstring = restcomm.getRetrofitWithStringFactory(this, host);

            Timber.i(_Data);
            final String sendString = "CONTENT=STATUS=AUDIO;DeviceID=" + imei + ";DATA=" + _Data+ ";FILETYPE=mp3";

            registerAPI api = rfstring.create(registerAPI.class);
            Call<String> call = api.sendFileAsString(baseURL, sendString);

            call.enqueue(new retrofit.Callback<String>() {
                @Override
                public void onResponse(final Response<String> response, final Retrofit retrofit) {
                    // Every response, good or bad, first closes the progress dialog.
                    m_progressDialog.dismiss();
                    retrofit.baseUrl();
                    if (response.isSuccess()) {

                        try {
                            // The same two-character "ok" check as for text; a shorter or null
                            // body lands in the catch.
                            if (response.body().substring(0, 2).equalsIgnoreCase("ok")) {

                                ContentValues val = new ContentValues(2);
                                val.put(ChatDataProvider.COL_MSG, "Audionachricht gesendet (" + _duration + ")");
                                val.put(ChatDataProvider.COL_SENT, "device");
                                getContentResolver().insert(ChatDataProvider.CONTENT_URI_MESSAGES, val);
                            } else {
                                showAlert("Fehler", "Fehler beim hochladen. Bitte erneut versuchen");
                            }
                        } catch (Exception ex) {
                            showAlert("Fehler", "Fehler beim hochladen. Bitte erneut versuchen");
                        }
                    } else {
                        showAlert("Fehler", "Fehler beim hochladen. Bitte erneut versuchen");
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    m_progressDialog.dismiss();
                    showAlert("Fehler", "Fehler beim hochladen. Bitte erneut versuchen");
                }

            });

        } catch (Exception ex) {
            // On success the callbacks close the progress dialog once the answer arrives.
            m_progressDialog.dismiss();
            showAlert("Fehler", "Fehler beim hochladen. Bitte erneut versuchen");
        }
    }



    /**
     * Handles the single record button as a toggle: the first press starts recording, the next
     * stops it, closes the dialog and uploads.
     */
    class CustomListener implements View.OnClickListener {
        private final Dialog dialog;
        public CustomListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {

            // m_recording flips back if startRecording throws, so the next press tries to start
            // again.
            if (!m_recording) {

                ((AlertDialog)dialog).setMessage("Nimmt auf.. Bitte sprechen!");
                // The flag and label change before startRecording so the button already reads
                // "Stop" while recording runs.
                m_recording = true;
                m_btnRecord.setText("Stop");

                try {
                    startRecording();
                } catch (Exception e) {
                    Timber.e(e);
                    if (m_Recorder != null) {
                        // A recorder that failed in prepare or start is freed so the next start
                        // builds a fresh one.
                        m_Recorder.release();
                        m_Recorder = null;
                    }
                    m_recording = false;
                    m_btnRecord.setText("Aufnehmen");
                    ((AlertDialog) dialog).setMessage("Aufnahme nicht möglich. Bitte erneut versuchen");
                }

            } else {
                ((AlertDialog) dialog).setMessage("Starten Sie die Aufnahme.");
                // The flag is cleared before stopping, so a later dialog always begins with a
                // start press.
                m_recording = false;
                m_btnRecord.setText("Aufnehmen");

                try {

                    // Stopping comes first so the recorder finishes writing the file before
                    // sendAudio reads it.
                    stopRecording();
                    dialog.dismiss();
                    showProgressDialog();
                    sendAudio();

                } catch (Exception e) {
                    Timber.e(e);
                }

            }
        }
    }




}
