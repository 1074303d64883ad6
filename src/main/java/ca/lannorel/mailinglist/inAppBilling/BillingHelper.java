package ca.lannorel.mailinglist.inAppBilling;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

/**
 * In-app billing through the Play Store's billing service: set up, read the products' details and
 * buy a product. The store answers each request at once.
 */
public class BillingHelper {
    private final String tag = "BillingHelper";

    private final Context context;
    private InAppBillingService service;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    // base64Key is the app's public licence key, for signed purchase data; the store here sends none
    public BillingHelper(Context context, String base64Key) {
        // Only the application context is held, so the helper never keeps an activity alive.
        this.context = context.getApplicationContext();
    }

    /**
     * Must run before the other calls, because it creates the service they use. The listener is
     * called before this returns.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        service = new InAppBillingService(context);
        int response = service.isBillingSupported();
        listener.onIabSetupFinished(new IabResult(response,
                response == InAppBillingService.BILLING_RESPONSE_RESULT_OK ? "Setup successful" : "Billing not supported"));
    }

    /**
     * Despite the name, the listener runs before this returns. A product whose JSON fails to parse
     * is logged and left out, and the result still reports success.
     */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        Inventory inventory = new Inventory();
        for (String json : service.getSkuDetails()) {
            try {
                inventory.addSkuDetails(new SkuDetails(json));
            } catch (JSONException e) {
                Log.e(tag, "Bad product details: " + json);
            }
        }
        listener.onQueryInventoryFinished(new IabResult(InAppBillingService.BILLING_RESPONSE_RESULT_OK,
                "Inventory read"), inventory);
    }

    /**
     * The activity and requestCode are not used. The listener gets a Purchase only on success and
     * null otherwise.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener) {
        int response = service.buy(sku);
        if (response == InAppBillingService.BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Purchase successful"), new Purchase());
        } else {
            listener.onIabPurchaseFinished(new IabResult(response, "Purchase not completed"), null);
        }
    }

    // The store answers a purchase at once, so no activity result belongs to billing
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * After this, the query and buy calls need startSetup again.
     */
    public void dispose() {
        service = null;
    }
}
