package com.brareno.android.tournament;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.ListView;

import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.ui.ReportUserContentActivity;

import org.junit.Test;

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
        assertFalse(rows, rows.contains("Riverside Park"));
    }

    @Test
    public void streamShowsActivityAndSharesAndReportsAnItem() throws Exception {
        MainMenuActivity activity = startApp();
        ListView list = loadedList(tapTab(activity, 1));

        String rows = String.join("\n", rows(list));
        assertShows(rows, "Skills competition starts at 4 on Rink B.", "Opening faceoff",
                "Shootout winner", "Game Update", "Lakeside Loons | 4 | Northside Nordiques | 2", "Events", "Awards Ceremony");
        assertFalse(rows, rows.contains("Riverside"));

        // The post's menu: share it, then report it.
        pickFromRowMenu(list, "Skills competition", R.id.menu_share);
        Intent chooser = nextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Skills competition starts at 4 on Rink B.", share.getStringExtra(Intent.EXTRA_TEXT));

        pickFromRowMenu(list, "Skills competition", R.id.menu_report);
        Intent report = nextStartedActivity();
        assertEquals(ReportUserContentActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(683, report.getIntExtra(ReportUserContentActivity.USER_GENERATED_CONTENT_ID, 0));
        assertEquals("Post", report.getStringExtra(ReportUserContentActivity.USER_GENERATED_CONTENT_TYPE));
    }
}
