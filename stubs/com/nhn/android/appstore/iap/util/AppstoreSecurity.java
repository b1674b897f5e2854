// Stand-in for Naver's in-app purchase signature check; it verifies for real with java.security:
// the public key is an X.509 (SubjectPublicKeyInfo) encoded RSA key in Base64, the signature is
// SHA1withRSA over the UTF-8 bytes of the signed data, in Base64.
package com.nhn.android.appstore.iap.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class AppstoreSecurity {
    public static final String KEY_ALGORITHM = "RSA";
    public static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    public static boolean verify(String base64PublicKey, String signedData, String base64Signature) {
        if (base64PublicKey == null || signedData == null || base64Signature == null) {
            return false;
        }
        try {
            byte[] keyBytes = Base64.decode(base64PublicKey, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance(KEY_ALGORITHM)
                    .generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(key);
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(base64Signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
