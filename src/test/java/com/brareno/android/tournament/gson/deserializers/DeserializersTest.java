/*
 * Checks that the app's shared Gson turns each tested service answer shape into the matching model
 * objects: scores keyed by team id, mixed stream items, flight stages and the write-permission
 * map. Each test parses a JSON literal and reads the result back through the models' getters. The
 * expectations therefore rest only on those getters and on the type strings pinned in Consts.
 */
package com.brareno.android.tournament.gson.deserializers;

import static org.junit.Assert.*;

import com.google.gson.Gson;
import com.brareno.android.tournament.AppRunner;
import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.TournamentApp;
import com.brareno.android.tournament.gson.BaseStreamItem;
import com.brareno.android.tournament.gson.CanWrite;
import com.brareno.android.tournament.gson.EventStreamItem;
import com.brareno.android.tournament.gson.FlightStagePool;
import com.brareno.android.tournament.gson.FlightStageSingleElimination;
import com.brareno.android.tournament.gson.FlightStages;
import com.brareno.android.tournament.gson.Game;
import com.brareno.android.tournament.gson.GameStreamItem;
import com.brareno.android.tournament.gson.PhotoStreamItem;
import com.brareno.android.tournament.gson.PostStreamItem;
import com.brareno.android.tournament.gson.TournamentSchedule;
import com.brareno.android.tournament.gson.VideoStreamItem;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The JSON shapes read by the four deserializers, parsed through TournamentApp's Gson the way
 * WebServiceRequest does it (an object body is wrapped in [ ] and read as an array).
 */
@RunWith(AppRunner.class)
public class DeserializersTest {

    /**
     * Every test uses the app-wide instance, so the deserializers registered on it are the ones
     * under test; no separate Gson is built here.
     */
    private Gson gson() {
        return TournamentApp.getGsonInstance();
    }

    @Test
    public void typeKeysEqualTheLiteralsTheCodeComparesWith() {
        // These asserts pin the strings that the JSON literals below use for type and class_name.
        // If a value in Consts changes, the test fails here first instead of showing up later only
        // as a wrong class.
        assertEquals("pool", Consts.FLIGHT_STAGE_POOL);
        assertEquals("single_elim", Consts.FLIGHT_STAGE_SINGLE_ELIMINATION);
        assertEquals("double_elim", Consts.FLIGHT_STAGE_DOUBLE_ELIMINATION);
        assertEquals("GalleryPhoto", Consts.STREAM_TYPE_GALLERY_PHOTO);
        assertEquals("Post", Consts.STREAM_TYPE_POST);
        assertEquals("UploadedVideo", Consts.STREAM_TYPE_VIDEO);
    }

    @Test
    public void scoresKeyedByTeamIdKeepOrderAndLoseQuotes() {
        // g1 lists t2 before t1, with a quoted "1" and a bare 3. The asserts show that the list
        // follows the order of the JSON text, not sorted ids. Both forms come back as the strings
        // "1" and "3".
        TournamentSchedule[] schedule = gson().fromJson("[{\"result\":["
                + "{\"id\":\"g1\",\"scores\":{\"t2\":\"1\",\"t1\":3}},"
                + "{\"id\":\"g2\",\"scores\":{}},{\"id\":\"g3\",\"scores\":[]}]}]", TournamentSchedule[].class);
        Game g1 = schedule[0].getResult().get(0);
        assertEquals(2, g1.getScores().getScores().size());
        assertEquals("t2", g1.getScores().getScores().get(0).getTeam_id());
        assertEquals("1", g1.getScores().getScores().get(0).getScore());
        assertEquals("3", g1.getScores().getScores().get(1).getScore());
        Game g2 = schedule[0].getResult().get(1);
        // An empty scores object still gives a list that exists and is empty, because size() and
        // addScore are called on it with no null check.
        assertEquals(0, g2.getScores().getScores().size());
        // addScore on the empty list appends, so t1 becomes entry 0.
        g2.getScores().addScore("t1", "");
        assertEquals("t1", g2.getScores().getScores().get(0).getTeam_id());
        // g3 sends scores as an empty array instead of an object. It must also give an empty list
        // rather than fail the whole parse.
        assertEquals(0, schedule[0].getResult().get(2).getScores().getScores().size());
    }

