/*
 * Serializable address record with public fields; lat, lng and id are primitives, so each reads as
 * zero when never set.
 */
package com.brareno.android.tournament.gson;

import java.io.Serializable;

public class Address implements Serializable {

    private static final long serialVersionUID = 3472081976005036411L;
    public String address_1;
    public String address_2;
    public String city;
    public String state;
    public String postal_code;
    public String country;
    public float lat;
    public float lng;
    public int id;
}
