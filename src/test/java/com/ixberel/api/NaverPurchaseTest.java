/*
 * Runs the Naver in-app purchase path end to end. Each test starts IAPNaverActivity with a method
 * extra plus app code and key, lets it run one NIAPActivity operation and finish, then feeds its
 * result code and intent to IAPNaver.onActivityResult. IAPNaver reports to the game through the
 * shared calls list. NIAPActivity is reset before and after every test, and its canned payment,
 * product infos, stored purchases and errors are set through its ForTest methods. When a public
 * key extra is given, the activity checks the returned signature against it and reports
 * signatureVerified. One RSA key pair, made once, signs all test data.
 */
package com.ixberel.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ixberel.ilovepasta4gsp.GameTest;
import com.nhn.android.appstore.iap.payment.NIAPActivity;
import com.nhn.android.appstore.iap.payment.support.PurchasedItem;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Naver purchases: IAPNaverActivity runs each method over the NIAP stand-in; IAPNaver hands results to the game. */
public class NaverPurchaseTest extends GameTest {
    /**
     * sign() signs exactly this text, and tests compare it verbatim with result extras and
     * callback strings, so every character matters.
     */
    private static final String PAID = "{\"paymentSeq\":\"seq1\",\"productCode\":\"gold100\"}";
    /**
     * Static and generated only while null, so later tests reuse the pair instead of generating
     * another 1024-bit key.
     */
    private static KeyPair keys;

    @Before
    public void setUpNaver() throws Exception {
        NIAPActivity.resetForTest();
        // Recreated with the current activity in each test; run() reaches it through
        // IAPNaver.getInstance().
        IAPNaver.createInstance(activity);
        if (keys == null) {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(1024);
            keys = gen.generateKeyPair();
        }
    }

    @After
    public void resetNaver() {
        NIAPActivity.resetForTest();
    }

    /**
     * SHA1withRSA over the UTF-8 bytes, Base64 encoded. signatureCheck shows the activity accepts
     * it only for the exact data signed.
     */
    private static String sign(String data) throws Exception {
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(keys.getPrivate());
        s.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(s.sign());
    }

