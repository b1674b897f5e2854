// Stand-in for the Kakao SDK's application config: what the app tells the SDK about itself.
package com.kakao.auth;

import android.app.Activity;
import android.content.Context;

public interface IApplicationConfig {
    Activity getTopActivity();

    Context getApplicationContext();
}
