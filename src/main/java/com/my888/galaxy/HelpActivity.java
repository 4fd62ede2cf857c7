/*
 * Shows a help screen offering a password reset by phone number and an in-app live chat, and loads
 * the server's app settings into link fields as Help2Activity does. The reset flow runs from a
 * dialog to droidForgotPassword, which allows a request only if ForgotPasswordTimerService is not
 * running and at least 180 seconds have passed since the stored timestamp. A successful response
 * starts that service and stores the current time in seconds, so both checks block a repeat. The
 * live chat button builds the visitor name from the stored login id.
 */
package com.my888.galaxy;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.livechatinc.inappchat.ChatWindowActivity;
import com.my888.galaxy.service.ForgotPasswordTimerService;
import com.my888.galaxy.util.Obj_DateTimePicker;
import com.my888.galaxy.util.Obj_Dialog;
import com.my888.galaxy.util.Obj_RegularExpression;
import com.my888.galaxy.util.Obj_Save;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpActivity extends AppCompatActivity {

    AQuery aq;
    Obj_Dialog dialog;
    Obj_Save memory;
    Obj_DateTimePicker dateTime;
    Obj_RegularExpression re;

    Button btn_forgotpassword, btn_livechat;

    /**
     * Set only by the settings callback and null until it runs; here they are stored from the
     * response the same way as in Help2Activity.
     */
    String AppDownloadLink;
    String AppBankInfoLink;
    String AppContactUsLink;
    String AppHowToDepositLink;
    String AppHowToWithdrawLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        aq = new AQuery(this);
        dialog = new Obj_Dialog(this);
        memory = new Obj_Save(this);
        dateTime = new Obj_DateTimePicker();
        re = new Obj_RegularExpression();

        btn_forgotpassword = (Button) findViewById(R.id.btn_forgotpassword);

        btn_forgotpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog title is passed in; the dialog itself always asks for a phone number.
                showEditTextDialog("Forgot Password");
            }
        });

        btn_livechat = (Button) findViewById(R.id.btn_livechat);
        btn_livechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored login id is appended to a fixed prefix so the chat sees which member
                // is writing; the email is sent as an empty string.
                String visitorname = "MyGalaxy888: " + memory.loadString("user_login_id");
                String visitoremail = "";

                // The group id, licence number, visitor name and visitor email go to
                // ChatWindowActivity as intent extras under the KEY_ names it reads.
                Intent intent = new Intent(HelpActivity.this, ChatWindowActivity.class);
                intent.putExtra("KEY_GROUP_ID", "0");
                intent.putExtra("KEY_LICENCE_NUMBER", "YOUR_LICENCE_NUMBER");
                intent.putExtra("KEY_VISITOR_NAME", visitorname);
                intent.putExtra("KEY_VISITOR_EMAIL", visitoremail);
                startActivity(intent);
            }
        });

        droidGetAppInfo();
    }

    /**
     * The layout is inflated with no parent because the AlertDialog attaches it through setView;
     * the field is restricted to phone-number input.
     */
    private void showEditTextDialog(String title) {
        View subView = LayoutInflater.from(this).inflate(R.layout.dialog_edittext, null);
        final EditText dialog_edittext = (EditText) subView.findViewById(R.id.dialog_edittext);
        dialog_edittext.setHint("Phone");
        dialog_edittext.setInputType(InputType.TYPE_CLASS_PHONE);

        AlertDialog.Builder builder = new AlertDialog.Builder(HelpActivity.this);
        builder.setTitle(title);
        builder.setView(subView);
        builder.create();
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Empty input sends nothing; the dialog still closes, since AlertDialog buttons
                // dismiss it by default.
                String phone = dialog_edittext.getText().toString();
                if (!phone.isEmpty()) {
                    // The keyboard is hidden before the request so it does not stay over the
                    // progress and result dialogs.
                    hideSoftKeybord(dialog_edittext);
                    droidForgotPassword(phone);
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    private void droidForgotPassword(String phone) {
        // Two separate checks gate the request: a running timer service, or a stored send time
        // under 180 seconds old.
        if (isMyServiceRunning()) {
            Toast.makeText(getApplicationContext(), "Cannot forgot password again within 3min", Toast.LENGTH_SHORT).show();
        } else {
            // Times are in whole seconds. With a stored value of 1000, a request at 1100 gives
            // 100, which is under 180 and blocked; at 1180 the difference is 180, not under 180,
            // so the request goes ahead.
            if ((System.currentTimeMillis() / 1000) - memory.loadLong("ForgotPasswordTimerService") < 180) {
                Toast.makeText(getApplicationContext(), "Cannot forgot password again within 3min", Toast.LENGTH_SHORT).show();
            } else {
                dialog.showProgressDialog("Info", "Loading...");
                // The phone number appears both as the MobileNumber parameter and at the front of
                // the hash input, followed by the hour timestamp and the salt string.
                String url = getString(R.string.api_domain) + "Member_ForgotPassword.ashx?MobileNumber=" + phone + "&HashKey=" + re.toMD5(re.replaceSpace(phone + dateTime.getDateTime("yyyyMMddHH") + "YOUR_HASH_SALT")).toUpperCase();
                aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json, AjaxStatus status) {
                        dialog.dismissProgressDialog();
                        if (json != null) {
                            try {
                                // The service is started and the time saved before ResponeMessage
                                // is read, so the cooldown begins for any non-null response, even
                                // one whose message field is missing.
                                Intent intent = new Intent(HelpActivity.this, ForgotPasswordTimerService.class);
                                startService(intent);
                                memory.saveLong("ForgotPasswordTimerService", (System.currentTimeMillis() / 1000));
                                dialog.showAlertDialog("Info", json.getString("ResponeMessage"), "OK");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Asks ActivityManager for up to Integer.MAX_VALUE running services, meaning no practical
     * limit, and compares each one's class name.
     */
    public boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // The fully qualified name is written as a literal, so renaming or moving
            // ForgotPasswordTimerService means this string must change with it or the check will
            // never match.
            if ("com.my888.galaxy.service.ForgotPasswordTimerService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void hideSoftKeybord(EditText myEditText) {
        // Hides the keyboard for whatever window holds this EditText's token; the flag 0 requests
        // no special hide behaviour.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(myEditText.getWindowToken(), 0);
    }

    /**
     * Builds the same hour-based HashKey as Help2Activity and dismisses the progress dialog before
     * parsing.
     */
    private void droidGetAppInfo() {
        dialog.showProgressDialog("Info", "Loading...");
        String url = getString(R.string.api_domain) + "App_Setting.ashx?HashKey=" + re.toMD5(re.replaceSpace(dateTime.getDateTime("yyyyMMddHH") + "YOUR_HASH_SALT")).toUpperCase();
        aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dialog.dismissProgressDialog();
                if (json != null) {
                    try {
                        String jsonCategory = "Detail";
                        // Five fixed names are matched against each element's Variable; unknown
                        // names are ignored, and a later element with the same name overwrites the
                        // earlier value.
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
                        // A missing Detail array or a field absent from an element stops the loop
                        // here, keeping the links already assigned.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Opens WebViewActivity with the link under URL and an empty runtips value.
     */
    private void droidWebView(String url) {
        Intent intent = new Intent(HelpActivity.this, WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("URL", url);
        bundle.putString("runtips", "");
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Public with a single View parameter, as Android requires for a layout-declared click
     * handler; it only closes the screen.
     */
    public void btn_backOnClick(View v) {
        finish();
    }
}
