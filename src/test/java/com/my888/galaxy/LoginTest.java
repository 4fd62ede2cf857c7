package com.my888.galaxy;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTestCase {

    @Test
    public void launcherShowsLoginPageMessage() {
        Login2Activity login = Robolectric.buildActivity(Login2Activity.class).setup().get();
        TextView tips = (TextView) login.findViewById(R.id.tv_runtips);
        await(() -> tips.getText().length() > 0);
        assertEquals("Welcome back! Sign in with your Member ID and password.", tips.getText().toString());
    }
}
