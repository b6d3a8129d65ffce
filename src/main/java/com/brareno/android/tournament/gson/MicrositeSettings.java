package com.brareno.android.tournament.gson;

import java.io.Serializable;

/**
 * Flags for which microsite sections are shown; either may be null.
 */
public class MicrositeSettings implements Serializable {

    private static final long serialVersionUID = -4395041821052529209L;

    Boolean standings;
    Boolean brackets;
    
    /**
     * Boxed Booleans keep null, meaning unset, apart from false.
     */
    public MicrositeSettings(Boolean standings, Boolean brackets) {
        this.standings = standings;
        this.brackets = brackets;
    }

    /**
     * @return the standings
     */
    public Boolean getStandings() {
        return standings;
    }

    /**
     * @param standings the standings to set
     */
    public void setStandings(Boolean standings) {
        this.standings = standings;
    }

    /**
     * @return the brackets
     */
    public Boolean getBrackets() {
        return brackets;
    }

    /**
     * @param brackets the brackets to set
     */
    public void setBrackets(Boolean brackets) {
        this.brackets = brackets;
    }

    
}
