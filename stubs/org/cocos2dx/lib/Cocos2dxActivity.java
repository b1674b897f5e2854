// Stand-in for the Cocos2d-x engine's Cocos2dxActivity: a plain Activity with the members the
// game calls. No engine and no sound here: it only keeps the package name and caches path.
package org.cocos2dx.lib;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.util.Log;

public class Cocos2dxActivity extends Activity {

    private static final String TAG = "Cocos2dxActivity";

    private String mPackageName;
    private String mCachesPath;

    protected void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    protected void setCachesPath() {
        mCachesPath = getCacheDir().getAbsolutePath();
    }

    public void stopAllEffects() {
        Log.i(TAG, "stopAllEffects(): no sound engine here");
    }

    public GLSurfaceView getGLSurfaceView() {
        return null;
    }
}
