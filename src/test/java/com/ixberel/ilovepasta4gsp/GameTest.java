package com.ixberel.ilovepasta4gsp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mivivo.platform.PatiFriends;
import com.mivivo.platform.PatiFriendsInterface;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the game as Robolectric launches it and plays the game's native side: each callback the
 * platform layer makes to the game is kept in calls as "name[arg, arg]".
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void launchGame() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        PatiFriends.getInstance().setInterfaceObj((PatiFriendsInterface) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {PatiFriendsInterface.class},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(this, args);
                    }
                    calls.add(method.getName() + Arrays.toString(args));
                    return null;
                }));
    }

    /** Runs what is queued on the main thread. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
