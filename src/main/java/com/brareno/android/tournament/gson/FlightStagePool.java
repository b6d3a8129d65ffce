package com.brareno.android.tournament.gson;

/**
 * Pool (or free) stage: a standings tree whose child nodes are the pools.
 */
public class FlightStagePool extends FlightStageBase {

    private static final long serialVersionUID = -2656483354886616269L;

    /**
     * The root of the tree; each child node is one pool.
     */
    private FlightStageStanding standings;

    public FlightStageStanding getStandings() {
        return standings;
    }
}
