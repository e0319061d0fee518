/*
 * Stand-in for the OpenIAB billing library, which no registry here serves: a paid purchase.
 */
package org.onepf.oms.appstore.googleUtils;

public class Purchase {
    private final String sku;
    private final String originalJson;
    private final String signature;

    /**
     * Takes the sku as given; the library's Purchase parses it from the purchase JSON.
     */
    public Purchase(String sku, String originalJson, String signature) {
        this.sku = sku;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
