package com.renritix.monster;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.BeforeClass;

import java.util.function.BooleanSupplier;

import stub.server.StubServer;

/** Tests run the app against stubs/server; work done on other threads is awaited by idling the main looper. */
public abstract class AppTestBase {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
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
