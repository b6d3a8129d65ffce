package com.brareno.android.tournament.gcm;

import android.content.Context;
import android.content.Intent;

import com.brareno.android.tournament.Consts;
import com.brareno.android.tournament.webservices.Api;

/**
 * Holds constants shared by the GCM classes and the single helper that broadcasts status text to
 * whatever receiver listens for DISPLAY_MESSAGE_ACTION.
 */
public final class CommonUtilities {

    /**
     * Google API project id registered to use GCM.
     */
    public static final String SENDER_ID = Consts.PRODUCT_NUMBER;

    /**
     * Intent used to display a message in the screen.
     */
    public static final String DISPLAY_MESSAGE_ACTION =
            "org.usacup.DISPLAY_MESSAGE";

    /**
     * Intent's extra that contains the message to be displayed.
     */
    public static final String EXTRA_MESSAGE = "message";

    public static final String TAG = CommonUtilities.class.getSimpleName();
    
    /**
     * Read once when the class is first loaded, so a later change of host in Api is not seen here;
     * register and subscribe append their paths straight onto it.
     */
    public static final String SERVER_URL = Api.getInstance().getHostUrl();
    
    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    public static void displayMessage(Context context, String message) {
        // The broadcast is implicit and carries no permission, so any registered receiver for this
        // action gets the text.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
