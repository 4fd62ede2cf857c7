/*
 * Takes a deposit amount from the member, checks it, and records it with the server. The click
 * handler rejects empty input and amounts below the stored minimum, then calls droidDeposit.
 * droidDeposit sends the member id, the amount and a hash key to the Deposit_AddNew endpoint. On
 * response code 201 it stores the returned deposit id and the typed amount, opens
 * DepositGameActivity and finishes. Any other code shows the server's message in an alert.
 */
package com.my888.galaxy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.my888.galaxy.util.Obj_DateTimePicker;
import com.my888.galaxy.util.Obj_Dialog;
import com.my888.galaxy.util.Obj_RegularExpression;
import com.my888.galaxy.util.Obj_Save;

import org.json.JSONException;
import org.json.JSONObject;

public class DepositActivity extends AppCompatActivity {

    TextView tv_runtips;
    EditText et_deposit;
    Button btn_deposit;

    AQuery aq;
    Obj_Dialog dialog;
    Obj_DateTimePicker dateTime;
    Obj_RegularExpression re;
    Obj_Save memory;
    /**
     * Read once in onCreate, so a minimum saved while this screen is open takes effect only the
     * next time it opens.
     */
    int MinDepositAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit);

        aq = new AQuery(this);
        dialog = new Obj_Dialog(this);
        dateTime = new Obj_DateTimePicker();
        re = new Obj_RegularExpression();
        memory = new Obj_Save(this);

        tv_runtips = (TextView) findViewById(R.id.tv_runtips);
        et_deposit = (EditText) findViewById(R.id.et_deposit);
        btn_deposit = (Button) findViewById(R.id.btn_deposit);

        // Expects the starting intent to carry extras holding "runtips", which the home screen's
        // deposit button supplies.
        String runtips = getIntent().getExtras().getString("runtips");
        // A TextView scrolls marquee text only while selected, so this keeps a long tip moving if
        // the layout uses marquee.
        tv_runtips.setSelected(true);
        tv_runtips.setText(runtips);

        // A stored "30" becomes 30 here and reappears in the "Min deposit 30" error.
        MinDepositAmount = re.toINT(memory.loadString("MinDepositAmount"));

        btn_deposit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String depositAmount = et_deposit.getText().toString();
                // Empty input is caught first and never reaches the numeric comparison.
                if (depositAmount.isEmpty()) {
                    et_deposit.setError("Cannot be empty");
                } else if (re.toDouble(depositAmount) < MinDepositAmount) {
                    et_deposit.setError("Min deposit " + MinDepositAmount);
                } else {
                    // Hides the keyboard before the progress dialog opens over the form.
                    hideSoftKeybord(et_deposit);
                    droidDeposit(depositAmount);
                }
            }
        });
    }

    private void droidDeposit(final String amount) {
        dialog.showProgressDialog("Info", "Loading...");

        // The hash input is user_idn, then the amount, then the current time to the hour as
        // yyyyMMddHH, then a fixed suffix. Spaces become %20, and the MD5 hex is upper-cased. For
        // user_idn "1001" and amount "100" the input begins "1001100".
        String url = getString(R.string.api_domain) + "Deposit_AddNew.ashx?" +
                "MemberIDN=" + memory.loadString("user_idn") +
                "&Amount=" + amount +
                "&HashKey=" + re.toMD5(re.replaceSpace(memory.loadString("user_idn") + amount + dateTime.getDateTime("yyyyMMddHH") + "YOUR_HASH_SALT")).toUpperCase();
        aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // Dismissed before any check, so the spinner clears on every outcome, including a
                // null answer.
                dialog.dismissProgressDialog();
                // AQuery passes null when there is no answer or the body does not parse. The
                // handler returns with nothing shown beyond removing the spinner.
                if (json == null) {
                    return;
                }
                try {
                    // The code is compared as text, so only the exact string "201" counts as
                    // success.
                    if (json.getString("ResponeCode").equals("201")) {
                        // DepositGameActivity splits this deposit over the member's games.
                        memory.saveString("deposit_idn", json.getJSONArray("Detail").getJSONObject(0).getString("DepositIDN"));
                        // Saved as typed, for example "100", not as the parsed number.
                        memory.saveString("deposit_amount", amount);
                        startActivity(new Intent(DepositActivity.this, DepositGameActivity.class));
                        // Finishing keeps Back from returning to a form whose deposit is already
                        // recorded.
                        finish();
                    } else {
                        dialog.showAlertDialog("Info", json.getString("ResponeMessage"), "OK");
                    }
                } catch (JSONException e) {
                    // A missing key only prints the trace. The spinner is already gone and the
                    // screen stays open.
                    e.printStackTrace();
                }
            }
        });
    }

    public void btn_backOnClick(View v) {
        finish();
    }

    private void hideSoftKeybord(EditText myEditText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Flag 0 requests no extra hide conditions.
        imm.hideSoftInputFromWindow(myEditText.getWindowToken(), 0);
    }
}
