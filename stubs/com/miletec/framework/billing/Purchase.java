/*
 * Stand-in for a billing purchase record (not a billing service): only its SKU.
 */
package com.miletec.framework.billing;

public class Purchase {
    private final String sku;

    Purchase(final String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
