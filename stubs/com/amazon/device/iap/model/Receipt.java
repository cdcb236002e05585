// Stand-in for Amazon In-App Purchasing (not rebuilt here): the record of one purchase. Only a
// test's own call builds one.
package com.amazon.device.iap.model;

import java.util.Date;

public final class Receipt {
    private final String receiptId;
    private final String sku;
    private final ProductType productType;
    private final Date purchaseDate;
    private final boolean canceled;

    public Receipt(String receiptId, String sku, ProductType productType, Date purchaseDate, boolean canceled) {
        this.receiptId = receiptId;
        this.sku = sku;
        this.productType = productType;
        this.purchaseDate = purchaseDate;
        this.canceled = canceled;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public String getSku() {
        return sku;
    }

    public ProductType getProductType() {
        return productType;
    }

    public Date getPurchaseDate() {
        return purchaseDate;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * The public Receipt returns a JSONObject here; this stub concatenates a String, and a null
     * purchaseDate throws NullPointerException.
     */
    public String toJSON() {
        return "{\"receiptId\":\"" + receiptId + "\",\"sku\":\"" + sku + "\",\"itemType\":\"" + productType
                + "\",\"purchaseDate\":" + purchaseDate.getTime() + ",\"canceled\":" + canceled + "}";
    }

    @Override
    public String toString() {
        return toJSON();
    }
}
