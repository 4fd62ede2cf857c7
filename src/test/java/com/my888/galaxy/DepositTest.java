/*
 * Walks a deposit from the amount form to splitting it over the member's games, using the API data
 * file. The first test checks the form's errors, then the split screen's mismatch alert, the
 * confirmation text and the final message. The second test stops the server partway to check that
 * a lost answer closes the games screen after an alert. It also checks that a screen whose list
 * never loaded ignores submit.
 */
package com.my888.galaxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;

public class DepositTest extends AppTestCase {

    /**
     * Clicks the given row, then types the amount into the input dialog it opens and presses OK.
     */
    static void enter(DepositGameActivity screen, int game, String amount) {
        ListView lv = (ListView) screen.findViewById(R.id.lv);
        // The row view comes from the adapter, and the row index serves as both position and id.
        lv.performItemClick(lv.getAdapter().getView(game, null, lv), game, game);
        answer(amount);
    }

    @Test
    public void depositIsSplitOverTheGames() {
        // home() leaves MinDepositAmount at 30 from the data file, which drives the "Min deposit
        // 30" error.
        DepositActivity deposit = start(DepositActivity.class, click(home(), R.id.btn_deposit));
        assertEquals("Transfer to one of our bank accounts, then enter the amount.", text(deposit.getWindow().getDecorView(), R.id.tv_runtips));
        EditText amount = (EditText) deposit.findViewById(R.id.et_deposit);
        deposit.findViewById(R.id.btn_deposit).performClick();
        assertEquals("Cannot be empty", amount.getError().toString());
        amount.setText("20");
        deposit.findViewById(R.id.btn_deposit).performClick();
        assertEquals("Min deposit 30", amount.getError().toString());

        amount.setText("100");
        deposit.findViewById(R.id.btn_deposit).performClick();
        await(deposit::isFinishing);
        DepositGameActivity games = start(DepositGameActivity.class, started(deposit));
        assertEquals("100", text(games.getWindow().getDecorView(), R.id.tv_depositamount));
        ListView lv = list(games);
        assertEquals(2, lv.getAdapter().getCount());

        // 60 + 30 = 90, not the deposit of 100, so submit must show the mismatch alert.
        enter(games, 0, "60");
        enter(games, 1, "30");
        assertEquals("30", text(lv.getAdapter().getView(1, null, lv), R.id.lv_gameamount));
        games.findViewById(R.id.btn_submit).performClick();
        assertEquals("All games amount are not equal deposit amount", alertMessage());
        pressAlert(DialogInterface.BUTTON_NEGATIVE);

        // Entering row 1 again replaces its 30 with 40, bringing the total to 60 + 40 = 100.
        enter(games, 1, "40");
        games.findViewById(R.id.btn_submit).performClick();
        assertEquals("Are you confirm want to deposit to following Games?\n\nOcean King - 60\nLucky Slots - 40\n", alertMessage());
        pressAlert(DialogInterface.BUTTON_POSITIVE);
        // The confirmed total is shown as 100.0, a parsed number rather than the typed "100".
        assertEquals("Deposit of 100.0 split over your games", alertMessage());
        pressAlert(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(games.isFinishing());
    }

    @Test
    public void failedRequestsLeaveTheGameScreenUsable() {
        home();
        // These are the values DepositActivity stores on success, so the games screen can open
        // directly.
        memory().saveString("deposit_idn", "1");
        memory().saveString("deposit_amount", "60");
        DepositGameActivity games = start(DepositGameActivity.class, null);
        list(games);
        enter(games, 0, "60");
        games.findViewById(R.id.btn_submit).performClick();
        alertMessage();
        // Stopping after the confirmation appears but before OK means only the submit request goes
        // unanswered.
        server.stop(0);
        pressAlert(DialogInterface.BUTTON_POSITIVE);
        assertEquals("No answer from the server\nPlease contact customer service", alertMessage());
        pressAlert(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(games.isFinishing());

        // The server is already down, so this screen's list never loads and submit must leave it
        // open.
        DepositGameActivity unloaded = start(DepositGameActivity.class, null);
        unloaded.findViewById(R.id.btn_submit).performClick();
        assertFalse(unloaded.isFinishing());
    }
}
