package com.brareno.android.tournament;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.ui.fragments.PostNewContentFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Comparator;

/**
 * Posting new content from the pager's post page: a text post, a photo and a video picked from the
 * device, each sent to the tournament and then listed; the post button and a failed upload.
 */
public class PostNewContentTest extends AppTest {

    @Test
    public void textPostPhotoAndVideoAreSentAndListed() throws Exception {
        MainMenuActivity activity = startApp();

        post(activity, R.id.add_post, "Go Loons!", "Grandpa Joe");
        // The form closes only once the upload has finished.
        assertTrue(shown(activity) == null);
        assertEquals("Your post was uploaded.", notification(activity));
        // Posts are made while the first tournament, id 101, is current.
        JsonObject post = lastItem(backend.data().getAsJsonArray("posts"));
        assertEquals("101", post.get("tournament_id").getAsString());
        assertEquals("Go Loons!", post.get("content").getAsString());
        assertEquals("Grandpa Joe", post.get("user_name").getAsString());

        post(activity, R.id.add_photo, "Big save", "Grandpa Joe");
        assertEquals("Your photo was uploaded.", notification(activity));
        JsonObject photo = lastItem(backend.data().getAsJsonArray("photos"));
        assertEquals("Big save", photo.get("description").getAsString());
        assertEquals(601, photo.get("gallery_id").getAsInt());

        post(activity, R.id.add_video, "Winning goal", "Grandpa Joe");
        assertEquals("Your video was uploaded.", notification(activity));
        assertEquals("Winning goal", lastItem(backend.data().getAsJsonArray("videos")).get("description").getAsString());
        // The server's answers stay out of shared storage and out of the log.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "temp.html").exists());
        // (?s) lets .* cross line breaks, so a caption anywhere in a multi-line log message still
        // fails the check.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> String.valueOf(log.msg).matches("(?s).*(Big save|Winning goal).*")));

        tapMainMenu(activity, R.string.main_menu_posts);
        assertShows(rows(loadedList(shown(activity))), "Grandpa Joe | Go Loons!");
    }

    @Test
    public void aSignedInUserPostsUnderTheirOwnName() throws Exception {
        MainMenuActivity activity = startApp();
        signInAndGoHome(activity, "fan", "fan123");
        openForm(activity, R.id.add_photo);
        EditText name = (EditText) shown(activity).getView().findViewById(R.id.et_post_name);
        // A signed-in user's name comes from the account and cannot be edited; send is given null
        // so the field is left alone.
        assertEquals("Fiona Price", name.getText().toString());
        assertFalse(name.isEnabled());

        send(activity, "From the stands", null);
        assertEquals("Your photo was uploaded.", notification(activity));
        assertEquals("Fiona Price", lastItem(backend.data().getAsJsonArray("photos")).get("user_name").getAsString());
    }

    @Test
    public void aPhotoUploadsWithoutSharedStorage() throws Exception {
        MainMenuActivity activity = startApp();
        // The shared storage is gone (unmounted).
        File shared = Environment.getExternalStorageDirectory();
        // Children come before their parents in reverse walk order, so each directory is already
        // empty when it is deleted.
        Files.walk(shared.toPath()).sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        assertFalse(shared.exists());
        post(activity, R.id.add_photo, "Big save", "Grandpa Joe");
        assertEquals("Your photo was uploaded.", notification(activity));
    }

