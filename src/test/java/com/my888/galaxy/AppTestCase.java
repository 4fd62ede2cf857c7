package com.my888.galaxy;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import backoffice.ApiServer;

/** Starts the API stand-in with its data file for each test, and waits for AQuery's callbacks. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    HttpServer server;

    @Before
    public void startApi() throws Exception {
        server = ApiServer.start(ApiServer.PORT, "stubs/api-data.json");
    }

    @After
    public void stopApi() {
        server.stop(0);
    }

    /** Runs the main looper until the condition holds, as AQuery posts its callbacks there. */
    static void await(BooleanSupplier done) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    static <T extends Activity> T start(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** The activity that the given one started last, with the intent it was given. */
    static Intent started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return intent;
    }
}
