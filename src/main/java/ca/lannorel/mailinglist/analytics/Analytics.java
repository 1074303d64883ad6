package ca.lannorel.mailinglist.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Records the app's events and purchases. No analytics service is reachable, so each one is
 * written to Logcat under the tag "Analytics".
 */
public class Analytics {

    private static final String TAG = "Analytics";
    private static Analytics instance;

    /**
     * Made on the first call and shared after that, so every caller logs through one object.
     */
    public static Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    /**
     * Writes the event name, then the map as Map.toString prints it, e.g. "open {id=3}". A null
     * map shows as "null".
     */
    public void logEvent(String event, Map<String, String> params) {
        Log.i(TAG, event + " " + params);
    }

    public void trackEvent(String event, Map<String, String> params) {
        Log.i(TAG, event + " " + params);
    }

    public void setPrice(String price, String currency) {
        Log.i(TAG, "Price " + price + " " + currency);
    }

    public void logPurchase(String productId, String price, String currency) {
        Log.i(TAG, "Purchase " + productId + " " + price + " " + currency);
    }
}
