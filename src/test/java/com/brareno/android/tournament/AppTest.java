package com.brareno.android.tournament;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.brareno.android.tournament.content.BaseMenuItem;
import com.brareno.android.tournament.gson.AuthenticationItem;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.ui.SplashActivity;
import com.brareno.android.tournament.ui.fragments.MainMenuFragment;
import com.brareno.android.tournament.ui.fragments.SettingsFragment;
import com.brareno.android.tournament.webservices.Api;
import com.brareno.android.tournament.webservices.Callback;
import com.brareno.android.tournament.webservices.LoginManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import backend.BackendServer;

/**
 * Base of the tests that run the app against its own instance of the backend stand-in: the app is
 * launched as Android does, and the main looper and the app's background tasks run until a
 * condition holds. Below, the steps a user takes on the app's screens and what the screens then
 * show.
 */
@RunWith(AppRunner.class)
public abstract class AppTest {
    /**
     * A new backend per test, so each test begins from the data file with no sign-ins known.
     */
    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        // Every start serves the same fixed port, so only one backend may run at a time.
        backend = BackendServer.start(18443, BackendServer.sslContext("Conscrypt"));
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Each test makes a new application in the same class loader, whose onCreate appends the video
     * file's extension once more; a process makes one, so the path is set back for the next test.
     */
    @After
    public void resetVideoFilePath() {
        Consts.VIDEO_FILE_PATH = Consts.APP_DIR + RuntimeEnvironment.getApplication().getString(R.string.VIDEO_FILE_PATH);
    }

    /** Replaces the stand-in by a fresh one, which knows none of the sign-ins made before. */
    protected void restartBackend() throws Exception {
        restartBackend(null);
    }

