/*
 * Covers both login screens and the password and registration dialogs against the API data file. A
 * saved login signs in by itself. Registration and forgot-password each start a timer service on
 * success, and a second try while that service runs is refused with a toast. Wrong or unknown
 * details show the server's message. A password with characters that have meaning in a URL query
 * still signs in.
 */
package com.my888.galaxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.my888.galaxy.service.ForgotPasswordTimerService;
import com.my888.galaxy.service.RegisterTimerService;
import com.my888.galaxy.util.Obj_Save;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestCase {

    /**
     * Returns null when nothing is queued. Each call takes one entry, so a later call sees only
     * newer starts.
     */
    static Intent startedService() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    @Test
    public void launcherShowsLoginMessageAndSignsInWithSavedLogin() {
        Login2Activity login = launch();
        assertEquals("Welcome back! Sign in with your Member ID and password.", text(login.getWindow().getDecorView(), R.id.tv_runtips));
        // With no saved login, launching starts no other screen.
        assertNull(shadowOf(login).getNextStartedActivity());

        Obj_Save memory = memory();
        memory.saveString("user_login_id", "GX1000");
        memory.saveString("user_login_password", "secret1");
        // All three values are needed for the screen to sign in by itself and finish.
        memory.saveBoolean("user_islogin", true);
        Login2Activity again = start(Login2Activity.class, null);
        await(again::isFinishing);
        assertEquals(HomeActivity.class.getName(), started(again).getComponent().getClassName());
    }

    @Test
    public void registerSendsTheLoginOnceIn3Minutes() {
        Login2Activity login = launch();
        login.findViewById(R.id.btn_register).performClick();
        // The bad email is rejected before any request, so no timer service starts.
        answer("0199999999", "not-an-email");
        assertEquals("enter a valid email address", ShadowToast.getTextOfLatestToast());
        assertNull(startedService());

        login.findViewById(R.id.btn_register).performClick();
        answer("0199999999", "new@example.com");
        assertEquals("Registered. Your Member ID and password have been sent by SMS to 0199999999", alertMessage());
        // Success starts RegisterTimerService, which blocks a repeat for 3 minutes.
        assertEquals(RegisterTimerService.class.getName(), startedService().getComponent().getClassName());
        pressAlert(android.content.DialogInterface.BUTTON_NEGATIVE);

        login.findViewById(R.id.btn_register).performClick();
        // The different number and email make no difference: the running timer alone refuses this
        // attempt.
        answer("0188888888", "other@example.com");
        assertEquals("Cannot register again within 3min", ShadowToast.getTextOfLatestToast());
        assertNull(startedService());
    }

    @Test
    public void signInSavesTheMemberOrShowsTheServersAnswer() {
        Login2Activity login = launch();
        login.findViewById(R.id.btn_signin).performClick();
        EditText password = (EditText) choice().findViewById(R.id.dialog_edittext2);
        // The password field in the dialog is masked.
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        answer("GX1000", "wrong1");
        assertEquals("Member ID or password is incorrect", alertMessage());
        // A failed sign-in leaves user_islogin false.
        assertFalse(memory().loadBoolean("user_islogin"));

        // A correct sign-in then stores the member's id, member id and phone.
        home();
        Obj_Save memory = memory();
        assertEquals("1001", memory.loadString("user_idn"));
        assertEquals("GX1000", memory.loadString("user_memberidn"));
        assertEquals("0123456789", memory.loadString("user_phone"));
        assertTrue(memory.loadBoolean("user_islogin"));
    }

    @Test
    public void aPasswordWithReservedCharactersSignsIn() throws Exception {
        // Ampersand, plus, space, hash and percent all have meaning in a URL query, so sign-in has
        // to send them encoded.
        serveChanged("secret1", "p&ss+1 #%");
        assertEquals(HomeActivity.class.getName(), signIn("p&ss+1 #%").getComponent().getClassName());
    }

    @Test
    public void forgotPasswordSendsIt() {
        Login2Activity login = launch();
        login.findViewById(R.id.btn_forgotpassword).performClick();
        answer("0100000000");
        // The server's message for an unregistered number is shown unchanged.
        assertEquals("Mobile number 0100000000 is not registered", alertMessage());
        pressAlert(android.content.DialogInterface.BUTTON_NEGATIVE);

        login.findViewById(R.id.btn_forgotpassword).performClick();
        answer("0123456789");
        assertEquals("Your password has been sent by SMS to 0123456789", alertMessage());
    }

    @Test
    public void helpScreenSendsThePasswordOnceIn3Minutes() {
        HelpActivity help = start(HelpActivity.class, click(launch(), R.id.btn_help));
        // Waits until the help screen has loaded its links before the dialog is used.
        await(() -> help.AppContactUsLink != null);
        help.findViewById(R.id.btn_forgotpassword).performClick();
        answer("0123456789");
        assertEquals("Your password has been sent by SMS to 0123456789", alertMessage());
        assertEquals(ForgotPasswordTimerService.class.getName(), startedService().getComponent().getClassName());
        pressAlert(android.content.DialogInterface.BUTTON_NEGATIVE);

        help.findViewById(R.id.btn_forgotpassword).performClick();
        answer("0123456789");
        // The ForgotPasswordTimerService started above is still running, so the second request is
        // refused.
        assertEquals("Cannot forgot password again within 3min", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firstLoginScreenChecksItsFieldsAndSignsIn() throws Exception {
        // The first login screen must also send the reserved-character password correctly.
        serveChanged("secret1", "p&ss+1 #%");
        LoginActivity login = start(LoginActivity.class, null);
        await(() -> text(login.getWindow().getDecorView(), R.id.tv_runtips).length() > 0);
        assertEquals("Welcome! Register with your phone number to get your Member ID.", text(login.getWindow().getDecorView(), R.id.tv_runtips));

        EditText phone = (EditText) login.findViewById(R.id.et_regphone);
        phone.setText("01-234");
        login.findViewById(R.id.btn_register).performClick();
        // The dash fails the digits-only phone check, and the error is set on the phone field.
        assertEquals("enter a valid phone numbers", phone.getError().toString());

        EditText memberId = (EditText) login.findViewById(R.id.et_memberid);
        login.findViewById(R.id.btn_signin).performClick();
        // An empty member id is refused on the field before any request is sent.
        assertEquals("cannot be empty", memberId.getError().toString());

        memberId.setText("GX1000");
        ((EditText) login.findViewById(R.id.et_password)).setText("p&ss+1 #%");
        login.findViewById(R.id.btn_signin).performClick();
        await(login::isFinishing);
        assertEquals(HomeActivity.class.getName(), started(login).getComponent().getClassName());
    }
}
