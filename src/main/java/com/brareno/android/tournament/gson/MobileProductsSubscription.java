package com.brareno.android.tournament.gson;

import java.io.Serializable;

/**
 * Subscription of the mobile products payload; no field of it is read.
 */
public class MobileProductsSubscription implements Serializable {

    /**
     * Kept fixed so serialized instances stay readable.
     */
    private static final long serialVersionUID = 1879605903346404400L;
}
