package com.brareno.android.tournament.gson;

import com.brareno.android.tournament.webservices.Response;

/**
 * Reply of the mobile products call; the payload counts only when success is true.
 */
public class MobileProducts implements Response {

    private static final long serialVersionUID = -4214619660932000028L;

    /**
     * A Boolean, so it is null when the reply lacks it. Compare with Boolean.TRUE rather than
     * unboxing it.
     */
    private Boolean success;

    private MobileProductsPayload payload;

    public Boolean getSuccess() {
        return success;
    }

    public MobileProductsPayload getPayload() {
        return payload;
    }
}
