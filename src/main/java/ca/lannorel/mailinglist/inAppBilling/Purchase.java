package ca.lannorel.mailinglist.inAppBilling;

/**
 * A completed purchase of a product.
 */
public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