    /**
     * Every request carries appCode APP1 and iapKey KEY1. withKey adds the Base64 X.509 encoding
     * of the public key, which turns signature checking on.
     */
    private Intent naver(String method, boolean withKey) {
        Intent intent = new Intent(activity, IAPNaverActivity.class)
                .putExtra("method", method).putExtra("appCode", "APP1").putExtra("iapKey", "KEY1");
        if (withKey) {
            intent.putExtra("publicKey", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        }
        return intent;
    }

    /** Runs IAPNaverActivity and delivers its result to IAPNaver as Pati.onActivityResult does for NStore. */
    private ShadowActivity run(Intent intent) {
        // setup() drives the activity through resume. It must already be finishing, so its work
        // and result were set synchronously during start-up.
        IAPNaverActivity naver = Robolectric.buildActivity(IAPNaverActivity.class, intent).setup().get();
        assertTrue(naver.isFinishing());
        ShadowActivity shadow = shadowOf(naver);
        IAPNaver.getInstance().onActivityResult(IAPNaver.REQUEST_NAVER_IAP, shadow.getResultCode(), shadow.getResultIntent());
        return shadow;
    }

    @Test
    public void payment() throws Exception {
        // default: the stand-in cancels, unpaid
        ShadowActivity canceled = run(naver("requestPayment", false).putExtra("productCode", "gold100"));
        // Even the canceled result carries JSON whose code is ERS100, and IAPNaver reports it as
        // unpaid with a null signature.
        assertEquals(Activity.RESULT_CANCELED, canceled.getResultCode());
        String cancel = canceled.getResultIntent().getStringExtra("result");
        assertEquals("ERS100", new JSONObject(cancel).getString("code"));
        assertEquals(Collections.singletonList("onPurchaseItemResultNaver[false, " + cancel + ", null]"), calls);

        calls.clear();
        String sig = sign(PAID);
        // The second argument is JSON holding the signature; the activity copies it into its own
        // signature extra.
        NIAPActivity.setPaymentForTest(PAID, new JSONObject().put("signature", sig).toString());
        ShadowActivity paid = run(naver("requestPayment", true)
                .putExtra("productCode", "gold100").putExtra("paymentPrice", 1100));
        assertEquals(Activity.RESULT_OK, paid.getResultCode());
        Intent data = paid.getResultIntent();
        assertEquals(PAID, data.getStringExtra("result"));
        assertEquals(sig, data.getStringExtra("signature"));
        // A matching signature under the key from withKey gives true, and IAPNaver reports the
        // purchase as paid together with the signature.
        assertTrue(data.getBooleanExtra("signatureVerified", false));
        assertEquals(Collections.singletonList("onPurchaseItemResultNaver[true, " + PAID + ", " + sig + "]"), calls);
    }

    @Test
    public void productInfos() {
        String infos = "[{\"productCode\":\"gem_10\",\"productPrice\":1100},"
                + "{\"productCode\":\"gem_50\",\"productPrice\":5500}]";
        NIAPActivity.setProductInfosForTest(infos);
        // Product codes travel as a String array extra. The canned info JSON comes back unchanged,
        // both as the result extra and in onProductList.
        ShadowActivity s = run(naver("requestProductInfos", false)
                .putExtra("productCodes", new String[] {"gem_10", "gem_50"}));
        assertEquals(Activity.RESULT_OK, s.getResultCode());
        assertEquals(infos, s.getResultIntent().getStringExtra("result"));
        assertEquals(Collections.singletonList("onProductList[" + infos + "]"), calls);
    }

    @Test
    public void localStoredPurchases() throws Exception {
        String other = "{\"paymentSeq\":\"seq2\"}";
        // Both items carry the signature of PAID, so only the first, whose data is PAID, verifies;
        // each item is checked against its own data.
        NIAPActivity.setLocalStoredPurchasesForTest(Arrays.asList(
                new PurchasedItem("seq1", PAID, sign(PAID)),
                new PurchasedItem("seq2", other, sign(PAID))));
        ShadowActivity s = run(naver("getLocalStoredPurchases", true));
        assertEquals(Activity.RESULT_OK, s.getResultCode());
        String json = s.getResultIntent().getStringExtra("result");
        // One JSON array holds result, signature and signatureVerified for each stored purchase,
        // in stored order.
        JSONArray items = new JSONArray(json);
        assertEquals(2, items.length());
        assertEquals(PAID, items.getJSONObject(0).getString("result"));
        assertEquals(sign(PAID), items.getJSONObject(0).getString("signature"));
        assertTrue(items.getJSONObject(0).getBoolean("signatureVerified"));
        assertFalse(items.getJSONObject(1).getBoolean("signatureVerified"));
        assertEquals(Collections.singletonList("onNaverLocalStoredPurchases[" + json + "]"), calls);
    }

    @Test
    public void removeLocalStoredPurchase() {
        PurchasedItem one = new PurchasedItem("seq1", PAID, "s1");
        NIAPActivity.setLocalStoredPurchasesForTest(Arrays.asList(one, new PurchasedItem("seq2", PAID, "s2")));
        // Removal matches paymentSeq and leaves only seq1. No result intent comes back, so
        // IAPNaver reports nothing to the game.
        ShadowActivity s = run(naver("removeLocalStoredPurchase", false).putExtra("paymentSeq", "seq2"));
        assertEquals(Collections.singletonList(one), NIAPActivity.getLocalStoredPurchasesForTest());
        assertNull(s.getResultIntent());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void errors() throws Exception {
        // Forces the NIAP operations to fail with this code and message until the error is cleared
        // below.
        NIAPActivity.setErrorForTest("ERS200", "network down");
        ShadowActivity pay = run(naver("requestPayment", true).putExtra("productCode", "gold100"));
        // Failures use the activity's RESULT_ERROR code with errorCode and errorMessage extras.
        // For payment, IAPNaver wraps them in a JSON object as the unpaid payload.
        assertEquals(IAPNaverActivity.RESULT_ERROR, pay.getResultCode());
        assertEquals("ERS200", pay.getResultIntent().getStringExtra("errorCode"));
        assertEquals("network down", pay.getResultIntent().getStringExtra("errorMessage"));
        assertEquals("onPurchaseItemResultNaver[false, {\"errorCode\":\"ERS200\",\"errorMessage\":\"network down\"}, null]",
                calls.get(0));

        ShadowActivity stored = run(naver("getLocalStoredPurchases", true));
        assertEquals(IAPNaverActivity.RESULT_ERROR, stored.getResultCode());
        assertEquals("ERS200", stored.getResultIntent().getStringExtra("errorCode"));
        // On error, stored purchases and product infos are reported as an empty array rather than
        // skipped.
        assertEquals("onNaverLocalStoredPurchases[[]]", calls.get(1));
        run(naver("requestProductInfos", false).putExtra("productCodes", new String[] {"gem_10"}));
        assertEquals("onProductList[[]]", calls.get(2));

        // With the forced error cleared, the next two failures come from the activity's own
        // checks: an empty appCode and an unknown method both give ERS999.
        NIAPActivity.setErrorForTest(null, null);
        ShadowActivity noAppCode = run(naver("requestPayment", false).putExtra("appCode", ""));
        assertEquals(IAPNaverActivity.RESULT_ERROR, noAppCode.getResultCode());
        assertEquals("ERS999", noAppCode.getResultIntent().getStringExtra("errorCode"));

        ShadowActivity unknown = run(naver("buyEverything", false));
        assertEquals(IAPNaverActivity.RESULT_ERROR, unknown.getResultCode());
        assertEquals("ERS999", unknown.getResultIntent().getStringExtra("errorCode"));
        assertTrue(unknown.getResultIntent().getStringExtra("errorMessage").contains("buyEverything"));
    }

    @Test
    public void signatureCheck() throws Exception {
        // The same signature over changed data still returns RESULT_OK, but with signatureVerified
        // false, and IAPNaver reports the purchase as not paid.
        String tampered = PAID.replace("gold100", "gold999");
        String sig = sign(PAID);
        NIAPActivity.setPaymentForTest(tampered, new JSONObject().put("signature", sig).toString());
        ShadowActivity bad = run(naver("requestPayment", true).putExtra("productCode", "gold100"));
        assertEquals(Activity.RESULT_OK, bad.getResultCode());
        assertFalse(bad.getResultIntent().getBooleanExtra("signatureVerified", true));
        assertEquals("onPurchaseItemResultNaver[false, " + tampered + ", " + sig + "]", calls.get(0));

        // no public key: nothing is checked and no signatureVerified is put
        ShadowActivity unchecked = run(naver("requestPayment", false).putExtra("productCode", "gold100"));
        assertEquals(Activity.RESULT_OK, unchecked.getResultCode());
        assertFalse(unchecked.getResultIntent().hasExtra("signatureVerified"));
        assertEquals("onPurchaseItemResultNaver[true, " + tampered + ", " + sig + "]", calls.get(1));
    }
}
