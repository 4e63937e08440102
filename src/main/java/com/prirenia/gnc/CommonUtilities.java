package com.prirenia.gnc;

import android.content.Context;
import android.content.Intent;

/**
 * Constants and helpers for push messaging.
 */
public final class CommonUtilities {
 
    /**
     * URL of the push registration server.
     */
    static final String SERVER_URL = "http://www.pushserver.example/event/dataPush.php";
     
    /**
     * Google API project id registered to use GCM.
     */
    static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
     
    /**
     * Tag used on log messages.
     */
    static final String TAG = "GCMDemo";
     
    /**
     * Intent used to display a message in the screen.
     */
    static final String DISPLAY_MESSAGE_ACTION =
            "com.prirenia.eo.DISPLAY_MESSAGE";
        
     
    /**
     * Parameter used on the intent to inform the message dispatched on a
     * {@link #DISPLAY_MESSAGE_ACTION} event.
     */
    static final String EXTRA_MESSAGE = "message";
     
    /**
     * Notifies UI to display a message.
     * 
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void displayMessage(Context context, String message) {
        // Broadcasts to any receiver filtering on DISPLAY_MESSAGE_ACTION, with the text under the
        // "message" extra. Filters must use the constant, because its prefix differs from this
        // package.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
