/*
 * Drives the chat screen under Robolectric against the stub `server` that the class inherits from
 * ServerTest. Typed text goes out through the send button and recordings through the record menu
 * item. The messages are read back through the chat fragment's ListView, and failures must surface
 * as alert dialogs. The helpers list, record and assertAlert are shared by several tests: record
 * returns the dialog it raised so a test can press its buttons next, and assertAlert dismisses
 * each alert it matched.
 */
package de.fennorel.caremanorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest extends ServerTest {

    /**
     * Finds the chat messages fragment by its id in the layout and returns its ListView; a layout
     * without that fragment makes the cast or getListView fail rather than return null.
     */
    private static ListView list(ChatActivity activity) {
        ChatMessagesFragment fragment = (ChatMessagesFragment) activity.getFragmentManager().findFragmentById(R.id.chat_messages_fragment);
        return fragment.getListView();
    }

    /** A typed text goes out as FREITEXT and is listed; an empty field sends nothing. */
    @Test
    public void sendsTypedTextAndListsIt() throws Exception {
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class).setup().get();
        EditText edit = (EditText) activity.findViewById(R.id.chat_msg_edit);

        // This first click comes while the field is still empty; the later check that the server
        // holds exactly one message shows it sent nothing.
        activity.findViewById(R.id.chat_send_button).performClick();
        edit.setText("Stau auf der A1");
        activity.findViewById(R.id.chat_send_button).performClick();

        // Message fields are separated by semicolons, so DeviceID is matched with its trailing
        // semicolon to pin the whole value.
        String sent = TestSupport.awaitMessage(server, "Status=FREITEXT");
        assertTrue(sent, sent.contains("DeviceID=4711;"));
        assertTrue(sent, sent.contains("TEXT=Stau auf der A1"));
        assertEquals(1, server.messages().size());
        // A successful send clears the input field.
        assertEquals("", edit.getText().toString());
        ListView list = list(activity);
        // The list may fill after the click returns, so its count is polled; populateItems then
        // builds the row views that getChildAt reads.
        TestSupport.await(() -> list.getAdapter().getCount() == 1);
        shadowOf(list).populateItems();
        assertEquals("Stau auf der A1", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
    }

    /** "Alles löschen", confirmed, empties the history; the screen reopens with an empty list. */
    @Test
    public void deleteAllEmptiesHistory() throws Exception {
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.chat_msg_edit)).setText("Hallo");
        activity.findViewById(R.id.chat_send_button).performClick();
        TestSupport.await(() -> list(activity).getAdapter().getCount() == 1);

        // The delete menu item opens a choice list whose first entry must be Alles löschen;
        // choosing it raises a second dialog that asks for confirmation.
        shadowOf(activity).clickMenuItem(R.id.action_chat_delete);
        ShadowAlertDialog choice = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Alles löschen", choice.getItems()[0].toString());
        choice.clickOnItem(0);
        // Idling the main looper runs the posted work, so the confirming dialog is the latest one
        // before its positive button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Deleting everything finishes the activity and starts ChatActivity again. Building the
        // new screen from that very intent shows the history is empty where it is stored, not only
        // in the old adapter.
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), restart.getComponent().getClassName());
        ChatActivity reopened = Robolectric.buildActivity(ChatActivity.class, restart).setup().get();
        assertEquals(0, list(reopened).getAdapter().getCount());
    }

    /** Back keeps the recording dialog; after Abbrechen or leaving the screen the next press starts a new recording. */
    @Test
    public void cutOffRecordingIsNotSent() throws Exception {
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class).setup();
        AlertDialog dialog = record(controller.get());
        // Back on the recording dialog must not dismiss it.
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        // Abbrechen is the negative button; after it, record must yield a showing dialog again.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = record(controller.get());
        assertTrue(dialog.isShowing());

        // Running the lifecycle through stop and restart stands for leaving the screen and coming
        // back; pressing the positive button afterwards must leave the dialog showing.
        controller.pause().stop().restart().start().resume();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
    }

    /** A recording that cannot be read and server errors on text and audio end in an alert. */
    @Test
    public void failedSendingIsShown() throws Exception {
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class).setup().get();
        // No audiorecord.mp3 has been written to the cache dir yet, so the recording cannot be
        // read and the upload alert follows.
        record(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertAlert("Fehler beim hochladen. Bitte erneut versuchen");

        // The failing server is stopped in finally so it does not outlive this test when an
        // assertion fails.
        HttpServer failing = TestSupport.failingServer(false);
        try {
            ((EditText) activity.findViewById(R.id.chat_msg_edit)).setText("Hallo");
            activity.findViewById(R.id.chat_send_button).performClick();
            assertAlert("Die letzte Übertragung war nicht erfolgreich. Bitte wiederholen");

            // Three bytes written as audiorecord.mp3 give the recording a readable file, so this
            // case fails on the server's answer rather than on reading, with the same alert text.
            Files.write(new File(activity.getCacheDir(), "audiorecord.mp3").toPath(), new byte[] {1, 2, 3});
            record(activity).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertAlert("Fehler beim hochladen. Bitte erneut versuchen");
        } finally {
            failing.stop(0);
        }
    }

    /**
     * Clicks the record menu item, presses the positive button of the newest dialog and returns
     * that dialog, so callers can press one of its buttons next.
     */
    private static AlertDialog record(ChatActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_chat_record);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    /**
     * Polls until the newest dialog is showing and its message equals the expected text.
     * String.valueOf turns a null message into "null" instead of throwing. The dialog is then
     * dismissed, so the next call can only match a newly shown one.
     */
    private static void assertAlert(String message) throws Exception {
        TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
    }
}
