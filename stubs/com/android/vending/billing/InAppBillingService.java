// Stand-in for the Play Store's in-app billing service (no store or payment is reachable on this host).
package com.android.vending.billing;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The store as the connecting app reaches it. Billing is supported, but the store lists no products
 * and no payment can be made here: a purchase ends unbought (the user cancelled) and nothing is
 * owned, unless a test has marked the product bought with {@link #markBought(Context, String)}.
 */
public class InAppBillingService {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    // Products bought on each device (its application), kept while it runs
    private static final Map<Context, Set<String>> boughtByDevice = new WeakHashMap<>();

    private final Set<String> bought;

    public InAppBillingService(Context context) {
        bought = boughtOn(context);
    }

    /** Marks a product bought on the device, as a payment made in the store's purchase screen would. */
    public static void markBought(Context context, String sku) {
        boughtOn(context).add(sku);
    }

    private static Set<String> boughtOn(Context context) {
        synchronized (boughtByDevice) {
            Context device = context.getApplicationContext();
            Set<String> skus = boughtByDevice.get(device);
            if (skus == null) {
                skus = new HashSet<>();
                boughtByDevice.put(device, skus);
            }
            return skus;
        }
    }

    public int isBillingSupported() {
        return BILLING_RESPONSE_RESULT_OK;
    }

    /** The details (JSON: productId, price, price_currency_code) of the app's products: none here. */
    public List<String> getSkuDetails() {
        return new ArrayList<>();
    }

    /** Buys a product: it ends unbought unless it has been marked bought. */
    public int buy(String sku) {
        return bought.contains(sku) ? BILLING_RESPONSE_RESULT_OK : BILLING_RESPONSE_RESULT_USER_CANCELED;
    }
}
