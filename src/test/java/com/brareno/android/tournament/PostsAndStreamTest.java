/*
 * Checks the posts page reached from the main menu and the stream page, which is tab 1 of the
 * pager, against the first tournament's data. A post's row menu is driven through pickFromRowMenu.
 * Share and report each start an activity, which the test reads back with nextStartedActivity. The
 * last test builds StreamAdapter directly from items parsed by the app's Gson, covering game rows
 * in several states and a video row, and draws each into a reused row view.
 */
package com.brareno.android.tournament;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.brareno.android.tournament.adapters.list.StreamAdapter;
import com.brareno.android.tournament.gson.BaseStreamItem;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.ui.ReportUserContentActivity;

import org.junit.Test;

import java.util.Arrays;

/**
 * The tournament's posts from the main menu, and the stream page: the tournament's activity of
 * every kind, and an item shared and reported from its menu.
 */
public class PostsAndStreamTest extends AppTest {

    @Test
    public void postsListsTheTournamentsPosts() throws Exception {
        MainMenuActivity activity = startApp();
        tapMainMenu(activity, R.string.main_menu_posts);

        String rows = String.join("\n", rows(loadedList(shown(activity))));
        assertShows(rows, "Erin Miller | Welcome to Lakeside! Doors open at 7:30.",
                "Hockey Mom | Great game Loons, 4-2 over the Nordiques!", "Skills competition starts at 4 on Rink B.");
        // Posts belong to the selected tournament only, so a post from the second tournament must
        // not appear.
        assertFalse(rows, rows.contains("Riverside Park"));
    }

    @Test
    public void streamShowsActivityAndSharesAndReportsAnItem() throws Exception {
        MainMenuActivity activity = startApp();
        ListView list = loadedList(tapTab(activity, 1));

        String rows = String.join("\n", rows(list));
        // The stream mixes posts, games, game updates and events in one list.
        assertShows(rows, "Skills competition starts at 4 on Rink B.", "Opening faceoff",
                "Shootout winner", "Game Update", "Lakeside Loons | 4 | Northside Nordiques | 2", "Events", "Awards Ceremony");
        assertFalse(rows, rows.contains("Riverside"));

        // The post's menu: share it, then report it.
        pickFromRowMenu(list, "Skills competition", R.id.menu_share);
        // Sharing starts a chooser, and the actual share intent is carried in the chooser's
        // EXTRA_INTENT.
        Intent chooser = nextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Skills competition starts at 4 on Rink B.", share.getStringExtra(Intent.EXTRA_TEXT));

        pickFromRowMenu(list, "Skills competition", R.id.menu_report);
        Intent report = nextStartedActivity();
        assertEquals(ReportUserContentActivity.class.getName(), report.getComponent().getClassName());
        // The report intent carries the post's id and its type. The 0 is only getIntExtra's
        // fallback if the id were missing.
        assertEquals(683, report.getIntExtra(ReportUserContentActivity.USER_GENERATED_CONTENT_ID, 0));
        assertEquals("Post", report.getStringExtra(ReportUserContentActivity.USER_GENERATED_CONTENT_TYPE));
    }

    @Test
    public void streamRowsOfAScheduledGameATieAGameOfOneTeamAndAVideo() throws Exception {
        MainMenuActivity activity = startApp();
        // Every item starts with the same prefix and an empty user name, and two of the games
        // reuse the two-team list.
        String item = "{\"user_name\":\"\",\"timestamp\":\"2026-06-14T11:00:00-0500\",\"class_name\":";
        String teams = "\"teams\":[{\"team_id\":\"301\",\"name\":\"Lakeside Loons\"},{\"team_id\":\"302\",\"name\":\"Northside Nordiques\"}]";
        // class_name sets each item's kind: three Game items with ids 1 to 3, and one
        // UploadedVideo with id 4.
        BaseStreamItem[] items = TournamentApp.getGsonInstance().fromJson("["
                + item + "\"Game\",\"id\":1,\"status\":\"scheduled\",\"starts_at\":\"2026-06-14T15:00:00-0500\"," + teams + "},"
                + item + "\"Game\",\"id\":2,\"status\":\"completed\",\"scores\":{\"301\":2,\"302\":2}," + teams + "},"
                + item + "\"Game\",\"id\":3,\"status\":\"in_progress\",\"teams\":[{\"team_id\":\"305\",\"name\":\"Lakeside Lynx\"}]},"
                + item + "\"UploadedVideo\",\"id\":4,\"links\":[\"https://localhost:18443/images/video_4_thumb.png\","
                + "\"https://localhost:18443/videos/video_4_360.mp4\"]}]", BaseStreamItem[].class);
        ListView list = new ListView(activity);
        StreamAdapter adapter = new StreamAdapter(activity, Arrays.asList(items));

        // Each row drawn into the one before it, as a scrolling list reuses its rows.
        View row = adapter.getView(1, null, list);
        // Item 1 is a completed 2-2 game, so neither team shows the winning indicator, which is
        // GONE in the stream row.
        assertEquals(View.GONE, row.findViewById(R.id.team_1).findViewById(R.id.iv_winning_indicator).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.team_2).findViewById(R.id.iv_winning_indicator).getVisibility());
        // Item 0 is drawn into the tie's view; a scheduled game shows its start time and both
        // teams instead of scores.
        assertShows(text(adapter.getView(0, row, list)), "Jun 14 @ 3:00 PM | Lakeside Loons | Northside Nordiques");
        // Item 2 has only one team and still renders as a game update.
        assertShows(text(adapter.getView(2, row, list)), "Game Update", "Lakeside Lynx");

        // The video item lists a thumbnail first and the video second; the play button must open
        // the second entry.
        adapter.getView(3, row, list).findViewById(R.id.iv_videoplay).performClick();
        assertEquals("https://localhost:18443/videos/video_4_360.mp4", nextStartedActivity().getDataString());
    }
}
