/*
 * Checks the report screen reached through openReport, which goes from a post's menu in the posts
 * list to the started ReportUserContentActivity. Sending a reason finishes the screen and adds an
 * entry to the backend's content_reports, which lastItem reads. The reason field counts characters
 * against 255, enables the send button only when not empty, and cuts input at that length.
 */
package com.brareno.android.tournament;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import com.brareno.android.tournament.ui.MainMenuActivity;
import com.brareno.android.tournament.ui.ReportUserContentActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Reporting user content: the report screen opened from a post's menu, a reason written and sent
 * as a content report; the reason's rules (not empty, at most 255 characters) and a refused send.
 */
public class ReportTest extends AppTest {

    @Test
    public void aPostIsReportedWithAReason() throws Exception {
        ReportUserContentActivity report = openReport(startApp());
        ((EditText) report.findViewById(R.id.et_report_content)).setText("Rude words");
        report.findViewById(R.id.btn_report).performClick();
        // The send completes asynchronously, and the activity finishing marks that it is done.
        runUntil(report::isFinishing);

        assertEquals("Thank you, your report was sent.", ShadowToast.getTextOfLatestToast());
        JsonObject sent = lastItem(backend.data().getAsJsonArray("content_reports"));
        assertEquals("Rude words", sent.get("flag_reason").getAsString());
        // The sent report carries the post id and type from the intent the post menu fired.
        assertEquals(683, sent.get("content_id").getAsInt());
        assertEquals("Post", sent.get("content_type").getAsString());
    }

    @Test
    public void reasonMustBeWrittenAndIsCountedAndCutAt255() throws Exception {
        ReportUserContentActivity report = openReport(startApp());
        EditText reason = (EditText) report.findViewById(R.id.et_report_content);
        TextView count = (TextView) report.findViewById(R.id.tv_character_count);
        TextView button = (TextView) report.findViewById(R.id.btn_report);
        assertEquals("0/255", count.getText().toString());
        assertFalse(button.isEnabled());

        reason.setText("Spam");
        assertEquals("4/255", count.getText().toString());
        assertTrue(button.isEnabled());
        reason.setText("");
        assertFalse(button.isEnabled());

        StringBuilder longText = new StringBuilder();
        // Appends ten characters at a time until there are 300, well past the 255 limit.
        while (longText.length() < 300) {
            longText.append("abcdefghij");
        }
        reason.setText(longText);
        // The text is cut to 255 characters, and the count turns red at the limit.
        assertEquals(255, reason.getText().length());
        assertEquals("255/255", count.getText().toString());
        assertEquals(Color.RED, count.getCurrentTextColor());
    }

    @Test
    public void aRefusedSendShowsTheErrorAndAllowsAnotherTry() throws Exception {
        MainMenuActivity activity = startApp();
        signInAndGoHome(activity, "fan", "fan123");
        ReportUserContentActivity report = openReport(activity);
        ((EditText) report.findViewById(R.id.et_report_content)).setText("Rude words");
        // The backend is restarted after sign-in and before the send, and the send is then
        // expected to be refused.
        restartBackend();
        report.findViewById(R.id.btn_report).performClick();
        // The button is disabled while the send runs, then re-enabled after the error toast, and
        // the screen stays open.
        assertFalse(report.findViewById(R.id.btn_report).isEnabled());
        runUntil(() -> "The report could not be sent.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(report.findViewById(R.id.btn_report).isEnabled());
        assertFalse(report.isFinishing());
    }

    /** Opens the report screen from the menu of the posts list's post 683. */
    private static ReportUserContentActivity openReport(MainMenuActivity activity) throws Exception {
        tapMainMenu(activity, R.string.main_menu_posts);
        pickFromRowMenu(loadedList(shown(activity)), "Skills competition", R.id.menu_report);
        // The report screen is started from the intent the menu fired, not from the posts page.
        return start(ReportUserContentActivity.class, nextStartedActivity());
    }
}
