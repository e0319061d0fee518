/*
 * Stand-in for the OpenIAB billing library, which no registry here serves: the store's answer to
 * a query, the details of the products asked for. It holds no purchases.
 */
package org.onepf.oms.appstore.googleUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Inventory {
    private final Map<String, SkuDetails> skuDetails;

    public Inventory(Map<String, SkuDetails> skuDetails) {
        this.skuDetails = skuDetails;
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuDetails.get(sku);
    }

    public List<Purchase> getAllPurchases() {
        // Always empty; the library's Inventory returns the purchases it holds.
        return new ArrayList<Purchase>();
    }
}
