/*
 * Shows a member's withdrawal history and lets them send a new withdrawal request to the server.
 * onCreate wires the views. Tapping the withdrawal button checks the cool-down and the amount,
 * then shows an in-page confirm panel filled with the last saved bank details. Tapping the game or
 * bank field opens a picker, and the chosen game account's IDN is kept in the game field's hint
 * while its text shows a readable label. Confirm checks the cool-down again, validates each field,
 * saves the bank details and sends the request. A success code starts WithdrawalTimerService and
 * stores the send time, and these two together enforce a 180-second gap between requests.
 */
package com.my888.galaxy;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.my888.galaxy.service.WithdrawalTimerService;
import com.my888.galaxy.util.Obj_DateTimePicker;
import com.my888.galaxy.util.Obj_Dialog;
import com.my888.galaxy.util.Obj_RegularExpression;
import com.my888.galaxy.util.Obj_Save;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the view references and the chosen game account that the click handlers, touch handlers
 * and picker dialogs share.
 */
public class WithdrawalActivity extends AppCompatActivity {

    Button btn_withdrawal;
    EditText et_withdrawal;
    TextView tv_runtips;
    LayoutInflater inflater;
    ListView lv;
    Obj_Dialog dialog;
    Obj_DateTimePicker dateTime;
    Obj_RegularExpression re;
    Obj_Save memory;
    /**
     * Lower bound for a request, read once in onCreate from the value saved under
     * "MinWithdrawAmount"; amounts below it are refused before the confirm panel opens.
     */
    int MinWithdrawAmount;

    /**
     * The confirm panel is a ScrollView inside this layout, not a real dialog. Its visibility
     * alone decides whether it is shown, and onBackPressed checks that visibility.
     */
    ScrollView dialog_withdrawal;
    EditText et_final_withdrawal, et_final_game, et_final_bank, et_final_name, et_final_account;
    Button btn_final_confirm, btn_final_cancel;
    /**
     * Set only when the user presses OK in the game picker. _Member_GameAccountIDN is also copied
     * into et_final_game's hint, and the hint is what the confirm handler reads.
     */
    String _Member_GameAccountIDN, _GameName, _LoginID;

