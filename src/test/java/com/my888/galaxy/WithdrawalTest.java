/*
 * Drives the withdrawal screen end to end under Robolectric, using helpers inherited from
 * AppTestCase to open screens, click, read text and handle dialogs. The first test opens the
 * screen from home and checks the minimum amount. It then fills the confirmation panel through two
 * choice dialogs and confirms, which should show the pending alert and start the timer service.
 * Reopening must list the request and refuse a repeat. The second test first strips the served
 * game list, so the game chooser has nothing to pick.
 */
package com.my888.galaxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.my888.galaxy.service.WithdrawalTimerService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class WithdrawalTest extends AppTestCase {

    /**
     * Sends a bare touch-down at (0,0) rather than a click to open the field's choice dialog. It
     * then checks the 0-based row item and presses the positive button.
     */
    static void choose(WithdrawalActivity screen, int field, int item) {
        long now = SystemClock.uptimeMillis();
        screen.findViewById(field).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        android.support.v7.app.AlertDialog dialog = choice();
        dialog.getListView().setItemChecked(item, true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the dialog to close, so callers that read the panel next do not see it still
        // open.
        await(() -> !dialog.isShowing());
    }

    @Test
    public void withdrawalIsConfirmedListedAndNotRepeatedWithin3Minutes() {
        HomeActivity home = home();
        Intent open = click(home, R.id.btn_withdrawal);
        WithdrawalActivity screen = start(WithdrawalActivity.class, open);
        // A new member's withdrawal list starts empty.
        assertEquals(0, list(screen).getAdapter().getCount());

        EditText amount = (EditText) screen.findViewById(R.id.et_withdrawal);
        View panel = screen.findViewById(R.id.dialog_withdrawal);
        amount.setText("20");
        screen.findViewById(R.id.btn_withdrawal).performClick();
        // 20 is under the minimum of 50, so the error sits on the field and the confirmation panel
        // stays hidden.
        assertEquals("Min withdrawal 50", amount.getError().toString());
        assertEquals(View.GONE, panel.getVisibility());

        amount.setText("80");
        screen.findViewById(R.id.btn_withdrawal).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("80", text(panel, R.id.et_final_withdrawal));
        choose(screen, R.id.et_final_game, 1);
        assertEquals("Lucky Slots | gx1000g2", text(panel, R.id.et_final_game));
        // Row 9 is the tenth bank of the served list.
        choose(screen, R.id.et_final_bank, 9);
        assertEquals("MayBank", text(panel, R.id.et_final_bank));
        ((EditText) panel.findViewById(R.id.et_final_name)).setText("Ali Bin Abu");
        ((EditText) panel.findViewById(R.id.et_final_account)).setText("1122334455");
        screen.findViewById(R.id.btn_final_confirm).performClick();
        // Once pressed, the confirm button must stay disabled while the request is out.
        assertFalse(screen.findViewById(R.id.btn_final_confirm).isEnabled());

        // This is the back office's reply message, shown as is in the alert.
        assertEquals("Withdrawal of 80 from gx1000g2 is pending", alertMessage());
        assertEquals(WithdrawalTimerService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        pressAlert(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(screen.isFinishing());

        WithdrawalActivity again = start(WithdrawalActivity.class, open);
        ListView lv = list(again);
        assertEquals(1, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("gx1000g2", text(row, R.id.lv_gameid));
        assertEquals("80", text(row, R.id.lv_amount));
        assertEquals("Pending", text(row, R.id.lv_status));
        // The holder name is kept in local storage for later forms.
        assertEquals("Ali Bin Abu", memory().loadString("Withdrawal_BankHolderName"));

        ((EditText) again.findViewById(R.id.et_withdrawal)).setText("80");
        again.findViewById(R.id.btn_withdrawal).performClick();
        // A second request within three minutes is refused by toast, and the panel stays hidden.
        assertEquals("Cannot withdrawal again within 3min", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, again.findViewById(R.id.dialog_withdrawal).getVisibility());
    }

    @Test
    public void aMemberWithoutGameAccountsPicksNone() throws Exception {
        serveChanged("(?s)\"Games\": \\[.*?\\]", "\"Games\": []");
        WithdrawalActivity screen = start(WithdrawalActivity.class, click(home(), R.id.btn_withdrawal));
        ((EditText) screen.findViewById(R.id.et_withdrawal)).setText("80");
        screen.findViewById(R.id.btn_withdrawal).performClick();
        choose(screen, R.id.et_final_game, 0);
        // With no accounts, picking row 0 leaves the game field empty.
        assertEquals("", text(screen.findViewById(R.id.dialog_withdrawal), R.id.et_final_game));
    }
}