    @Test
    public void streamItemsBecomeTheirClasses() {
        BaseStreamItem[] items = gson().fromJson("["
                + "{\"id\":1,\"class_name\":\"Post\",\"user_name\":\"Ann\",\"timestamp\":\"2024-05-01T12:00:00-0500\",\"content\":\"Hi\"},"
                + "{\"id\":2,\"class_name\":\"GalleryPhoto\",\"description\":\"Kickoff\",\"thumbnails\":{\"medium\":\"m.jpg\"}},"
                + "{\"id\":3,\"class_name\":\"UploadedVideo\",\"description\":\"Goal\",\"links\":[\"a.mp4\",\"b.png\"]},"
                + "{\"id\":4,\"class_name\":\"Game\",\"status\":\"completed\",\"scores\":{\"t1\":2,\"t2\":0},"
                + "\"teams\":[{\"id\":\"t1\",\"team_id\":\"t1\",\"name\":\"Lions\"},{\"id\":\"t2\",\"team_id\":\"t2\",\"name\":\"Tigers\"}]},"
                + "{\"id\":5,\"class_name\":\"Event\",\"title\":\"Opening\",\"description\":\"<p>Hi</p>\",\"location\":\"Stadium\","
                + "\"timestamp\":\"2024-05-01T09:00:00-0500\"},"
                + "{\"id\":6,\"class_name\":\"Unknown\"}]", BaseStreamItem[].class);
        // All six entries survive, including the one with an unknown class_name, so no item is
        // dropped during deserialization.
        assertEquals(6, items.length);
        assertEquals("Hi", ((PostStreamItem) items[0]).getContent());
        assertEquals(1, items[0].getId());
        assertEquals("Ann", items[0].getUserName());
        assertEquals("m.jpg", ((PhotoStreamItem) items[1]).getThumbnails().medium);
        assertEquals("b.png", ((VideoStreamItem) items[2]).getLinks()[1]);
        // Index 1 is t2, so the bare JSON 0 comes back as the string "0", in document order as in
        // the scores test.
        assertEquals("0", ((GameStreamItem) items[3]).getScores().getScores().get(1).getScore());
        assertEquals("Stadium", ((EventStreamItem) items[4]).getLocation());
        // The literal "Event" is not pinned in the first test; this line ties it to
        // Consts.STREAM_TYPE_EVENT.
        assertEquals(Consts.STREAM_TYPE_EVENT, items[4].getClassName());
        // An unknown class_name falls back to a plain BaseStreamItem, not a subclass and not null.
        assertEquals(BaseStreamItem.class, items[5].getClass());
    }

    @Test
    public void flightStagesKeepOrderAndPickTheirClasses() {
        // Five stages go in, in this order: pool, single_elim, free, double_elim and round_robin.
        FlightStages[] stages = gson().fromJson("[{\"result\":["
                + "{\"name\":\"Pool Play\",\"type\":\"pool\",\"standings\":{\"childNodes\":[{\"standings_node_name\":\"Pool A\","
                + "\"teamRecords\":[{\"team_id\":\"t1\",\"team_name\":\"Lions\",\"values\":{\"w\":2}}]}]}},"
                + "{\"name\":\"Gold\",\"type\":\"single_elim\",\"teams\":[{\"team_id\":\"t1\",\"seed\":1}],"
                + "\"brackets\":[{\"label\":\"main\",\"bracket_rounds\":[{\"round\":1,\"title\":\"finals\","
                + "\"bracket_nodes\":[{\"position\":1,\"game\":{\"id\":\"g1\",\"scores\":{\"t1\":1,\"t2\":0}}}]}]}]},"
                + "{\"name\":\"Free\",\"type\":\"free\"},"
                + "{\"name\":\"Silver\",\"type\":\"double_elim\",\"brackets\":[]},"
                + "{\"name\":\"Other\",\"type\":\"round_robin\"}]}]", FlightStages[].class);
        assertEquals(1, stages.length);
        // Only four stages come back. The later asserts fix only the class found at each index,
        // not which of the last three input stages was left out.
        assertEquals(4, stages[0].getResult().size());
        FlightStagePool pool = (FlightStagePool) stages[0].getResult().get(0);
        assertEquals("Pool Play", pool.getName());
        // The pool's win count was the JSON number 2 and is read back as the string "2" from the
        // values map.
        assertEquals("2", pool.getStandings().getChildNodes().get(0).getTeamRecords().get(0).getValues().get("w"));
        FlightStageSingleElimination gold = (FlightStageSingleElimination) stages[0].getResult().get(1);
        assertEquals("single_elim", gold.getType());
        // getSeed returns the seed listed under teams, and 0 for a team that has no entry there.
        assertEquals(1, gold.getSeed("t1"));
        assertEquals(0, gold.getSeed("t2"));
        assertEquals("finals", gold.getBrackets().get(0).getBracket_rounds().get(0).title);
        // A game nested inside a bracket node goes through the same scores reading, so its first
        // score, t1's 1, reads as "1".
        assertEquals("1", gold.getBrackets().get(0).getBracket_rounds().get(0).getBracket_nodes().get(0)
                .getGame().getScores().getScores().get(0).getScore());
        assertTrue(stages[0].getResult().get(2) instanceof FlightStagePool);
        assertTrue(stages[0].getResult().get(3) instanceof FlightStageSingleElimination);
    }

    @Test
    public void canWriteAlwaysHasAMap() {
        // An object result maps tournament ids to Boolean values.
        CanWrite[] cw = gson().fromJson("[{\"result\":{\"9001\":true,\"9002\":false}}]", CanWrite[].class);
        assertEquals(Boolean.TRUE, cw[0].result.get("9001"));
        assertEquals(Boolean.FALSE, cw[0].result.get("9002"));
        // An empty array in place of the object must still give a map that exists and is empty,
        // since isEmpty() is called on it directly.
        assertTrue(gson().fromJson("[{\"result\":[]}]", CanWrite[].class)[0].result.isEmpty());
    }
}
