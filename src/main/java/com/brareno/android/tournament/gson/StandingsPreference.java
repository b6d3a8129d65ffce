/*
 * Gson model: whether display fields are customized, and which to show.
 */
package com.brareno.android.tournament.gson;

import java.util.List;

public class StandingsPreference {
    public boolean customize_display_fields;
    public List<String> display_fields;
}
