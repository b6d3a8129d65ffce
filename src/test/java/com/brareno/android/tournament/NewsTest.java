/*
 * Checks the news list and the article screen against the backend's news, then checks NewsAdapter
 * on its own with items parsed by the app's Gson instance. A date is shown as month, day and time
 * of day. A date that cannot be read is simply left out, without breaking the row or the article.
 */
package com.brareno.android.tournament;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.brareno.android.tournament.adapters.list.NewsAdapter;
import com.brareno.android.tournament.gson.NewsItem;
import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.ui.fragments.NewsFragment;
import com.brareno.android.tournament.ui.fragments.NewsItemDetailsFragment;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/**
 * The news page's articles, newest first, and an article.
 */
public class NewsTest extends AppTest {

    @Test
    public void newsAndArticle() throws Exception {
        MainMenuActivity activity = startApp();
        tapMainMenu(activity, R.string.main_menu_news);
        // Rows run newest first. Each shows a title and a formatted date, with times converted
        // from the backend's offset into the device's zone.
        ListView list = loadedList(shown(activity, NewsFragment.class));
        // The device's time zone is UTC.
        assertEquals(List.of("Loons sweep pool play | June 13 at 5:30 PM",
                "Lakeside Summer Classic schedule released | June 1 at 3:00 PM",
                "Riverside Soccer Cup opens registration | May 20 at 2:00 PM"), rows(list));

        // Position 1 is the middle article of the three.
        tap(list, 1);
        assertEquals("NEWS | Lakeside Summer Classic schedule released | June 1 at 3:00 PM | The full"
                + " schedule of the Lakeside Summer Classic is now online. Check your team's games in the app.",
                text(shown(activity, NewsItemDetailsFragment.class).getView()));
    }

    @Test
    public void anArticleWhoseDateCannotBeReadStillShowsItsText() throws Exception {
        // The replacement date includes milliseconds, so the article is expected to open with no
        // date line but with its title and text intact.
        restartBackend(data -> findItem(data.getAsJsonArray("news"), "id", "1201")
                .addProperty("news_date", "2026-06-01T10:00:00.000-0500"));
        MainMenuActivity activity = startApp();
        tapMainMenu(activity, R.string.main_menu_news);
        tapRow(loadedList(shown(activity, NewsFragment.class)), "schedule released");
        assertEquals("NEWS | Lakeside Summer Classic schedule released | The full schedule of the Lakeside Summer"
                + " Classic is now online. Check your team's games in the app.",
                text(shown(activity, NewsItemDetailsFragment.class).getView()));
    }

    @Test
    public void aRowReusedForADateItCannotReadShowsNoDate() throws Exception {
        MainMenuActivity activity = startApp();
        // The first item's date is readable, while the second's is plain words that cannot be
        // parsed as a date.
        NewsItem[] news = TournamentApp.getGsonInstance().fromJson("[{\"title\":\"Draw\",\"news_date\":"
                + "\"2026-06-01T10:00:00-0500\"},{\"title\":\"Awards\",\"news_date\":\"June 14\"}]", NewsItem[].class);
        NewsAdapter adapter = new NewsAdapter(activity, R.layout.list_item_news, Arrays.asList(news));
        ListView list = new ListView(activity);
        assertEquals("Draw | June 1 at 3:00 PM", text(adapter.getView(0, null, list)));
        // Row 0's view is passed as convertView, so the reused row must clear the old date rather
        // than keep it.
        assertEquals("Awards", text(adapter.getView(1, adapter.getView(0, null, list), list)));
    }
}
