/*
 * Serializable Gson model of a sub-venue: ids, name, address, marker id, parent venue, lighting
 * flag and sport ids.
 */
package com.brareno.android.tournament.gson;

import java.io.Serializable;

public class SubVenue implements Serializable {


    private static final long serialVersionUID = 3472081976005036411L;

    public int id;

    public String name;

    public Address address;

    public String marker_id;

    public int venue_id;

    public String venue_name;

    public boolean has_lights;

    public int[] sports;

}
