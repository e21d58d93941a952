package com.renritix.monster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.renritix.monster.data.loader.DataLoaderHelper;
import com.renritix.monster.http.TcpProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;

/**
 * Tests run the app against stubs/server; work done on other threads is awaited by idling the main looper.
 * Each test ends as the app's process would: its HTTP answers and AsyncTasks handled, its screens destroyed and the
 * TCP link's listeners dropped, so nothing that another thread posts later can reach an old screen or the stored
 * user in the next test.
 */
public abstract class AppTestBase {

    /** The screens this test opened that are not destroyed yet: 1 created, 2 started, 3 resumed. */
    private static final Map<Activity, Integer> screens = new LinkedHashMap<>();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Before
    public void trackScreens() {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity a, Bundle b) { screens.put(a, 1); }
            public void onActivityStarted(Activity a) { screens.put(a, 2); }
            public void onActivityResumed(Activity a) { screens.put(a, 3); }
            public void onActivityPaused(Activity a) { screens.put(a, 2); }
            public void onActivityStopped(Activity a) { screens.put(a, 1); }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            public void onActivityDestroyed(Activity a) { screens.remove(a); }
        });
    }

    /** Destroys a screen as the system does after it finishes: paused, stopped, destroyed and its window removed. */
    public static void destroy(Activity a) {
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        int state = screens.get(a);
        if (state == 3) in.callActivityOnPause(a);
        if (state >= 2) in.callActivityOnStop(a);
        in.callActivityOnDestroy(a);
        View decor = a.getWindow().getDecorView();
        if (decor.isAttachedToWindow()) a.getWindowManager().removeViewImmediate(decor);
    }

    @After
    public void closeScreens() throws InterruptedException {
        settle();
        for (Activity a : new ArrayList<>(screens.keySet())) destroy(a);
        settle();
        // a new list, as the process's end would leave: the link's reader thread may still be iterating the old one
        ReflectionHelpers.setField(TcpProvider.getInstance(), "listenerList", new CopyOnWriteArrayList<>());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Handles the answers still owed to this test's HTTP requests and AsyncTasks now, not in the next test. */
    public static void settle() throws InterruptedException {
        ThreadPoolExecutor http = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(DataLoaderHelper.class, "mClient"), "threadPool");
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        await(() -> http.getActiveCount() == 0 && tasks.getActiveCount() == 0);
    }

    /** Idles the main looper until the condition holds; fails after 10 s. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached in 10 s");
            Thread.sleep(20);
        }
    }
}
