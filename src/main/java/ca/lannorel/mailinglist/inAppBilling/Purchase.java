package ca.lannorel.mailinglist.inAppBilling;

/**
 * A completed purchase of a product.
 */
public class Purchase {
}
