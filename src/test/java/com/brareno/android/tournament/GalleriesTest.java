package com.brareno.android.tournament;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.brareno.android.tournament.adapters.pager.GalleryPagerAdapter;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.ui.PhotoViewPagerActivity;
import com.brareno.android.tournament.ui.fragments.GalleryFragment;
import com.brareno.android.tournament.ui.fragments.PhotoGalleryListFragment;
import com.brareno.android.tournament.ui.fragments.VideoGalleryFragment;
import com.brareno.android.tournament.utils.DumbImageGetterTask;
import com.brareno.android.tournament.webservices.UnexpectedStatusException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * Photo and video galleries: the tournament's galleries, a gallery's grid, the pager opened on the
 * tapped item, and sharing or playing it.
 */
public class GalleriesTest extends AppTest {
    /** The pager activity that openSecondItem started. */
    private static ActivityController<PhotoViewPagerActivity> pager;

    @Test
    public void photoGalleryPagerAndShare() throws Exception {
        MainMenuActivity activity = startApp();
        tapMainMenu(activity, R.string.main_menu_photos);
        ListView galleries = loadedList(shown(activity, PhotoGalleryListFragment.class));
        assertEquals(List.of("Opening Day", "Championship Sunday"), rows(galleries));

        tap(galleries, 1);
        // The grid shows the stand-in's image (160 x 120, decoded at half size) in place of the
        // placeholder.
        Fragment gallery = shown(activity, GalleryFragment.class);
        GridView grid = loaded(gallery.getView(), R.id.grid_view);
        // An 80-pixel width means the 160-pixel image was decoded at half size. The wait ends only
        // once that bitmap is in the first cell.
        runUntil(() -> grid.getChildCount() > 0
                && ((BitmapDrawable) ((ImageView) grid.getChildAt(0)).getDrawable()).getBitmap().getWidth() == 80);
        // The pager opens on the tapped photo (the newest come first).
        Fragment photo = openSecondItem(gallery, "Championship Sunday", "Semifinal save");
        // Share only after the page's loading indicator is no longer visible.
        runUntil(() -> photo.getView().findViewById(R.id.pb_loading).getVisibility() != View.VISIBLE);

        // The device's media store takes the shared copy of the photo.
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        // The shared stream is expected at this URI, and whatever is written to it is caught in
        // stored.
        Uri copy = Uri.parse("content://media/external/images/media/1");
        shadowOf(activity.getContentResolver()).registerOutputStream(copy, stored);
        photo.getView().findViewById(R.id.btn_share).performClick();
        Intent share = chooser("Share using");
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        assertEquals("Semifinal save", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(copy, share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(stored.size() > 0);

        // A media store that takes no copy: the text is shared alone.
        Robolectric.setupContentProvider(RefusingMediaStore.class, "media");
        photo.getView().findViewById(R.id.btn_share).performClick();
        share = chooser("Share using");
        assertEquals("Semifinal save", share.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        // Turning the screen keeps the shared copy, which the share target may still read.
        ContentResolver resolver = pager.get().getContentResolver();
        // Deletes made so far are counted, so only those that recreating the pager causes are
        // compared.
        int deletes = shadowOf(resolver).getDeleteStatements().size();
        // Recreating destroys and creates the activity again, as turning the screen does.
        pager.recreate();
        idleMainLooper();
        assertEquals(deletes, shadowOf(resolver).getDeleteStatements().size());
    }

    @Test
    public void videoGalleryPagerPlayAndShare() throws Exception {
        MainMenuActivity activity = startApp();
        // The tournament's only video gallery opens in place of the list.
        tapMainMenu(activity, R.string.main_menu_videos);
        Fragment gallery = shown(activity, VideoGalleryFragment.class);
        // One back-stack entry means the gallery was pushed directly, with no list of galleries
        // before it.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        Fragment video = openSecondItem(gallery, "Highlights", "Shootout winner");
        String link = "https://localhost:18443/videos/video_662_720.mp4";
        // The loaded cover shows at once when the page's view is made again.
        runUntil(() -> coverOf(video) != null);
        Bitmap cover = coverOf(video);
        // Detaching and attaching drop and rebuild the page's view but keep the fragment. The same
        // Bitmap object afterwards shows the cover was kept, not fetched again.
        video.getFragmentManager().beginTransaction().detach(video).commit();
        video.getFragmentManager().executePendingTransactions();
        video.getFragmentManager().beginTransaction().attach(video).commit();
        video.getFragmentManager().executePendingTransactions();
        assertSame(cover, coverOf(video));

        video.getView().findViewById(R.id.iv_play).performClick();
        Intent play = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(Uri.parse(link), play.getData());
        assertEquals("video/*", play.getType());

        video.getView().findViewById(R.id.btn_share).performClick();
        Intent share = chooser("Share video");
        assertEquals("text/plain", share.getType());
        // The shared text is the caption, a space, then the video's link.
        assertEquals("Shootout winner " + link, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void anImageDownloadThatBreaksOffOrIsRefusedGivesNoImageAndClosesItsConnection() throws Exception {
        // Port 0 lets the system choose a free port.
        try (ServerSocket server = new ServerSocket(0)) {
            String url = "http://localhost:" + server.getLocalPort() + "/photo.png";
            // The answer breaks off after 600 of its 1024 bytes.
            serveOnce(server, "200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\n" + "x".repeat(600), true);
            // A download cut short gives null, not a partial image.
            assertNull(DumbImageGetterTask.fetchFromWeb(url));
            // A refused image: the client closes the connection it holds.
            Future<Boolean> closed = serveOnce(server, "404 Not Found\r\nContent-Length: 9\r\n\r\nnot found", false);
            assertThrows(UnexpectedStatusException.class, () -> DumbImageGetterTask.fetchFromWeb(url));
            // get blocks until the server thread returns, which takes at most the five-second read
            // timeout.
            assertTrue(closed.get());
        }
    }

    /**
     * Answers one request on the server with the status line and the rest; then closes the
     * connection when cut, or else tells whether the client closes it within five seconds.
     */
    private static Future<Boolean> serveOnce(ServerSocket server, String answer, boolean cut) {
        FutureTask<Boolean> served = new FutureTask<Boolean>(() -> {
            try (Socket socket = server.accept()) {
                // Without a timeout, a client that never closed would block this thread and the
                // test for good.
                socket.setSoTimeout(5000);
                InputStream in = socket.getInputStream();
                // Reads the request up to its blank line. ends counts how many characters of CR LF
                // CR LF have matched in a row and drops to 0 on any other byte. A negative c means
                // the stream ended.
                for (int ends = 0, c = 0; ends < 4 && c >= 0; ) {
                    c = in.read();
                    ends = c == "\r\n\r\n".charAt(ends) ? ends + 1 : 0;
                }
                socket.getOutputStream().write(("HTTP/1.1 " + answer).getBytes(StandardCharsets.US_ASCII));
                // When cut, closing the socket on return breaks the answer off. Otherwise read
                // gives -1 only once the client has closed its end.
                return cut || in.read() == -1;
            } catch (SocketTimeoutException e) {
                // The timeout passed with the connection still open.
                return false;
            }
        });
        // The server needs its own thread because fetchFromWeb blocks the test thread while it
        // talks to it.
        new Thread(served).start();
        return served;
    }

    /** The cover the video's page shows, or null while it shows the placeholder. */
    private static Bitmap coverOf(Fragment video) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) video.getView().findViewById(R.id.iv_photo)).getDrawable()).getBitmap();
        // A width of 160 tells the loaded cover from the placeholder.
        return shown.getWidth() == 160 ? shown : null;
    }

    /** A media store that takes no images, as when the app may not write to it. */
    public static class RefusingMediaStore extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Checks the gallery's name and its two items, taps the second one, starts the pager the grid
     * asks for and returns the page it shows, which has to show the item's caption.
     */
    private static Fragment openSecondItem(Fragment gallery, String name, String caption) throws Exception {
        assertEquals(name, text(gallery.getView()));
        GridView grid = loaded(gallery.getView(), R.id.grid_view);
        assertEquals(2, grid.getAdapter().getCount());
        tap(grid, 1);
        // The field is named with its class because the local ViewPager below is also called
        // pager. It keeps the controller so a test can recreate the activity later.
        GalleriesTest.pager = Robolectric.buildActivity(PhotoViewPagerActivity.class, nextStartedActivity()).setup();
        idleMainLooper();
        ViewPager pager = (ViewPager) GalleriesTest.pager.get().findViewById(R.id.vp_photos);
        // The current item is the page the pager opened on, which should be the tapped item.
        Fragment page = ((GalleryPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        assertEquals(caption, text(page.getView()));
        return page;
    }

    /** The intent offered in the chooser with the title that was started last. */
    private static Intent chooser(String title) throws Exception {
        Intent chooser = nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(title, chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser carries the intent it offers in EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
