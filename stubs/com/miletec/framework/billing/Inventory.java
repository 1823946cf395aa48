/*
 * Stand-in for the billing inventory (not a billing service): the purchases that IabHelper's
 * stand-in reports.
 */
package com.miletec.framework.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    void addPurchase(final Purchase purchase) {
        purchases.put(purchase.getSku(), purchase);
    }

    public Purchase getPurchase(final String sku) {
        return purchases.get(sku);
    }
}
