/*
 * Shows a help screen whose deposit, withdraw and contact buttons each open WebViewActivity with a
 * link taken from the server's app settings, plus a logout button. onCreate binds the buttons
 * first and then starts the settings request. The request's callback fills the link fields
 * asynchronously by matching entries of the response's Detail array. Because the buttons read
 * those fields only when clicked, a click before the response arrives passes whatever the field
 * holds at that moment.
 */
package com.my888.galaxy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.my888.galaxy.util.Obj_DateTimePicker;
import com.my888.galaxy.util.Obj_Dialog;
import com.my888.galaxy.util.Obj_RegularExpression;
import com.my888.galaxy.util.Obj_Save;

import org.json.JSONException;
import org.json.JSONObject;

public class Help2Activity extends AppCompatActivity {

    AQuery aq;
    Obj_Dialog dialog;
    Obj_Save memory;
    Obj_DateTimePicker dateTime;
    Obj_RegularExpression re;

    Button btn_deposit, btn_withdraw, btn_contactus, btn_logout;

    /**
     * Filled only by the settings callback in droidGetAppInfo; until it runs, each of these holds
     * null, Java's default for a String field.
     */
    String AppDownloadLink;
    String AppBankInfoLink;
    String AppContactUsLink;
    String AppHowToDepositLink;
    String AppHowToWithdrawLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help2);

        aq = new AQuery(this);
        dialog = new Obj_Dialog(this);
        memory = new Obj_Save(this);
        dateTime = new Obj_DateTimePicker();
        re = new Obj_RegularExpression();

        btn_deposit = (Button) findViewById(R.id.btn_deposit);
        btn_withdraw = (Button) findViewById(R.id.btn_withdraw);
        btn_contactus = (Button) findViewById(R.id.btn_contactus);
        btn_logout = (Button) findViewById(R.id.btn_logout);

        // Each listener reads its link field at click time rather than capturing it here, so a
        // value set later by the callback is still used.
        btn_deposit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                droidWebView(AppHowToDepositLink);
            }
        });
        btn_withdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                droidWebView(AppHowToWithdrawLink);
            }
        });
        btn_contactus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                droidWebView(AppContactUsLink);
            }
        });
        btn_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The logged-out flag is saved before finish() so it is already stored when this
                // screen closes.
                memory.saveBoolean("user_islogin",false);
                finish();

            }
        });
        // Called after every listener is attached; the request is asynchronous, so onCreate
        // returns before any link is set.
        droidGetAppInfo();
    }

    private void droidGetAppInfo() {
        dialog.showProgressDialog("Info", "Loading...");
        // HashKey is the hour-resolution timestamp (pattern yyyyMMddHH) joined with the salt
        // string, passed through re.replaceSpace and then re.toMD5, and uppercased, so the key's
        // input changes only when the hour changes.
        String url = getString(R.string.api_domain) + "App_Setting.ashx?HashKey=" + re.toMD5(re.replaceSpace(dateTime.getDateTime("yyyyMMddHH") + "YOUR_HASH_SALT")).toUpperCase();
        aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // The progress dialog shown before the request is dismissed first, whether or not
                // a usable response came back.
                dialog.dismissProgressDialog();
                if (json != null) {
                    try {
                        String jsonCategory = "Detail";
                        // Each element's Variable is compared against five names and its Value is
                        // copied into the matching field; unknown names are skipped, and a
                        // repeated name keeps the last value. For example, a Detail of one element
                        // with Variable AppContactUsLink sets only AppContactUsLink and leaves the
                        // other four fields unchanged.
                        for (int i = 0; i < json.getJSONArray(jsonCategory).length(); i++) {
                            if (json.getJSONArray(jsonCategory).getJSONObject(i).getString("Variable").equals("AppDownloadLink")) {
                                AppDownloadLink = json.getJSONArray(jsonCategory).getJSONObject(i).getString("Value");
                            }
                            if (json.getJSONArray(jsonCategory).getJSONObject(i).getString("Variable").equals("AppBankInfoLink")) {
                                AppBankInfoLink = json.getJSONArray(jsonCategory).getJSONObject(i).getString("Value");
                            }
                            if (json.getJSONArray(jsonCategory).getJSONObject(i).getString("Variable").equals("AppContactUsLink")) {
                                AppContactUsLink = json.getJSONArray(jsonCategory).getJSONObject(i).getString("Value");
                            }
                            if (json.getJSONArray(jsonCategory).getJSONObject(i).getString("Variable").equals("AppHowToDepositLink")) {
                                AppHowToDepositLink = json.getJSONArray(jsonCategory).getJSONObject(i).getString("Value");
                            }
                            if (json.getJSONArray(jsonCategory).getJSONObject(i).getString("Variable").equals("AppHowToWithdrawLink")) {
                                AppHowToWithdrawLink = json.getJSONArray(jsonCategory).getJSONObject(i).getString("Value");
                            }
                        }
                    } catch (JSONException e) {
                        // Reached when Detail is missing or an element lacks Variable or Value;
                        // fields matched in earlier elements keep their values.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Passes the link under the key URL and an empty string under runtips in the extras bundle.
     */
    private void droidWebView(String url) {
        Intent intent = new Intent(Help2Activity.this, WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("URL", url);
        bundle.putString("runtips", "");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Has the public, single-View signature Android requires for a click handler named in layout
     * XML; it only closes this screen.
     */
    public void btn_backOnClick(View v) {
        finish();
    }
}