    @Test
    public void aPhotoTakenWithTheCameraIsSent() throws Exception {
        MainMenuActivity activity = startApp();
        tapTab(activity, 2).getView().findViewById(R.id.add_photo).performClick();
        idleMainLooper();
        // Item 1 of the photo source dialog opens the camera; openForm takes item 0 to pick a file
        // instead.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera result carries no data, so the app reads the photo from this fixed path; the
        // test writes the bytes there before answering.
        File photo = new File(Consts.PHOTO_FILE_PATH);
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[] {5, 6, 7, 8});
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        idleMainLooper();
        send(activity, "Snapshot", "Grandpa Joe");
        assertEquals("Your photo was uploaded.", notification(activity));
    }

    @Test
    public void postNeedsTextAndAFailedUploadShowsTheError() throws Exception {
        // Built through a controller so the activity can later be taken through pause, stop and
        // restart.
        ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class, launch(0)).setup();
        MainMenuActivity activity = controller.get();
        openForm(activity, R.id.add_post);
        PostNewContentFragment form = (PostNewContentFragment) shown(activity);
        TextView button = (TextView) form.getView().findViewById(R.id.btn_post);
        // The post button is enabled only while the caption holds text, and it turns off again
        // when the text is cleared.
        assertFalse(button.isEnabled());
        ((EditText) form.getView().findViewById(R.id.et_caption)).setText("Hello");
        assertTrue(button.isEnabled());
        ((EditText) form.getView().findViewById(R.id.et_caption)).setText("");
        assertFalse(button.isEnabled());

        // With the server stopped, the upload fails.
        backend.stop();
        ((EditText) form.getView().findViewById(R.id.et_caption)).setText("Hello");
        button.performClick();
        runUntil(() -> "The upload failed.".equals(notification(activity)));
        // The form stays with what was typed.
        assertSame(form, shown(activity));
        assertEquals("Hello", ((EditText) form.getView().findViewById(R.id.et_caption)).getText().toString());

        // Leaving the app and coming back does not show the old error again.
        runUntil(() -> notification(activity) == null);
        // The notice has already cleared here, so any notice after this round trip would be the
        // old error shown again.
        controller.pause().stop().restart().start().resume();
        idleMainLooper();
        assertNull(notification(activity));
    }

    @Test
    public void aRejectedUploadShowsTheError() throws Exception {
        MainMenuActivity activity = startApp();
        signInAndGoHome(activity, "fan", "fan123");
        // The server restarts after the sign-in, and the upload made afterwards is refused without
        // a photo being stored.
        restartBackend();
        openForm(activity, R.id.add_photo);
        ((EditText) shown(activity).getView().findViewById(R.id.et_caption)).setText("From the stands");
        shown(activity).getView().findViewById(R.id.btn_post).performClick();
        runUntil(() -> "The upload failed.".equals(notification(activity)));
        assertTrue(shown(activity) instanceof PostNewContentFragment);
        assertEquals(7, backend.data().getAsJsonArray("photos").size());
    }

    /** Opens the form for the post page's button: for a photo or a video, a file is picked. */
    private static void openForm(MainMenuActivity activity, int button) throws Exception {
        tapTab(activity, 2).getView().findViewById(button).performClick();
        idleMainLooper();
        // Only the photo button first asks for a source; item 0 picks an existing file.
        if (button == R.id.add_photo) {
            AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
            shadowOf(choice).clickOnItem(0);
        }
        // Photos and videos both go through the system picker; a text post opens its form
        // directly.
        if (button != R.id.add_post) {
            ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            // The picker is pointed at the shared media store.
            assertTrue(pick.intent.getData().toString().startsWith("content://media/external/"));
            File file = new File(activity.getFilesDir(), "picked");
            FileOutputStream out = new FileOutputStream(file);
            out.write(new byte[] {1, 2, 3, 4});
            out.close();
            // The picked item comes back as a file URI in the app's own storage.
            shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(file)));
        }
        idleMainLooper();
    }

    private static void post(MainMenuActivity activity, int button, String text, String name) throws Exception {
        openForm(activity, button);
        send(activity, text, name);
    }

    /** Fills the shown form (the name only when given) and taps Post; returns when it has closed. */
    private static void send(MainMenuActivity activity, String text, String name) throws Exception {
        PostNewContentFragment form = (PostNewContentFragment) shown(activity);
        ((EditText) form.getView().findViewById(R.id.et_caption)).setText(text);
        if (name != null) {
            ((EditText) form.getView().findViewById(R.id.et_post_name)).setText(name);
        }
        form.getView().findViewById(R.id.btn_post).performClick();
        // The upload runs in the background, so this waits for the form to leave instead of
        // checking once.
        runUntil(() -> !(shown(activity) instanceof PostNewContentFragment));
    }
}
