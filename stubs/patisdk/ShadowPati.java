package patisdk;

import com.ixberel.api.Pati;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for libpatisdk's native Pati.initSDK(), registered in robolectric.properties.
 * The native library is not rebuilt; from the Java side it does what the Java half needs:
 * loads the shared preferences, reads the market, then answers initSDKAndroid().
 */
@Implements(Pati.class)
public class ShadowPati {
    @RealObject private Pati realPati;

    @Implementation
    public boolean initSDK() {
        realPati.loadSharedPreferences();
        realPati.getMarket();
        return ReflectionHelpers.callInstanceMethod(realPati, "initSDKAndroid");
    }
}
