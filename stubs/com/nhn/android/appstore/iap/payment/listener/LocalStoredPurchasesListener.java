// Stand-in for Naver's in-app purchase listener that receives the purchases stored on the device.
package com.nhn.android.appstore.iap.payment.listener;

import com.nhn.android.appstore.iap.payment.support.PurchasedItem;

import java.util.List;

public interface LocalStoredPurchasesListener {
    void onRetrivePurchasedItem(List<PurchasedItem> purchasedItemList);

    void onError(String code, String message);
}
