/*
 * Drives a login screen where buttons open dialogs for registering, signing in and asking for a
 * forgotten password, and a help button opens HelpActivity. On creation it fetches app settings to
 * fill a scrolling message, then tries an automatic sign-in from saved credentials. Every request
 * is built on the api_domain string with a HashKey made from the request's fields, an hour stamp
 * and a salt, and each AQuery callback first dismisses the shared progress dialog. A 200 sign-in
 * reply saves the member's details and login flag through memory and hands over to HomeActivity. A
 * registration reply starts RegisterTimerService and stores a timestamp, and together these block
 * another attempt for three minutes.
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
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.firebase.iid.FirebaseInstanceId;
import com.my888.galaxy.service.RegisterTimerService;
import com.my888.galaxy.util.Obj_DateTimePicker;
import com.my888.galaxy.util.Obj_Dialog;
import com.my888.galaxy.util.Obj_RegularExpression;
import com.my888.galaxy.util.Obj_Save;

import org.json.JSONException;
import org.json.JSONObject;

public class Login2Activity extends AppCompatActivity {

    /**
     * Shows the LoginPageScollingMessage value from the settings reply; it keeps whatever text the
     * layout gave it when no entry matches.
     */
    TextView tv_runtips;
    Button btn_register,btn_signin,btn_help,btn_forgotpassword;

    /**
     * Created once in onCreate and reused by every droid* method to issue its request.
     */
    AQuery aq;
    Obj_DateTimePicker dateTime;
    /**
     * Shows the Loading progress dialog before each request and is dismissed first thing in each
     * callback; it also shows server messages in alert dialogs.
     */
    Obj_Dialog dialog;
    Obj_RegularExpression re;
    /**
     * Keeps the login flag, credentials, profile fields and the RegisterTimerService timestamp
     * between launches; droidIsLogin reads what droidSignIn writes here.
     */
    Obj_Save memory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login2);

        // The helpers must exist before the listeners and droidGetAppInfo below use them.
        aq = new AQuery(this);
        dateTime = new Obj_DateTimePicker();
        re = new Obj_RegularExpression();
        dialog = new Obj_Dialog(this);
        memory = new Obj_Save(this);

        tv_runtips = (TextView) findViewById(R.id.tv_runtips);
        btn_help = (Button) findViewById(R.id.btn_help);
        btn_forgotpassword = (Button) findViewById(R.id.btn_forgotpassword);
        btn_register = (Button) findViewById(R.id.btn_register);
        btn_signin = (Button) findViewById(R.id.btn_signin);

        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showRegisterDialog("Register");
            }
        });

        btn_signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSignInDialog("Sign In");
            }
        });

        btn_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Login2Activity.this,HelpActivity.class));
            }
        });

        btn_forgotpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEditTextDialog("Forgot Password");
            }
        });

        // Runs last, after the views and helpers are ready; the automatic sign-in waits for this
        // request's reply.
        droidGetAppInfo();
    }

    /**
     * Fetches app settings and triggers the saved-login check for any reply; the scrolling message
     * is filled only from a non-null reply.
     */
    private void droidGetAppInfo() {
        dialog.showProgressDialog("Info", "Loading...");

        // The HashKey is the hour stamp plus the salt, passed through re.replaceSpace and re.toMD5
        // and uppercased; this request has no other fields to hash.
        String url = getString(R.string.api_domain) + "App_Setting.ashx?HashKey="+
                re.toMD5(re.replaceSpace(dateTime.getDateTime("yyyyMMddHH")+"YOUR_HASH_SALT")).toUpperCase();

        aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {

                dialog.dismissProgressDialog();

                // Called before the null check, so the automatic sign-in is tried even when the
                // settings request fails. It follows the dismiss because droidSignIn opens its own
                // progress dialog.
                droidIsLogin();

                if (json != null) {
                    try {

                        String jsonCategory = "Detail";

                        // Scans Detail for the first entry whose Variable matches. A missing
                        // Detail, Variable or Value key throws JSONException, which is caught
                        // below and leaves the text unchanged.
                        for(int i=0;i<json.getJSONArray(jsonCategory).length();i++){
                            if(json.getJSONArray(jsonCategory).getJSONObject(i).getString("Variable").equals("LoginPageScollingMessage")) {

                                // Selecting the view is what lets a TextView with marquee
                                // ellipsizing scroll.
                                tv_runtips.setSelected(true);
                                tv_runtips.setText(json.getJSONArray(jsonCategory).getJSONObject(i).getString("Value"));
                                break;
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Automatic sign-in with the id and password that droidSignIn stored after its last success;
     * nothing happens while user_islogin is false.
     */
    private void droidIsLogin(){
        if(memory.loadBoolean("user_islogin"))
            droidSignIn(memory.loadString("user_login_id"), memory.loadString("user_login_password"));
    }

    /**
     * Builds a two-field dialog for phone and email. Validation runs on OK, and only input that
     * passes both checks reaches droidRegister.
     */
    private void showRegisterDialog(String title) {
        LayoutInflater factory = LayoutInflater.from(this);
        final View subView = factory.inflate(R.layout.dialog_edittext2, null);
        final EditText dialog_edittext = (EditText) subView.findViewById(R.id.dialog_edittext);
        final EditText dialog_edittext2 = (EditText) subView.findViewById(R.id.dialog_edittext2);

        dialog_edittext.setHint("Phone * (eg: 0123456789)");
        dialog_edittext.setInputType(InputType.TYPE_CLASS_PHONE);
        dialog_edittext2.setHint("Email *");
        dialog_edittext2.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setView(subView);
        builder.create();

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String phone = dialog_edittext.getText().toString();
                String email = dialog_edittext2.getText().toString();

                // The keyboard is hidden before validation, so it closes even when a toast rejects
                // the input.
                hideSoftKeybord(dialog_edittext);

                // Both fields are required. Phone is checked first, so when both are wrong only
                // the phone message appears.
                if (phone.isEmpty() || !re.isTelephoneValid(phone))
                    Toast.makeText(getApplicationContext(), "enter a valid phone numbers", Toast.LENGTH_SHORT).show();
                else if (email.isEmpty() || !re.isEmailValid(email))
                    Toast.makeText(getApplicationContext(), "enter a valid email address", Toast.LENGTH_SHORT).show();
                else {
                    droidRegister(phone, email);
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                hideSoftKeybord(dialog_edittext);
            }
        });

        builder.show();
    }

    /**
     * Refuses a new registration while RegisterTimerService is running or while the saved
     * second-stamp is under 180 seconds old. For example, a stamp of 1000 and a current time of
     * 1120 give 120, which is refused; at 1180 the difference is 180 and the request goes ahead.
     */
    public void droidRegister(String phone,String email) {

        if(isMyServiceRunning()){
            Toast.makeText(getApplicationContext(), "Cannot register again within 3min", Toast.LENGTH_SHORT).show();
        }else if(System.currentTimeMillis() / 1000 - memory.loadLong("RegisterTimerService") < 180 ){
            Toast.makeText(getApplicationContext(), "Cannot register again within 3min", Toast.LENGTH_SHORT).show();
        } else {
            dialog.showProgressDialog("Info", "Loading...");

            // Only the email is URI-encoded. The HashKey covers the phone, the word android, the
            // hour stamp and the salt, but not the email.
            String url = getString(R.string.api_domain) + "Member_Register.ashx?MobileNumber=" + phone
                    + "&Email=" + Uri.encode(email) + "&Platform=android&HashKey="+
                    re.toMD5(re.replaceSpace(phone + "android" +dateTime.getDateTime("yyyyMMddHH") + "YOUR_HASH_SALT")).toUpperCase();

            aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {

                    dialog.dismissProgressDialog();

                    if (json != null) {
                        try {
                            // The service and the timestamp are set for any non-null reply,
                            // whatever it says, so the cooldown starts even when the server turns
                            // the registration down.
                            Intent mServiceIntent = new Intent(Login2Activity.this, RegisterTimerService.class);
                            startService(mServiceIntent);

                            // Saved in whole seconds to match the division in the cooldown check
                            // above.
                            memory.saveLong("RegisterTimerService", System.currentTimeMillis() / 1000);
                            // A reply without ResponeMessage throws here, after the cooldown has
                            // already been recorded.
                            dialog.showAlertDialog("Info", json.getString("ResponeMessage"), "OK");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Matches on the fully qualified class name as a string, so moving or renaming
     * RegisterTimerService means updating this literal too.
     */
    public boolean isMyServiceRunning() {
        // To check register timer is it running or not, if is, deny register request
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service the system will report.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.my888.galaxy.service.RegisterTimerService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects a member id and password; OK passes non-empty values to droidSignIn, which makes no
     * checks of its own.
     */
    private void showSignInDialog(String title) {
        LayoutInflater factory = LayoutInflater.from(this);
        final View subView = factory.inflate(R.layout.dialog_edittext2, null);
        final EditText dialog_edittext = (EditText) subView.findViewById(R.id.dialog_edittext);
        final EditText dialog_edittext2 = (EditText) subView.findViewById(R.id.dialog_edittext2);

        dialog_edittext.setHint("Member ID *");
        dialog_edittext.setInputType(InputType.TYPE_CLASS_TEXT);
        dialog_edittext2.setHint("Password *");
        // The class flag is combined with the password variation so the typed text is masked.
        dialog_edittext2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setView(subView);
        builder.create();

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String memberid = dialog_edittext.getText().toString();
                String password = dialog_edittext2.getText().toString();

                hideSoftKeybord(dialog_edittext);

                // Only emptiness is checked here; any other rejection comes from the server's
                // reply.
                if (memberid.isEmpty())
                    Toast.makeText(getApplicationContext(), "cannot be empty", Toast.LENGTH_SHORT).show();
                else if (password.isEmpty())
                    Toast.makeText(getApplicationContext(), "password incorrect", Toast.LENGTH_SHORT).show();
                else {
                    droidSignIn(memberid, password);
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                hideSoftKeybord(dialog_edittext);
            }
        });

        builder.show();
    }

    /**
     * Called from the sign-in dialog and from droidIsLogin. It sends the credentials with the
     * Firebase instance token; on ResponeCode 200 it stores the profile and credentials, then
     * replaces this screen with HomeActivity.
     */
    public void droidSignIn(String memberid,String password) {
        dialog.showProgressDialog("Info", "Loading...");

        String NotificationToken = FirebaseInstanceId.getInstance().getToken();

        // The member id and password are URI-encoded. The HashKey covers id, password, hour stamp
        // and salt, in that order.
        String url = getString(R.string.api_domain) + "Member_Login2.ashx?MemberID=" + Uri.encode(memberid) + "&Password=" + Uri.encode(password) + "&Token=" + NotificationToken
                + "&HashKey="+re.toMD5(re.replaceSpace(memberid + password +dateTime.getDateTime("yyyyMMddHH") + "YOUR_HASH_SALT")).toUpperCase();

        aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {

                dialog.dismissProgressDialog();

                if (json != null) {
                    try {
                        // ResponeCode is compared as a string. Any other code shows the server's
                        // message and stores nothing.
                        if(json.getString("ResponeCode").equals("200")) {
                            // save user info into preferences
                            memory.saveString("user_idn", json.getJSONArray("Detail").getJSONObject(0).getString("IDN"));
                            memory.saveString("user_memberidn", json.getJSONArray("Detail").getJSONObject(0).getString("MemberID"));
                            memory.saveString("user_phone", json.getJSONArray("Detail").getJSONObject(0).getString("MobileNumber"));
                            memory.saveString("user_email", json.getJSONArray("Detail").getJSONObject(0).getString("Email"));
                            // These two values and the flag below are what droidIsLogin reads on
                            // the next launch. The flag is written last, so a JSONException while
                            // reading Detail leaves it unset.
                            memory.saveString("user_login_id", memberid);
                            memory.saveString("user_login_password", password);
                            memory.saveBoolean("user_islogin", true);

                            startActivity(new Intent(Login2Activity.this, HomeActivity.class));
                            // finish removes this activity, so Back from HomeActivity does not
                            // return to the login screen.
                            finish();
                        }else{
                            dialog.showAlertDialog("Info", json.getString("ResponeMessage"), "OK");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Single phone field. OK with an empty field just closes the dialog without a request, and the
     * phone format is not checked.
     */
    private void showEditTextDialog(String title) {
        LayoutInflater factory = LayoutInflater.from(this);
        final View subView = factory.inflate(R.layout.dialog_edittext, null);
        final EditText dialog_edittext = (EditText) subView.findViewById(R.id.dialog_edittext);

        dialog_edittext.setHint("Phone");
        dialog_edittext.setInputType(InputType.TYPE_CLASS_PHONE);

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setView(subView);
        builder.create();

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String phone = dialog_edittext.getText().toString();

                if (!phone.isEmpty()) {
                    hideSoftKeybord(dialog_edittext);

                    droidForgotPassword(phone);
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                hideSoftKeybord(dialog_edittext);
            }
        });

        builder.show();
    }

    /**
     * Sends the phone with a HashKey over phone, hour stamp and salt, and shows the ResponeMessage
     * the server returns; a null reply shows nothing.
     */
    private void droidForgotPassword(String phone) {
        dialog.showProgressDialog("Info", "Loading...");

        String url = getString(R.string.api_domain) + "Member_ForgotPassword.ashx?MobileNumber=" + phone
                + "&HashKey="+re.toMD5(re.replaceSpace(phone +dateTime.getDateTime("yyyyMMddHH") + "YOUR_HASH_SALT")).toUpperCase();

        aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {

                dialog.dismissProgressDialog();

                if (json != null) {
                    try {
                        dialog.showAlertDialog("Info", json.getString("ResponeMessage"), "OK");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Uses the given field's window token, so passing any view attached to the current window
     * closes the keyboard.
     */
    private void hideSoftKeybord(EditText myEditText){
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(myEditText.getWindowToken(), 0);
    }
}
