/*
 * Tests the photo upload screen. A JPEG is written into the media folder, and its path and an
 * order number are passed as extras. The upload button then sends the photo to the stub server as
 * a PICTURE message, with the order as JOB and the image as Base64 in DATA. The tests check the
 * message, the deletion of the photo, the orientation of the sent image, and the error alert when
 * no path is given.
 */
package de.fennorel.caremanorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Looper;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import de.fennorel.caremanorder.utility.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FotoUploadActivityTest extends ServerTest {

    /** The photo goes out as PICTURE for the order; after "ok" the captured photos are deleted and OK closes the screen. */
    @Test
    public void uploadsPhotoForOrderAndDeletesIt() throws Exception {
        // A 16 by 16 bitmap compressed as JPEG at quality 90 gives a small, valid photo file.
        File photo = new File(StorageUtil.getMediaFolder(), "IMG_1.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = new Intent(TestSupport.context(), FotoUploadActivity.class)
                .putExtra("filePath", photo.getPath()).putExtra("ordernumber", "4711-1");
        FotoUploadActivity activity = Robolectric.buildActivity(FotoUploadActivity.class, intent).setup().get();

        activity.findViewById(R.id.fotoupload_btn_upload).performClick();

        String sent = TestSupport.awaitMessage(server, "STATUS=PICTURE");
        assertTrue(sent, sent.contains("JOB=4711-1;DATA=/9j/"));
        // The photo is deleted only after the upload is answered, so its absence is polled; by
        // then the success dialog is the latest one.
        TestSupport.await(() -> !photo.exists());
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Foto erfolgreich hochgeladen", shadowOf(done).getMessage().toString());
        // Pressing OK on the success dialog and idling the looper must finish the screen.
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** A photo whose EXIF data says it is turned by 90 degrees goes out upright. */
    @Test
    public void rotatedPhotoIsUploadedUpright() throws Exception {
        File photo = new File(StorageUtil.getMediaFolder(), "IMG_2.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The file is 16 wide and 8 high; the EXIF orientation ROTATE_90 then marks it as
            // turned by a quarter.
            Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        upload(new Intent().putExtra("filePath", photo.getPath()).putExtra("ordernumber", "4711-1"));

        // Everything after ;DATA= is the Base64 image. Decoded, it must be 8 wide and 16 high, so
        // the upload swapped the sides of the stored 16 by 8 pixels.
        byte[] jpeg = Base64.decode(TestSupport.awaitMessage(server, "STATUS=PICTURE").split(";DATA=")[1], Base64.DEFAULT);
        Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(8, sent.getWidth());
        assertEquals(16, sent.getHeight());
    }

    /** Without a photo the upload ends in the error alert. */
    @Test
    public void uploadWithoutPhotoShowsError() throws Exception {
        // No filePath extra is set, so there is no photo to read.
        upload(new Intent().putExtra("ordernumber", "4711-1"));
        TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Fehler beim hochladen. Bitte erneut versuchen", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Points the intent at the upload activity, builds it through setup and clicks upload without
     * returning the activity.
     */
    private static void upload(Intent intent) {
        intent.setClass(TestSupport.context(), FotoUploadActivity.class);
        Robolectric.buildActivity(FotoUploadActivity.class, intent).setup().get().findViewById(R.id.fotoupload_btn_upload).performClick();
    }
}
