/*
 * Checks the home screen against the API data file. It covers the member line and the stored
 * minimum amounts, and the update prompt when the served app version changes. It also covers the
 * live chat visitor name, the pages opened by the download, bank info and help buttons, and that
 * logging out from help sends home back to login when it resumes.
 */
package com.my888.galaxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.livechatinc.inappchat.ChatWindowActivity;
import com.my888.galaxy.util.Obj_Save;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class HomeTest extends AppTestCase {

    @Test
    public void homeShowsTheMemberAndSavesTheMinimumAmounts() {
        View home = home().getWindow().getDecorView();
        assertEquals("APP Member ID: GX1000", text(home, R.id.tv_appmemberid));
        assertEquals("Deposits and withdrawals are served 24 hours a day.", text(home, R.id.tv_runtips));
        Obj_Save memory = memory();
        // These minimums are read later by other screens, for example the deposit form's 30.
        assertEquals("30", memory.loadString("MinDepositAmount"));
        assertEquals("50", memory.loadString("MinWithdrawAmount"));
        assertEquals("10", memory.loadString("MinAmountPreGame"));
    }

    @Test
    public void anotherAppVersionPromptsForTheUpdate() throws Exception {
        HomeActivity home = home();
        assertFalse(home.isFinishing());

        // Raises the served AppVersion to 1.1, so the app's version no longer matches and the
        // prompt appears.
        serveChanged("\"AppVersion\", \"Value\": \"1.0\"", "\"AppVersion\", \"Value\": \"1.1\"");

        // A null intent works because the home() call above left the member signed in.
        HomeActivity again = start(HomeActivity.class, null);
        assertEquals("New Version Update", alertMessage());
        // The negative button both opens the update link and finishes the screen.
        pressAlert(DialogInterface.BUTTON_NEGATIVE);
        Intent update = started(again);
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals("https://example.com/app/update", update.getDataString());
        assertTrue(again.isFinishing());
    }

    @Test
    public void anUpdateWithoutItsLinkStillClosesTheApp() throws Exception {
        // Marking the member signed in lets home start without going through login.
        memory().saveBoolean("user_islogin", true);
        // The patterns are regular expressions, so the dot in 1.0 is escaped. Renaming the
        // AppUpdateLink key leaves the data with no update link.
        serveChanged("\"1\\.0\"", "\"1.1\"", "\"AppUpdateLink\"", "\"Unused\"");
        HomeActivity again = start(HomeActivity.class, null);
        assertEquals("New Version Update", alertMessage());
        pressAlert(DialogInterface.BUTTON_NEGATIVE);
        // With no link, whatever is started is not a view intent, yet the screen still finishes.
        assertNotEquals(Intent.ACTION_VIEW, started(again).getAction());
        assertTrue(again.isFinishing());
    }

    @Test
    public void liveChatOpensWithTheMembersName() {
        HomeActivity home = home();
        // click returns the next activity that the screen started after the button press.
        Intent fromHome = click(home, R.id.btn_livechat);
        assertEquals(ChatWindowActivity.class.getName(), fromHome.getComponent().getClassName());
        assertEquals("MyGalaxy888: GX1000", fromHome.getStringExtra("KEY_VISITOR_NAME"));

        // Help reads the member id stored by the sign-in above, so both visitor names match.
        HelpActivity help = start(HelpActivity.class, null);
        Intent fromHelp = click(help, R.id.btn_livechat);
        assertEquals(ChatWindowActivity.class.getName(), fromHelp.getComponent().getClassName());
        assertEquals("MyGalaxy888: GX1000", fromHelp.getStringExtra("KEY_VISITOR_NAME"));
    }

    @Test
    public void downloadAndBankInfoOpenTheirPages() {
        HomeActivity home = home();
        WebViewActivity download = start(WebViewActivity.class, click(home, R.id.btn_download));
        assertEquals("Download the games to your phone.", text(download.getWindow().getDecorView(), R.id.tv_runtips));
        WebView page = (WebView) download.findViewById(R.id.webview);
        assertEquals("https://example.com/app/download", shadowOf(page).getLastLoadedUrl());
        // False means followed links stay inside the WebView.
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.com/next"));

        Intent bankInfo = click(home, R.id.btn_bankinfo);
        assertEquals(WebViewActivity.class.getName(), bankInfo.getComponent().getClassName());
        assertEquals("https://example.com/app/bankinfo", bankInfo.getStringExtra("URL"));
        assertEquals("Our bank accounts for deposits.", bankInfo.getStringExtra("runtips"));
    }

    @Test
    public void helpPagesOpenTheirLinksAndLogoutSignsOut() {
        // A controller is kept so home can be paused and resumed after the logout.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, signIn()).setup();
        Help2Activity help = start(Help2Activity.class, click(home.get(), R.id.btn_help));
        // The help links arrive from the server. Waiting on the last one makes sure all three are
        // set before the clicks.
        await(() -> help.AppContactUsLink != null);
        assertEquals("https://example.com/app/how-to-deposit", click(help, R.id.btn_deposit).getStringExtra("URL"));
        assertEquals("https://example.com/app/how-to-withdraw", click(help, R.id.btn_withdraw).getStringExtra("URL"));
        assertEquals("https://example.com/app/contact", click(help, R.id.btn_contactus).getStringExtra("URL"));

        help.findViewById(R.id.btn_logout).performClick();
        assertTrue(help.isFinishing());
        // Home has to notice the logout when it resumes. The pause and resume trigger that check.
        home.pause().resume();
        assertEquals(Login2Activity.class.getName(), started(home.get()).getComponent().getClassName());
        assertTrue(home.get().isFinishing());
    }
}
