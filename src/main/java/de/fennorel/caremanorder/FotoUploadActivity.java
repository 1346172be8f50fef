/*
 * Shows a photo file named by the starting intent and uploads it, turned upright by its EXIF
 * orientation, as a Base64 JPEG string to the server set in the default shared preferences.
 * onCreate reads the file path and order number extras, draws a downsampled preview and wires the
 * upload button. A click disables the button and starts UploadFileToServerAsString, whose worker
 * thread decodes the full image, rotates and compresses it, then calls SendFileAsString to queue a
 * Retrofit request. Failure paths end in showAlert, which enables the button again; success ends
 * in showAlertAndFinish, which closes the activity once OK is pressed.
 */
package de.fennorel.caremanorder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import de.fennorel.caremanorder.rest.RestCommunicator;
import de.fennorel.caremanorder.rest.registerAPI;
import de.fennorel.caremanorder.utility.StorageUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import timber.log.Timber;

public class FotoUploadActivity extends AppCompatActivity {

    private Button m_btnUpload;
    private ImageView m_imgPreview;

    long m_totalSize = 0;
    /**
     * Both come from intent extras and stay null when the extra is missing; m_ordernumber is sent
     * as the JOB value of the upload.
     */
    private String m_filePath = null;
    private String m_ordernumber = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fotoupload);

        m_btnUpload = (Button) findViewById(R.id.fotoupload_btn_upload);
        m_imgPreview = (ImageView) findViewById(R.id.fotoupload_imgPreview);

        Intent i = getIntent();
        m_filePath = i.getStringExtra("filePath");
        m_ordernumber = i.getStringExtra("ordernumber");

        // Without a path there is no preview, but the upload button stays active and reports an
        // error, since there is no photo to decode.
        if (m_filePath != null) {
            previewMedia();
        } else {
            Toast.makeText(getApplicationContext(),"Fehler! Foto nicht gefunden!", Toast.LENGTH_LONG).show();
        }

        /**
         * Button click starts the upload of the photo in the background
         * */
        m_btnUpload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Toast.makeText(getApplicationContext(),"Upload gestartet. Bitte warten",Toast.LENGTH_LONG).show();
                // enabled again by showAlert, when the upload failed
                m_btnUpload.setEnabled(false);
                new UploadFileToServerAsString().execute();
            }
        });
    }

    /**
     * Displaying captured image on the screen
     * */
    private void previewMedia() {
            m_imgPreview.setVisibility(View.VISIBLE);
            // bitmap factory
            BitmapFactory.Options options = new BitmapFactory.Options();

            // down sizing image as it throws OutOfMemory Exception for larger
            // images
            options.inSampleSize = 8;

            // With inSampleSize 8 the decoder keeps every eighth pixel in each direction, so a
            // 4000x3000 photo becomes 500x375, one sixty-fourth of the pixels; decodeFile returns
            // null if the file cannot be decoded.
            Bitmap bitmap = BitmapFactory.decodeFile(m_filePath, options);
            ExifInterface ei;
            try {
                // If the EXIF data cannot be read, the IOException is swallowed and the view keeps
                // its current rotation, which is 0 on a freshly created view.
                ei = new ExifInterface(m_filePath);
                int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_UNDEFINED);
                // Only the preview view is turned via setRotation, the bitmap itself stays as
                // stored; ORIENTATION_ROTATE_270 and every value not listed fall to the default
                // and show at 0 degrees.
                switch(orientation) {

                    case ExifInterface.ORIENTATION_ROTATE_90:
                        m_imgPreview.setRotation(90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        m_imgPreview.setRotation(180);
                        break;
                    case ExifInterface.ORIENTATION_NORMAL:
                    default:
                        m_imgPreview.setRotation(0);
                        break;
                }

            } catch (IOException e) {
                //keine Exif-Daten
            }
            m_imgPreview.setImageBitmap(bitmap);
    }

    /**
     * Uploading the file to server
     * */
    private class UploadFileToServerAsString extends AsyncTask<Void, Integer, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        /**
         * Runs uploadFile off the UI thread and turns any Exception into its toString text, which
         * onPostExecute treats as failure. SendFileAsString only queues the request, so null here
         * means the photo was read and handed to Retrofit, not that the server accepted it; the
         * server's answer arrives later in the Retrofit callbacks.
         */
        @Override
        protected String doInBackground(Void... params) {
            try {
                uploadFile();
            } catch (Exception e) {
                e.printStackTrace();
                return e.toString();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A result is returned only when the photo could not be read or sent.
            if (result != null) {
                showAlert("Fehler", "Fehler beim hochladen. Bitte erneut versuchen");
            }
        }

        /**
         * Decodes the file at full size, unlike the downsampled preview. An IOException from
         * ExifInterface, e.g. for an unreadable file, leaves this method before anything is sent
         * and reaches doInBackground.
         */
        private void uploadFile() throws IOException {
            Bitmap out = BitmapFactory.decodeFile(m_filePath);
            ExifInterface ei = new ExifInterface(m_filePath);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            try {
                // the rotated bitmap is uploaded, so the server gets the photo upright
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        out = rotateImage(out,90);
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        out = rotateImage(out,180);
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        out = rotateImage(out,270);
                        break;

                    default:
                        rotateImage(out,90);
                        break;
                }
            } catch (OutOfMemoryError o){
                // When rotation runs out of memory the error is only logged, and out still holds
                // the unrotated decode, which is then compressed and sent as it is.
                Timber.e(o.getMessage());
            }
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // Quality 50 of 100 trades file size against detail; the whole JPEG is held in memory
            // as b before encoding.
            out.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            byte[] b = stream.toByteArray();

            String ImageStr = Base64.encodeToString(b, Base64.DEFAULT);

            // Base64.DEFAULT breaks its output into lines with newline characters; these two
            // passes strip newlines and spaces so the data forms one unbroken token after DATA=.
            ImageStr = ImageStr.replace(" ","");
            ImageStr = ImageStr.replace("\n","");

            SendFileAsString(ImageStr, m_ordernumber);
        }
        /**
         * Rotates by degree around the origin; createBitmap shifts the result back into view, so a
         * 90 or 270 degree turn swaps the sides, e.g. 4000x3000 becomes 3000x4000, and filtering
         * smooths the resampled pixels.
         */
        private Bitmap rotateImage(final Bitmap bitmap, float degree) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);

            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    matrix, true);
        }
    }


    /**
     * Called from the upload worker thread, with the cleaned Base64 string and the order number.
     */
    public void SendFileAsString(String imageData, String jobNumber) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Missing preferences fall back to "ERROR"; address and path are joined with no separator,
        // so two missing values give "ERRORERROR".
        String serverAdress = sharedPref.getString("serverAdress", "ERROR");
        String serverPath = sharedPref.getString("serverPath", "ERROR");
        String completeServerPath = serverAdress + serverPath;
        try {
            //create retrofitinstance with set String converter factory
            Retrofit retrofit = new RestCommunicator(this).getRetrofitWithStringFactory(this, serverAdress);

            registerAPI service = retrofit.create(registerAPI.class);

            // The body is one string of the form CONTENT=STATUS=PICTURE;JOB=<order
            // number>;DATA=<Base64 JPEG>; a null order number is written as the text null.
            Call<String> call = service.sendFileAsString(completeServerPath, "CONTENT=STATUS=PICTURE;JOB="+jobNumber + ";DATA=" + imageData);

            // enqueue returns at once and runs the request separately, so this method and
            // doInBackground finish before either callback below fires.
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Response<String> response, Retrofit retrofit) {
                    retrofit.baseUrl();
                    if (response.isSuccess()) {
                        String resultString;
                        try {
                            // Only the first two characters count, so "OK", "ok" or "Ok" followed
                            // by anything means success; a null body or one shorter than two
                            // characters throws, and the catch below turns that into the same
                            // error alert.
                            resultString = response.body().substring(0, 2);
                            if (resultString.equalsIgnoreCase("ok")) {
                                //Hoch laden erfolgreich
                                showAlertAndFinish("Erfolgreich", "Foto erfolgreich hochgeladen");
                                // Runs right after the dialog is shown, not after OK is pressed;
                                // on this path the upload button stays disabled.
                                StorageUtil.DeleteMediaFiles();

                            } else {
                                //Hochladen nicht erfolgreich
                                showAlert("Fehler", "Fehler beim hochladen. Bitte erneut versuchen");
                            }
                        } catch (Exception e) {
                            showAlert("Fehler", "Fehler beim hochladen. Bitte erneut versuchen");
                        }
                    } else {
                        showAlert("Fehler", "Fehler beim hochladen. Bitte erneut versuchen");
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    showAlert("Fehler", "Fehler beim hochladen. Bitte erneut versuchen");
                }
            });
        } catch (Exception e){
            // still on the worker thread here, so the dialog is shown on the UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showAlert("Fehler", "Fehler beim hochladen. Bitte erneut versuchen");
                }
            });
        }
    }

    /**
     * Re-enables the upload button before building the dialog, so a retry is possible even if the
     * dialog fails. setCancelable(false) leaves OK as the only way to close it; if building or
     * showing fails, e.g. after the activity has gone, a toast is shown instead.
     */
    private void showAlert(String title, String text) {
        m_btnUpload.setEnabled(true);
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    this);

            // set dialog message
            alertDialogBuilder
                    .setMessage(text)
                    .setTitle(title)
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
        } catch (Exception e) {
            Toast.makeText(this.getApplicationContext(), "Fehler bei der Übertragung.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Unlike showAlert it leaves the upload button disabled and ends the activity when OK is
     * pressed; a failure to build or show the dialog is ignored, so the activity then stays open.
     */
    private void showAlertAndFinish(String title, String text) {
        try {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    this);

            // set dialog message
            alertDialogBuilder
                    .setMessage(text)
                    .setTitle(title)
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            finish();
                        }
                    });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Same rotation as the helper inside UploadFileToServerAsString, which shadows this one within
     * that class.
     */
    private Bitmap rotateImage(final Bitmap bitmap, float degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);

        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
    }
}
