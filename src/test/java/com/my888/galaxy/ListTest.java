/*
 * Checks the list screens filled from the API data file. The game-id list shows each game's login
 * and a password of fixed length, and the bank list shows the account rows. Play Now launches a
 * game the package manager reports as installed and opens the download page for one it does not.
 * Its Downloads button opens the system downloads view.
 */
package com.my888.galaxy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import java.util.ArrayList;

public class ListTest extends AppTestCase {

    @Test
    public void gameIdListsTheMembersGameAccounts() {
        GameIdActivity screen = start(GameIdActivity.class, click(home(), R.id.btn_gameid));
        assertEquals("Use these logins in each game.", text(screen.getWindow().getDecorView(), R.id.tv_runtips));
        ListView lv = list(screen);
        assertEquals(2, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("Lucky Slots", text(row, R.id.lv_gamename));
        assertEquals("User ID: gx1000g2", text(row, R.id.lv_gameusername));
        // Only the password's length is asserted, not its text.
        assertEquals(18, text(row, R.id.lv_gamepassword).length());
    }

    @Test
    public void bankInfoListsTheCompanysAccounts() {
        BankInfoActivity screen = start(BankInfoActivity.class, null);
        ListView lv = list(screen);
        assertEquals(2, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("Public Bank", text(row, R.id.lv_gamename));
        assertEquals("Galaxy Services", text(row, R.id.lv_gameusername));
        assertEquals("318855667788", text(row, R.id.lv_gamepassword));
    }

    @Test
    public void playNowLaunchesAnInstalledGameOrOpensItsDownload() {
        // Registering a launcher activity for this package makes the package manager report the
        // first game as installed.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.oceanking");
        ResolveInfo game = new ResolveInfo();
        game.activityInfo = new ActivityInfo();
        game.activityInfo.packageName = "com.example.oceanking";
        game.activityInfo.name = "com.example.oceanking.Main";
        PlayNowActivity screen = start(PlayNowActivity.class, click(home(), R.id.btn_playnow));
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(launch, game);
        ListView lv = list(screen);
        // The list is read after the resolve info is added, so the first row's game counts as
        // installed.
        assertEquals("Ocean King", text(lv.getAdapter().getView(0, null, lv), R.id.lv_gamename));

        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        assertEquals("com.example.oceanking", started(screen).getComponent().getPackageName());

        // The second game has no launcher entry, so its click opens the download page instead.
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        Intent download = started(screen);
        assertEquals(WebViewActivity.class.getName(), download.getComponent().getClassName());
        assertEquals("https://example.com/games/luckyslots.apk", download.getStringExtra("URL"));
        assertEquals("Download the games to your phone.", download.getStringExtra("runtips"));

        ArrayList<View> downloads = new ArrayList<>();
        // The button is found by its visible text.
        screen.getWindow().getDecorView().findViewsWithText(downloads, "Downloads", View.FIND_VIEWS_WITH_TEXT);
        downloads.get(0).performClick();
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, started(screen).getAction());
    }
}
