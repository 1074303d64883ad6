package ca.lannorel.mailinglist.inAppBilling;

import java.util.HashMap;
import java.util.Map;

/**
 * The products' details read from the store, by product id.
 */
public class Inventory {
    private final Map<String, SkuDetails> skuDetails = new HashMap<>();

    /**
     * A repeated product id replaces the earlier entry. getSkuDetails returns null for an unknown
     * id.
     */
    void addSkuDetails(SkuDetails details) {
        skuDetails.put(details.getSku(), details);
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }
}
