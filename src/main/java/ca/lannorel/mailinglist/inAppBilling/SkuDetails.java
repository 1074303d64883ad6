/*
 * Parses one store JSON entry into its product id, price text and currency code, which Inventory
 * keys by product id.
 */
package ca.lannorel.mailinglist.inAppBilling;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the store lists them (JSON).
 */
public class SkuDetails {
    private final String sku;
    private final String price;
    private final String currency;

    public SkuDetails(String json) throws JSONException {
        // getString throws JSONException when any of the three keys is absent, so a partial entry
        // produces no object.
        JSONObject details = new JSONObject(json);
        sku = details.getString("productId");
        price = details.getString("price");
        currency = details.getString("price_currency_code");
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }
}