    AQuery aq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal);

        aq = new AQuery(this);

        dialog = new Obj_Dialog(this);
        dateTime = new Obj_DateTimePicker();
        re = new Obj_RegularExpression();
        memory = new Obj_Save(this);
        lv = (ListView) findViewById(R.id.lv);
        btn_withdrawal = (Button) findViewById(R.id.btn_withdrawal);
        et_withdrawal = (EditText) findViewById(R.id.et_withdrawal);
        tv_runtips = (TextView) findViewById(R.id.tv_runtips);

        dialog_withdrawal = (ScrollView) findViewById(R.id.dialog_withdrawal);
        et_final_withdrawal = (EditText) findViewById(R.id.et_final_withdrawal);
        et_final_game = (EditText) findViewById(R.id.et_final_game);
        et_final_bank = (EditText) findViewById(R.id.et_final_bank);
        et_final_name = (EditText) findViewById(R.id.et_final_name);
        et_final_account = (EditText) findViewById(R.id.et_final_account);
        btn_final_confirm = (Button) findViewById(R.id.btn_final_confirm);
        btn_final_cancel = (Button) findViewById(R.id.btn_final_cancel);

        // Clearing the key listener stops typing in these three fields. The amount is copied from
        // the main field, and the game and bank come only from the pickers.
        et_final_withdrawal.setKeyListener(null);
        et_final_game.setKeyListener(null);
        et_final_bank.setKeyListener(null);

        // An empty hint means no game is chosen yet. The confirm handler reads the hint, not the
        // text, so it reports "Cannot be empty" until a game is picked.
        et_final_game.setHint("");

        // The launching Intent must carry an extras bundle with a "runtips" string; getExtras()
        // returns null when no extras were put.
        String runtips = getIntent().getExtras().getString("runtips");
        // A TextView must be selected for marquee ellipsizing to scroll; onResume sets this again.
        tv_runtips.setSelected(true);
        tv_runtips.setText(runtips);

        MinWithdrawAmount = re.toINT(memory.loadString("MinWithdrawAmount"));

        btn_withdrawal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There are two cool-down checks: the timer service is still running, or the saved
                // send time (in epoch seconds) is less than 180 seconds ago. Example: with a saved
                // time of 1000 and a current time of 1150, 150 < 180, so the tap is refused.
                if (isMyServiceRunning()) {
                    Toast.makeText(getApplicationContext(), "Cannot withdrawal again within 3min", Toast.LENGTH_SHORT).show();
                } else if (System.currentTimeMillis()/1000 - memory.loadLong("WithdrawalTimerService") < 180) {
                    Toast.makeText(getApplicationContext(), "Cannot withdrawal again within 3min", Toast.LENGTH_SHORT).show();
                } else {
                    String withdrawalAmount = et_withdrawal.getText().toString();
                    if (!withdrawalAmount.isEmpty()) {
                        // A double amount is compared with the int minimum. With a minimum of 50,
                        // an entry of 49.99 is refused and 50 opens the panel.
                        if (re.toDouble(withdrawalAmount) < MinWithdrawAmount) {
                            et_withdrawal.setError("Min withdrawal "+MinWithdrawAmount);
                        } else {
                            et_final_withdrawal.setText(withdrawalAmount);
                            dialog_withdrawal.setVisibility(View.VISIBLE);
                            hideSoftKeybord(et_withdrawal);
                        }
                    } else {
                        et_withdrawal.setError("Cannot be empty");
                    }
                    // These run whenever the cool-down has passed, even if the amount was empty or
                    // too small, so saved bank details replace any unconfirmed edits in the panel.
                    et_final_bank.setText(memory.loadString("Withdrawal_BankTypeName"));
                    et_final_name.setText(memory.loadString("Withdrawal_BankHolderName"));
                    et_final_account.setText(memory.loadString("Withdrawal_BankHolderNumber"));
                }
            }
        });

        // The picker fires only on ACTION_DOWN, so one tap opens one dialog rather than one per
        // move event. Returning false lets the EditText handle the touch as usual.
        et_final_game.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    droidSelectGame();
                }
                return false;
            }
        });
        // Same pattern as the game field: one bank picker per press, and the touch still reaches
        // the field.
        et_final_bank.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    droidSelectBank();
                }
                return false;
            }
        });
        // Cancel only hides the panel. Its values stay in place until the withdrawal button or a
        // picker changes them.
        btn_final_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_withdrawal.setVisibility(View.GONE);
            }
        });
        btn_final_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The cool-down is checked again because the panel can be opened before a request
                // succeeds and confirmed after it, inside the 180-second window.
                if (isMyServiceRunning()) {
                    Toast.makeText(getApplicationContext(), "Cannot withdrawal again within 3min", Toast.LENGTH_SHORT).show();
                } else if (System.currentTimeMillis()/1000 - memory.loadLong("WithdrawalTimerService") < 180) {
                    Toast.makeText(getApplicationContext(), "Cannot withdrawal again within 3min", Toast.LENGTH_SHORT).show();
                } else {

                    String withdrawal = et_final_withdrawal.getText().toString();
                    // This is the account IDN stored in the hint by the game picker, not the
                    // "GameName | LoginID" text the user sees.
                    String game = et_final_game.getHint().toString();
                    String bank = et_final_bank.getText().toString();
                    String name = et_final_name.getText().toString();
                    String account = et_final_account.getText().toString();

                    // Checks stop at the first empty field, so at most one error shows per tap, in
                    // the order amount, game, bank, name, account.
                    if (withdrawal.isEmpty()) {
                        et_final_withdrawal.setError("Cannot be empty");
                    } else if (game.isEmpty()) {
                        et_final_game.setError("Cannot be empty");
                    } else if (bank.isEmpty()) {
                        et_final_bank.setError("Cannot be empty");
                    } else if (name.isEmpty()) {
                        et_final_name.setError("Cannot be empty");
                    } else if (account.isEmpty()) {
                        et_final_account.setError("Cannot be empty");
                    } else {

                        // Bank details are saved before sending, so the panel is filled with them
                        // next time even if the server rejects this request.
                        memory.saveString("Withdrawal_BankTypeName", bank);
                        memory.saveString("Withdrawal_BankHolderName", name);
                        memory.saveString("Withdrawal_BankHolderNumber", account);

                        // HashKey is built from the user IDN, game, bank, name, account, the
                        // current hour as yyyyMMddHH and a fixed suffix, passed through
                        // re.replaceSpace and re.toMD5 and then upper-cased. The amount is not
                        // part of it, and the key changes each hour.
                        String url = getString(R.string.api_domain) + "Withdraw_AddNew2.ashx?" +
                                "MemberIDN=" + memory.loadString("user_idn") +
                                "&Member_GameAccountIDN=" + game +
                                "&RequestAmount=" + Uri.encode(withdrawal) +
                                "&BankTypeName=" + Uri.encode(bank) +
                                "&BankHolderName=" + Uri.encode(name) +
                                "&BankHolderNumber=" + Uri.encode(account) +
                                "&HashKey=" + re.toMD5(re.replaceSpace(
                                memory.loadString("user_idn") + game + bank + name + account + dateTime.getDateTime("yyyyMMddHH") + "YOUR_HASH_SALT")).toUpperCase();
                        // Disabling confirm while the request runs stops a second submit. The
                        // callback turns it back on for every outcome, including a null response.
                        btn_final_confirm.setEnabled(false);
                        aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
                            @Override
                            public void callback(String url, JSONObject json, AjaxStatus status) {
                                btn_final_confirm.setEnabled(true);
                                // A null json means no usable JSON came back. The panel stays open
                                // and no message is shown.
                                if (json == null) {
                                    return;
                                }
                                try {

                                    // Only a ResponeCode of "201" counts as success. Any other
                                    // code shows ResponeMessage as an error with a note to contact
                                    // customer service.
                                    if (json.getString("ResponeCode").equals("201")) {
                                        Intent i = new Intent(WithdrawalActivity.this, WithdrawalTimerService.class);
                                        startService(i);
                                        // The send time is stored in epoch seconds, the same unit
                                        // the cool-down checks compare against.
                                        memory.saveLong("WithdrawalTimerService", System.currentTimeMillis()/1000);
                                        dialog.showAlertDialog1("Info", json.getString("ResponeMessage"), "OK");
                                    } else {
                                        dialog.showAlertDialog("Error", json.getString("ResponeMessage") + "\n" + "Please contact customer service", "OK");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }
        });
        // Handles the Obj_Dialog buttons: button 1 finishes this activity, and buttons 2 and 3 do
        // nothing.
        dialog.buttonOnClick = new Obj_Dialog.ButtonOnClick() {
            @Override
            public void onClickButton1() {
                finish();
            }

            @Override
            public void onClickButton2() {

            }

            @Override
            public void onClickButton3() {

            }
        };

        // The history list loads once, at creation. A successful withdrawal does not reload it
        // here.
        droidListView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on each resume so the tip text is selected after returning to this screen.
        tv_runtips.setSelected(true);
    }

    private void droidListView() {

        // The inflater is kept in a field because the adapter's getView below uses it to create
        // row views.
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The progress dialog is dismissed at the start of the callback, whatever the response.
        dialog.showProgressDialog("Info", "Loading...");

        // This uses the same hash scheme as the withdrawal request, but over only the user IDN,
        // the current hour and the suffix.
        String url = getString(R.string.api_domain) + "Withdraw_Listing.ashx?MemberIDN="+ memory.loadString("user_idn") +"&HashKey="+
                re.toMD5(re.replaceSpace(memory.loadString("user_idn")+dateTime.getDateTime("yyyyMMddHH")+"YOUR_HASH_SALT")).toUpperCase();
        aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {

                dialog.dismissProgressDialog();

                if (json != null){

                    try {

                        String jsonCategory = "Detail";

                        // from keys and to view IDs pair by index, so from[k] is shown in the view
                        // to[k].
                        String from[] = {"lv_date","lv_gameid","lv_amount","lv_status","lv_remark"};
                        int to[] = {R.id.lv_date,R.id.lv_gameid,R.id.lv_amount,R.id.lv_status,R.id.lv_remark};
                        ArrayList<HashMap<String, String>> itemList = new ArrayList<>();

                        // Each Detail entry becomes one row map. A missing array or key throws
                        // JSONException, which drops the whole list and leaves the adapter unset.
                        for (int i = 0; i < json.getJSONArray(jsonCategory).length(); i++) {
                            HashMap<String, String> map = new HashMap<>();
                            map.put(from[0], json.getJSONArray(jsonCategory).getJSONObject(i).getString("CreateDate"));
                            map.put(from[1], json.getJSONArray(jsonCategory).getJSONObject(i).getString("GameID"));
                            map.put(from[2], json.getJSONArray(jsonCategory).getJSONObject(i).getString("RequestAmount"));
                            map.put(from[3], json.getJSONArray(jsonCategory).getJSONObject(i).getString("Status"));
                            map.put(from[4], json.getJSONArray(jsonCategory).getJSONObject(i).getString("Remark"));
                            itemList.add(map);
                        }
                        // getView is overridden to bind the five TextViews by hand from itemList.
                        // A recycled convertView is reused, and a new row is inflated only when it
                        // is null.
                        SimpleAdapter adapter = new SimpleAdapter(WithdrawalActivity.this, itemList, R.layout.lv_deposit, from, to) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View vi = convertView;
                                if (convertView == null) {
                                    vi = inflater.inflate(R.layout.lv_deposit, null);
                                }

                                TextView lv_date = (TextView) vi.findViewById(R.id.lv_date);

                                TextView lv_gameid = (TextView) vi.findViewById(R.id.lv_gameid);

                                TextView lv_amount = (TextView) vi.findViewById(R.id.lv_amount);

                                TextView lv_status = (TextView) vi.findViewById(R.id.lv_status);

                                TextView lv_remark = (TextView) vi.findViewById(R.id.lv_remark);

                                // position indexes itemList directly, so the list and the
                                // adapter's data must stay the same size and order.
                                HashMap<String, String> data = itemList.get(position);

                                lv_date.setText(data.get(from[0]));
                                lv_gameid.setText(data.get(from[1]));
                                lv_amount.setText(data.get(from[2]));
                                lv_status.setText(data.get(from[3]));
                                lv_remark.setText(data.get(from[4]));

                                return vi;
                            }
                        };

                        lv.setAdapter(adapter);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * First step of game selection: fetches the member's game accounts, then passes three parallel
     * arrays to the overload below. The progress dialog covers the wait.
     */
    public void droidSelectGame() {

        dialog.showProgressDialog("Info","Loading...");

        String url = getString(R.string.api_domain)+"Member_GameAccount.ashx?MemberIDN="+memory.loadString("user_idn")+
                "&HashKey="+re.toMD5(re.replaceSpace(memory.loadString("user_idn")+dateTime.getDateTime("yyyyMMddHH")+"YOUR_HASH_SALT")).toUpperCase();
        aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {

                dialog.dismissProgressDialog();

                if (json != null){

                    try {

                        // All three arrays are sized from one Detail length and filled at the same
                        // index, so entry i of each describes one account.
                        CharSequence [] Member_GameAccountIDN = new CharSequence[json.getJSONArray("Detail").length()];
                        CharSequence [] GameName = new CharSequence[json.getJSONArray("Detail").length()];
                        CharSequence [] LoginID = new CharSequence[json.getJSONArray("Detail").length()];


                        for (int i = 0; i<json.getJSONArray("Detail").length(); i++){

                            Member_GameAccountIDN[i] = json.getJSONArray("Detail").getJSONObject(i).getString("Member_GameAccountIDN");
                            GameName[i] = json.getJSONArray("Detail").getJSONObject(i).getString("GameName");
                            LoginID[i] = json.getJSONArray("Detail").getJSONObject(i).getString("LoginID");
                        }

                        // The picker opens even when Detail is empty. Its OK handler then returns
                        // without changing anything.
                        droidSelectGame(Member_GameAccountIDN, GameName, LoginID);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Item 0 starts checked and the list has a null item listener, so only OK acts, reading
     * whichever position is checked at that moment.
     */
    public void droidSelectGame(final CharSequence [] Member_GameAccountIDN, final CharSequence [] GameName, final CharSequence [] LoginID) {
        new AlertDialog.Builder(this)
                .setSingleChoiceItems(GameName, 0, null)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // With no accounts there is nothing to index, so OK leaves any earlier
                        // choice in place.
                        if (GameName.length == 0) {
                            return;
                        }
                        int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                        _Member_GameAccountIDN = Member_GameAccountIDN[selectedPosition].toString();
                        _GameName = GameName[selectedPosition].toString();
                        _LoginID = LoginID[selectedPosition].toString();
                        // The text shows "GameName | LoginID" to the user, while the hint carries
                        // the account IDN that the confirm handler sends.
                        et_final_game.setText(_GameName+" | "+_LoginID);
                        et_final_game.setHint(_Member_GameAccountIDN);
                    }
                }).show();
    }

    public void droidSelectBank() {

        // Fixed list of choices. Item 0 starts checked, so pressing OK without tapping picks the
        // first bank.
        final CharSequence [] items = {"Affin Bank", "Alliance Bank", "AmBank", "Bank Islam", "Bank Rakyat", "BSN Bank", "CIMB Bank", "Citi Bank", "Hong Leong Bank", "MayBank", "Public Bank", "RHB Bank"};
        new AlertDialog.Builder(this)
                .setSingleChoiceItems(items, 0, null)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
                        et_final_bank.setText(items[selectedPosition]);
                    }
                }).show();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the confirm panel if it is open, and leaves the activity only when the
        // panel is already hidden.
        if (dialog_withdrawal.getVisibility() == View.GONE) {
            super.onBackPressed();
        } else {
            dialog_withdrawal.setVisibility(View.GONE);
        }
    }

    /**
     * Public with a single View argument, the signature an android:onClick attribute in a layout
     * needs.
     */
    public void btn_backOnClick(View v) {
        this.finish();
    }

    private void hideSoftKeybord(EditText myEditText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The window token of the given field identifies the window whose soft keyboard is closed;
        // 0 passes no extra flags.
        imm.hideSoftInputFromWindow(myEditText.getWindowToken(), 0);
    }

    /**
     * determine whether the WithdrawalTimerService service is running or not
     */
    public boolean isMyServiceRunning() {
        // Scans every running service for WithdrawalTimerService by its class name.
        // Integer.MAX_VALUE asks for the list with no size limit.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.my888.galaxy.service.WithdrawalTimerService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