    /**
     * Replaces the stand-in by a fresh one, which knows none of the sign-ins made before, started
     * from its data file changed by the given change (or unchanged when null).
     */
    protected void restartBackend(Consumer<JsonObject> change) throws Exception {
        // Stopped first so the new one can take the same port.
        backend.stop();
        String path = System.getProperty("backend.data");
        if (change != null) {
            // The data file named by the backend.data system property, parsed into JSON.
            JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)).getAsJsonObject();
            change.accept(data);
            // Deleted when the JVM exits; the property points at it only while the backend starts.
            File variant = File.createTempFile("data", ".json");
            variant.deleteOnExit();
            Files.write(variant.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
            System.setProperty("backend.data", variant.getPath());
        }
        try {
            startBackend();
        } finally {
            // Restored even if the start fails, so later restarts begin from the unchanged file.
            System.setProperty("backend.data", path);
        }
    }

    /** Runs the main looper (its clock too) and lets background tasks work until the condition holds. */
    public static void runUntil(Callable<Boolean> condition) throws Exception {
        // The wait fails after 20 seconds of real time.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            // Each round moves the looper clock 100 ms, so delayed posts fall due; for example, a
            // 500 ms delay runs after five rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Gives the background threads real time to work between rounds.
            Thread.sleep(10);
        }
    }

    /** Runs what is due on the main looper. */
    public static void idleMainLooper() {
        // Runs only work that is already due; the clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the splash screen from the launcher intent, as the launcher does. */
    public static SplashActivity startSplash() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup takes the activity through create, start and resume.
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    /**
     * Launches the app from the launcher intent, picks the tournament at the given place when the
     * chooser shows, and returns the intent of the activity the splash starts next.
     */
    public static Intent launch(int tournament) throws Exception {
        startSplash();
        runUntil(() -> {
            AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
            // The chooser is a list dialog; once an item is clicked, the loop ends when the next
            // activity starts.
            if (chooser != null && chooser.isShowing() && chooser.getListView() != null) {
                shadowOf(chooser).clickOnItem(tournament);
            }
            // peek leaves the intent in place for nextStartedActivity to take.
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        return nextStartedActivity();
    }

    /** Starts the activity of the intent and runs it until it has settled. */
    public static <T extends Activity> T start(Class<T> activityClass, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        idleMainLooper();
        return activity;
    }

    /** The app's start up to its main screen. */
    public static MainMenuActivity startApp() throws Exception {
        // 0 picks the first tournament in the chooser.
        return start(MainMenuActivity.class, launch(0));
    }

    /** Runs the app until it has started an activity, and returns the intent it started it with. */
    public static Intent nextStartedActivity() throws Exception {
        runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // Taken rather than peeked, so a later wait sees only the next activity.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The dialog showing last, or null when none shows. */
    public static AlertDialog shownDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    // The main screen.

    /** The page of the main screen's pager at the position (0 main menu, 1 stream, 2 post). */
    public static Fragment page(MainMenuActivity activity, int position) {
        // The tag FragmentPagerAdapter gives its pages, built from the view id and the position.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_sections + ":" + position);
    }

    /** Taps the main screen's tab at the position and returns its page. */
    public static Fragment tapTab(MainMenuActivity activity, int position) {
        ((ViewGroup) activity.findViewById(R.id.ll_section_tabs)).getChildAt(position).performClick();
        idleMainLooper();
        return page(activity, position);
    }

    public static ListView mainMenu(MainMenuActivity activity) {
        return ((MainMenuFragment) page(activity, 0)).getListView();
    }

    /** Taps the main menu row with the given label. */
    public static void tapMainMenu(MainMenuActivity activity, int label) {
        tapRow(mainMenu(activity), activity.getString(label));
    }

    /** The main menu's header, which shows the tournament and switches it when tapped. */
    public static TextView tournamentHeader(MainMenuActivity activity) {
        // Row 0 of the main menu is the header.
        return (TextView) row(mainMenu(activity), 0).findViewById(R.id.tv_switch_tournament);
    }

    /** Taps the tournament in the main menu's header and picks the tournament at the position. */
    public static void switchTournament(MainMenuActivity activity, int position) {
        tournamentHeader(activity).performClick();
        // Fails when no dialog is showing.
        shadowOf(shownDialog()).clickOnItem(position);
        idleMainLooper();
    }

    /** The navigation drawer's list: 0 home, 1 search, 2 my teams, 3 settings. */
    public static ListView drawer(MainMenuActivity activity) {
        return (ListView) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fl_sliding_menu).getView().findViewById(android.R.id.list);
    }

    /** The fragment on top of the main screen's stack, once the main looper has run. */
    public static Fragment shown(MainMenuActivity activity) {
        idleMainLooper();
        // Null while no fragment is stacked, which is the case when the main menu shows.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container);
    }

    /** Runs the app until a fragment of the class is on top of the main screen, and returns it. */
    public static <T extends Fragment> T shown(MainMenuActivity activity, Class<T> fragmentClass) throws Exception {
        // The view must exist too, since callers read it at once.
        runUntil(() -> fragmentClass.isInstance(shown(activity)) && shown(activity).getView() != null);
        return fragmentClass.cast(shown(activity));
    }

    /** The main screen's notification banner text, or null while it is hidden. */
    public static String notification(MainMenuActivity activity) {
        TextView view = (TextView) activity.findViewById(R.id.tv_notification);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    /** Whether the action bar offers the edit action, as the activity builds its menu. */
    public static boolean editActionShown(MainMenuActivity activity) {
        RoboMenu menu = new RoboMenu(activity);
        // Builds and prepares a fresh menu the way the action bar does.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu.findItem(R.id.action_edit).isVisible();
    }

    /** Opens the schedule from the main menu and returns its list once the first day has loaded. */
    public static ListView openSchedule(MainMenuActivity activity) throws Exception {
        tapMainMenu(activity, R.string.main_menu_schedule);
        return loadedList(shown(activity));
    }

    // Lists.

    public static View row(AdapterView<?> list, int position) {
        // A new row view from the adapter rather than the one on screen, so rows scrolled out of
        // view work too.
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the row at the position, as a touch on it does. */
    public static void tap(AdapterView<?> list, int position) {
        // performItemClick calls the list's listener as a tap does.
        list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
        idleMainLooper();
    }

    /** Taps the first row of the list whose text (or menu item name) contains the given text. */
    public static void tapRow(AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Main menu items are matched by name.
            String shown = item instanceof BaseMenuItem ? ((BaseMenuItem) item).name : text(row(list, i));
            if (shown != null && shown.contains(text)) {
                tap(list, i);
                return;
            }
        }
        // The message lists every row, to show what was there.
        throw new AssertionError("no row " + text + " in " + rows(list));
    }

    /** Taps the menu button of the first row showing the text and picks the menu's item. */
    public static void pickFromRowMenu(ListView list, String text, int item) {
        int position = 0;
        while (!text(row(list, position)).contains(text)) {
            position++;
        }
        row(list, position).findViewById(R.id.iv_menu_more).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The menu's listener is called directly with the item.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    /** Runs the app until the list has rows (the service's answer has come), and returns it. */
    public static <T extends AdapterView<?>> T loaded(View root, int id) throws Exception {
        @SuppressWarnings("unchecked")
        T list = (T) root.findViewById(id);
        // An answer with no rows never satisfies this condition, and the wait then times out.
        runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** The list of a fragment, once it has rows. */
    public static ListView loadedList(Fragment fragment) throws Exception {
        // android.R.id.list is the list of a ListFragment.
        return loaded(fragment.getView(), android.R.id.list);
    }

    /** Runs the app until the list holds the given number of rows. */
    public static void awaitRows(AdapterView<?> list, int count) throws Exception {
        runUntil(() -> list.getAdapter().getCount() == count);
    }

    /** Types the text into the search field of the fragment shown and runs until the list holds that many rows. */
    public static void filter(MainMenuActivity activity, AdapterView<?> list, String text, int rows) throws Exception {
        ((EditText) shown(activity).getView().findViewById(R.id.clearable_edit)).setText(text);
        awaitRows(list, rows);
    }

    /** The texts of each row, as the list shows them. */
    public static List<String> rows(AdapterView<?> list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(text(row(list, i)));
        }
        return rows;
    }

    /** The title of each row; rows that cannot be tapped (the main menu's header) are left out. */
    public static List<String> rowTitles(ListView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Disabled rows, such as the header, are skipped.
            if (list.getAdapter().isEnabled(i)) {
                titles.add(((TextView) row(list, i).findViewById(R.id.row_title)).getText().toString());
            }
        }
        return titles;
    }

    // Texts.

    /** The texts of the visible text views in the view, trimmed and joined by " | ". */
    public static String text(View view) {
        return String.join(" | ", visibleTexts(view));
    }

    /** The texts of the visible text views in the view and below it, trimmed; empty ones left out. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<String>();
        // A view that is not VISIBLE hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Texts that are only whitespace are left out.
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Asserts that the shown text holds each expected text. */
    public static void assertShows(String shown, String... expected) {
        for (String text : expected) {
            assertTrue("'" + text + "' not in:\n" + shown, shown.contains(text));
        }
    }

    /** Asserts that one of the rows holds each expected text. */
    public static void assertShows(List<String> rows, String... expected) {
        // Joined by newlines, so each expected text is searched across all rows at once.
        assertShows(String.join("\n", rows), expected);
    }

    // Signing in.

    /** Opens the settings from the drawer and returns them. */
    public static Fragment openSettings(MainMenuActivity activity) {
        // Row 3 of the drawer is settings.
        tap(drawer(activity), 3);
        return shown(activity);
    }

    public static Button signInOutButton(Fragment fragment) {
        return (Button) fragment.getView().findViewById(R.id.btn_sign_in_out);
    }

    /** Fills the sign-in form shown with the user name and password and sends it. */
    public static void submitSignIn(MainMenuActivity activity, String user, String password) {
        Fragment form = shown(activity);
        ((EditText) form.getView().findViewById(R.id.et_username)).setText(user);
        ((EditText) form.getView().findViewById(R.id.et_password)).setText(password);
        signInOutButton(form).performClick();
        idleMainLooper();
    }

    /** Signs in from the drawer's settings, as the user does, and returns when settings shows again. */
    public static void signIn(MainMenuActivity activity, String user, String password) throws Exception {
        signInOutButton(openSettings(activity)).performClick();
        submitSignIn(activity, user, password);
        // Waits for both: settings shown again and the session held.
        runUntil(() -> shown(activity) instanceof SettingsFragment && Api.getInstance().isAuthenticated());
    }

    /** Signs in from the drawer's settings, then goes back to the main menu with the drawer's home row. */
    public static void signInAndGoHome(MainMenuActivity activity, String user, String password) throws Exception {
        signIn(activity, user, password);
        tap(drawer(activity), 0);
        // Null means nothing is stacked over the main menu.
        runUntil(() -> shown(activity) == null);
    }

    /** Signs in through LoginManager, as the sign-in screen does, and runs until the user's profile has come. */
    public static void signInThroughLoginManager(String user, String password) throws Exception {
        LoginManager.getInstance().performLogin(user, password, new Callback<AuthenticationItem>() {
            // Success needs no action here; the wait below sees the profile.
            @Override
            public void onServiceSuccess(AuthenticationItem... response) {
            }

            @Override
            public void onServiceError(String errorMessage) {
                // Any sign-in error fails the test.
                throw new AssertionError(errorMessage);
            }
        });
        // A user id other than 0 means the profile has arrived.
        runUntil(() -> Api.getInstance().getUserId() != 0);
    }

    // The stand-in's data.

    /** The first item of the array whose field has the value. */
    public static JsonObject findItem(JsonArray items, String field, String value) {
        for (JsonElement item : items) {
            // Compared as strings, so numbers stored in JSON match their text too.
            if (value.equals(item.getAsJsonObject().get(field).getAsString())) {
                return item.getAsJsonObject();
            }
        }
        throw new AssertionError("no item with " + field + " " + value);
    }

    public static JsonObject lastItem(JsonArray items) {
        // The last item is the one appended most recently.
        return items.get(items.size() - 1).getAsJsonObject();
    }
}
