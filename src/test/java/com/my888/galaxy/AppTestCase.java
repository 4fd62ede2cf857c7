package com.my888.galaxy;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.my888.galaxy.util.Obj_Save;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import backoffice.ApiServer;

/**
 * Starts the API stand-in with its data file for each test, waits for AQuery's callbacks, and
 * works the app's dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * A relative path, resolved against the directory the tests run in.
     */
    static final String DATA = "stubs/api-data.json";

    HttpServer server;

    @Before
    public void startApi() throws Exception {
        // A fresh server for each test, so data changed by serveChanged never carries into the
        // next test.
        server = ApiServer.start(ApiServer.PORT, DATA);
    }

    @After
    public void stopApi() {
        // Stops without waiting for open exchanges.
        server.stop(0);
    }

    /** Restarts the API stand-in on a copy of the data file, each pattern replaced by the text after it. */
    void serveChanged(String... replacements) throws Exception {
        String data = new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8);
        // The arguments are pattern/replacement pairs. An odd count throws on the last pattern.
        // replaceAll takes regexes, and it treats $ and \ in the replacement specially.
        for (int i = 0; i < replacements.length; i += 2) {
            data = data.replaceAll(replacements[i], replacements[i + 1]);
        }
        Path changed = Files.createTempFile("api-data", ".json");
        Files.write(changed, data.getBytes(StandardCharsets.UTF_8));
        // The old server is stopped first because the new one binds the same port.
        server.stop(0);
        server = ApiServer.start(ApiServer.PORT, changed.toString());
    }

    /** Runs the main looper, where AQuery posts its callbacks, until the condition holds. */
    static void await(BooleanSupplier done) {
        // Gives up after 500 rounds, about 10 s of sleeping plus looper time.
        for (int i = 0; i < 500; i++) {
            // Idles before checking, so callbacks already queued run before the condition is read.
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
        // setup() takes the activity through create, start and resume, so its requests are already
        // sent.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** The activity that the given one started last. */
    static Intent started(Activity from) {
        // Robolectric removes the intent from its record, so a second call won't return it again.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return intent;
    }

    static Intent click(Activity activity, int button) {
        activity.findViewById(button).performClick();
        // Null when the click started nothing, with no assertion.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The screen's list, once its adapter is set. */
    static ListView list(Activity screen) {
        ListView lv = (ListView) screen.findViewById(R.id.lv);
        await(() -> lv.getAdapter() != null);
        return lv;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static Obj_Save memory() {
        return new Obj_Save(RuntimeEnvironment.getApplication());
    }

    /** The message of the alert that Obj_Dialog or a screen shows, once it is up. */
    static String alertMessage() {
        await(() -> {
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog is an AlertDialog too. It is excluded so the "Loading..." dialog is
            // never taken for the alert.
            return alert != null && alert.isShowing() && !(alert instanceof ProgressDialog);
        });
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static void pressAlert(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        // Runs whatever the button's handler posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The support library's dialog that a screen shows for input or a choice, once it is up. */
    static android.support.v7.app.AlertDialog choice() {
        await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Framework AlertDialogs, such as the alerts checked by alertMessage, never match
            // here.
            return dialog instanceof android.support.v7.app.AlertDialog && dialog.isShowing();
        });
        return (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Types the texts into the input dialog's fields and presses OK. */
    static void answer(String... texts) {
        android.support.v7.app.AlertDialog dialog = choice();
        int[] fields = {R.id.dialog_edittext, R.id.dialog_edittext2};
        // There are only two fields, so more than two texts overflow the array.
        for (int i = 0; i < texts.length; i++) {
            ((EditText) dialog.findViewById(fields[i])).setText(texts[i]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Login2Activity launch() {
        Login2Activity login = start(Login2Activity.class, null);
        // The login screen counts as ready once the API's tip text has arrived.
        await(() -> text(login.getWindow().getDecorView(), R.id.tv_runtips).length() > 0);
        return login;
    }

    /** Signs the data file's member in on the login screen; gives the home screen's intent. */
    static Intent signIn() {
        return signIn("secret1");
    }

    static Intent signIn(String password) {
        Login2Activity login = launch();
        login.findViewById(R.id.btn_signin).performClick();
        // "GX1000" is the member in the data file.
        answer("GX1000", password);
        // The login screen finishes after starting the home screen.
        await(login::isFinishing);
        return started(login);
    }

    /** The home screen, signed in, once it has its settings. */
    static HomeActivity home() {
        HomeActivity home = start(HomeActivity.class, signIn());
        // Waits until the home screen's settings request has saved its minimums.
        await(() -> !memory().loadString("MinAmountPreGame").isEmpty());
        return home;
    }
}
