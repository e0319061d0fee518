/*
 * Stand-in for the OpenIAB billing library, which no registry here serves: a product as the store lists it.
 */
package org.onepf.oms.appstore.googleUtils;

public class SkuDetails {
    private final String sku;
    private final String title;
    private final String price;

    public SkuDetails(String sku, String title, String price) {
        this.sku = sku;
        this.title = title;
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    @Override
    public String toString() {
        // The library's SkuDetails prints its JSON here instead.
        return sku + ": " + title + " " + price;
    }
}
