/*
 * Email address record with public fields; validated and is_validated are separate flags, and
 * neither one updates the other.
 */
package com.brareno.android.tournament.gson;

public class EmailAddress {
    public int id;
    public String address;
    public boolean validated;
    public boolean is_primary;
    public int user_id;
    public boolean is_validated;
}
