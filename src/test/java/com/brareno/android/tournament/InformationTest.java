/*
 * Opens the main menu's information entry and checks that the page shown is the tournament
 * information fragment, with its web view having loaded the tournament's CMS page.
 */
package com.brareno.android.tournament;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.ui.fragments.TournamentInformationFragment;

import org.junit.Test;

/**
 * The tournament information page from the main menu: the tournament's web page of the stand-in.
 */
public class InformationTest extends AppTest {

    @Test
    public void informationRowShowsTheTournamentsWebPage() throws Exception {
        MainMenuActivity activity = startApp();
        tapMainMenu(activity, R.string.INFORMATION_TOOL_DISPLAY_NAME);

        Fragment page = shown(activity);
        assertTrue(page instanceof TournamentInformationFragment);
        // The web view is looked up inside the fragment's own view, so that view must already
        // exist; getView() returns null until it is created.
        WebView webView = (WebView) page.getView().findViewById(R.id.wv_page);
        assertEquals("https://localhost:18443/cms", shadowOf(webView).getLastLoadedUrl());
    }
}
