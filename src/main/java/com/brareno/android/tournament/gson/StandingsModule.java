package com.brareno.android.tournament.gson;

import java.io.Serializable;
import java.util.List;

/**
 * Sport standings columns; StandingsElement is an inner class, so it needs an outer instance and is
 * serialized along with it.
 */
public class StandingsModule implements Serializable {
    public int sport_id;
    public String sport_name;
    public List<StandingsElement> standings_elements;

    public class StandingsElement implements Serializable {
        public String key;
        public String name;
        public String abbrev;
        public String format;
        public String description;
        public String tooltip;
    }
}
