package com.brareno.android.tournament.gson;

import java.io.Serializable;

/**
 * Entry of Pool.pools; no field of it is read.
 */
public class PoolSeed implements Serializable {

    /**
     * Kept fixed so serialized instances stay readable.
     */
    private static final long serialVersionUID = -8605869781570637936L;
}
