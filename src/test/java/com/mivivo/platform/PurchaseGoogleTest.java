/*
 * Tests Play in-app billing end to end against a billing service the test itself binds under
 * Robolectric. bindBilling registers a Billing instance for the Play billing bind intent and
 * rebuilds MainActivity so the service gets bound, keeping the game's interface object across the
 * rebuild. The tests then drive PatiFriends and onActivityResult and compare the callbacks
 * recorded in calls, in order. page builds getPurchases answers chained by continuation tokens
 * that index into Billing.pages, and paid builds a successful payment result whose signature
 * matches page's "s-" scheme.
 */
package com.mivivo.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;
import com.ixberel.api.Pati;
import com.ixberel.ilovepasta4gsp.GameTest;
import com.ixberel.ilovepasta4gsp.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Play billing as the game drives it through PatiFriends, and as Pati's IAPGooglePlay module. */
public class PurchaseGoogleTest extends GameTest {
    /**
     * Request code the buy intent is started with, as billingRunsThroughTheService asserts;
     * payment results are fed back under it.
     */
    private static final int PAYMENT = 1009;

    /** The test's own billing service; getPurchases answers pages.get(token), null = 0. */
    static class Billing extends IInAppBillingService.Stub {
        /**
         * Pages are indexed by continuation token: null reads index 0 and "1" reads index 1. A
         * token past the list throws IndexOutOfBoundsException, and a non-numeric token throws
         * NumberFormatException.
         */
        final List<Bundle> pages = new ArrayList<>();
        /**
         * Each getBuyIntent call is kept as "sku:payload", for example purchaseItem("gem100",
         * "tx-1") gives "gem100:tx-1".
         */
        final List<String> bought = new ArrayList<>();
        /**
         * Purchase tokens in the order consumePurchase received them.
         */
        final List<String> consumed = new ArrayList<>();

        /**
         * Returns 0, the billing OK code, for every type, so billing counts as supported.
         */
        public int isBillingSupported(int version, String pkg, String type) {
            return 0;
        }

        public Bundle getBuyIntent(int version, String pkg, String sku, String type, String payload) {
            bought.add(sku + ":" + payload);
            Bundle b = new Bundle();
            // A PendingIntent for a bare "buy" action; only the IntentSender request it leads to
            // is checked, by its request code.
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(
                    RuntimeEnvironment.getApplication(), 0, new Intent("buy"), 0));
            return b;
        }

        /**
         * Echoes each requested id as a minimal detail, so gem100 becomes {"productId":"gem100"};
         * a bundle without ITEM_ID_LIST throws NullPointerException.
         */
        public Bundle getSkuDetails(int version, String pkg, String type, Bundle skus) {
            ArrayList<String> details = new ArrayList<>();
            for (String id : skus.getStringArrayList("ITEM_ID_LIST")) {
                details.add("{\"productId\":\"" + id + "\"}");
            }
            Bundle b = new Bundle();
            b.putStringArrayList("DETAILS_LIST", details);
            return b;
        }

        public Bundle getPurchases(int version, String pkg, String type, String token) {
            return pages.get(token == null ? 0 : Integer.parseInt(token));
        }

