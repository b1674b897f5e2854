// Stand-in for Naver's in-app purchase item stored on the device: payment number, signed purchase data, signature.
package com.nhn.android.appstore.iap.payment.support;

import com.nhn.android.appstore.iap.payment.NIAPActivity;

public class PurchasedItem {
    private final String paymentSeq;
    private final String purchaseResult;
    private final String signature;

    public PurchasedItem(String paymentSeq, String purchaseResult, String signature) {
        this.paymentSeq = paymentSeq;
        this.purchaseResult = purchaseResult;
        this.signature = signature;
    }

    public String getPaymentSeq() {
        return paymentSeq;
    }

    public String getPurchaseResult() {
        return purchaseResult;
    }

    public String getSignature() {
        return signature;
    }

    /** Removes this item from the stand-in's local stored purchases. */
    public void removeFromLocal() {
        NIAPActivity.getLocalStoredPurchasesForTest().remove(this);
    }
}