        public int consumePurchase(int version, String pkg, String token) {
            consumed.add(token);
            // Every consume reports 0 (OK), whatever the token.
            return 0;
        }
    }

    /**
     * Builds one getPurchases answer in which each data string is signed "s-" plus itself and next
     * is the continuation token, with null ending the chain; page("1", "p1", "p2") lists p1 and p2
     * and points to pages.get(1).
     */
    static Bundle page(String next, String... data) {
        ArrayList<String> signatures = new ArrayList<>();
        for (String d : data) {
            signatures.add("s-" + d);
        }
        Bundle b = new Bundle();
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(Arrays.asList(data)));
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        b.putString("INAPP_CONTINUATION_TOKEN", next);
        return b;
    }

    /** PurchaseGoogle binds as MainActivity starts: register the service, start the game again. */
    private Billing bindBilling() {
        Billing billing = new Billing();
        // Makes bindService for the Play billing intent, with its explicit package, connect to
        // billing instead of finding no service.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), billing);
        // The interface object is saved before the rebuild and put back after it, so callbacks
        // keep reaching the test's recorder whatever the new MainActivity installs.
        PatiFriendsInterface game = PatiFriends.getInstance().getInterfaceObj();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        PatiFriends.getInstance().setInterfaceObj(game);
        idle();
        return billing;
    }

    /**
     * A successful payment result: RESPONSE_CODE 0 plus data and its "s-" signature, the same
     * shape page uses.
     */
    private static Intent paid(String data) {
        return new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", "s-" + data);
    }

    @Test
    public void billingRunsThroughTheService() {
        Billing billing = bindBilling();
        // Two chained pages: p1 and p2, then a token "1" leading to p3 with no further token.
        // proceedDelayedPurchases must follow the chain and report all three in one callback.
        billing.pages.add(page("1", "p1", "p2"));
        billing.pages.add(page(null, "p3"));
        PatiFriends friends = PatiFriends.getInstance();

        friends.purchaseItem("gem100", "tx-1");
        ShadowActivity.IntentSenderRequest buy = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(PAYMENT, buy.requestCode);
        assertEquals(Arrays.asList("gem100:tx-1"), billing.bought);
        activity.onActivityResult(PAYMENT, Activity.RESULT_OK, paid("order-1"));
        // The result is also accepted under Pati's own request code, where IAPGooglePlay reports
        // it the same way as a PAYMENT result.
        activity.onActivityResult(Pati.GOOGLE_REQUEST_PURCHASE_PRODUCT, Activity.RESULT_OK, paid("order-2"));

        friends.requestProductList("gem100,gem500");
        friends.proceedDelayedPurchases();
        // The ";"-separated list is split, and each token is consumed in order.
        friends.purchaseConfirm("a;b");

        assertEquals(Arrays.asList(
                "onPurchaseItemResultGoogleApple[true, [\"order-1\"], [\"s-order-1\"]]",
                "onPurchaseItemResultGoogleApple[true, [\"order-2\"], [\"s-order-2\"]]",
                "onProductList[[{\"productId\":\"gem100\"},{\"productId\":\"gem500\"}]]",
                "onPurchaseItemResultGoogleApple[true, [\"p1\",\"p2\",\"p3\"], [\"s-p1\",\"s-p2\",\"s-p3\"]]"),
                calls);
        assertEquals(Arrays.asList("a", "b"), billing.consumed);

        // PatiFriends and IAPGooglePlay each unbind when the game stops
        controller.pause().stop().destroy();
        // Two connections are unbound, one from PatiFriends and one from IAPGooglePlay.
        assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    @Test
    public void unboundBillingAnswersNothingBought() {
        // Nothing is bound in this test, so the product list comes back empty and purchaseItem
        // starts no buy flow and reports nothing.
        PatiFriends.getInstance().requestProductList("gem100");
        PatiFriends.getInstance().purchaseItem("gem100", "tx-1");
        assertEquals(Arrays.asList("onProductList[[]]"), calls);
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
    }

    @Test
    public void paymentResultCodes() {
        // In order: an OK result with a non-zero RESPONSE_CODE reports that code; CANCELED reports
        // cancellation even when data is present; any other result code is reported by value; a
        // missing signature fails; and an intent with no extras gives the null-data error.
        activity.onActivityResult(PAYMENT, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 7));
        activity.onActivityResult(PAYMENT, Activity.RESULT_CANCELED, paid("order-1"));
        activity.onActivityResult(PAYMENT, 5, paid("order-1"));
        activity.onActivityResult(PAYMENT, Activity.RESULT_OK,
                new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", "order-1"));
        activity.onActivityResult(PAYMENT, Activity.RESULT_OK, new Intent());
        assertEquals(Arrays.asList(
                "onPurchaseItemResultGoogleApple[false, 7, null]",
                "onPurchaseItemResultGoogleApple[false, IAB purchase canceled, null]",
                "onPurchaseItemResultGoogleApple[false, IAB unknown purchase result code : 5, null]",
                "onPurchaseItemResultGoogleApple[false, IAB returned null purchaseData or dataSignature, null]",
                "onPurchaseItemResultGoogleApple[false, null data in IAB result, null]"),
                calls);
    }

    @Test
    public void delayedPurchasePages() {
        Billing billing = bindBilling();
        Bundle failed = new Bundle();
        // A page with only RESPONSE_CODE 6 and no lists; reaching it through token "1" must not
        // lose p1 from the page before.
        failed.putInt("RESPONSE_CODE", 6);
        billing.pages.add(page("1", "p1"));
        billing.pages.add(failed);
        PatiFriends.getInstance().proceedDelayedPurchases();
        assertEquals(Arrays.asList("onPurchaseItemResultGoogleApple[true, [\"p1\"], [\"s-p1\"]]"), calls);

        calls.clear();
        // An empty, final first page leads to no callback at all.
        billing.pages.set(0, page(null));
        PatiFriends.getInstance().proceedDelayedPurchases();
        assertEquals(Arrays.asList(), calls);
    }
}
