/*
 * Runs a login screen whose registration and sign-in fields sit directly in the layout; a dialog
 * is used only for forgotten passwords. On creation it loads app settings to fill a scrolling
 * message, then tries an automatic sign-in with saved credentials. Requests go to the api_domain
 * string through AQuery with no hash key or notification token, and each callback first dismisses
 * the shared progress dialog. A 200 sign-in reply stores the member's details, credentials and
 * login flag through memory and opens HomeActivity.
 */
package com.my888.galaxy;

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

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.my888.galaxy.util.Obj_Dialog;
import com.my888.galaxy.util.Obj_RegularExpression;
import com.my888.galaxy.util.Obj_Save;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    TextView tv_runtips;
    /**
     * Read directly by droidRegister and the sign-in listener; validation errors appear on these
     * fields through setError.
     */
    EditText et_regphone, et_regemail, et_memberid, et_password;
    Button btn_register,btn_signin,btn_forgotpassword;

    AQuery aq;
    Obj_Dialog dialog;
    Obj_RegularExpression re;
    Obj_Save memory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        aq = new AQuery(this);
        re = new Obj_RegularExpression();
        dialog = new Obj_Dialog(this);
        memory = new Obj_Save(this);

        tv_runtips = (TextView) findViewById(R.id.tv_runtips);

        et_regphone = (EditText) findViewById(R.id.et_regphone);
        et_regemail = (EditText) findViewById(R.id.et_regemail);
        et_memberid = (EditText) findViewById(R.id.et_memberid);
        et_password = (EditText) findViewById(R.id.et_password);

        btn_register = (Button) findViewById(R.id.btn_register);
        btn_signin = (Button) findViewById(R.id.btn_signin);
        btn_forgotpassword = (Button) findViewById(R.id.btn_forgotpassword);

        btn_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                droidRegister();
            }
        });

        btn_signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fields are read at click time, and validation happens inside droidSignIn.
                droidSignIn(et_memberid.getText().toString(), et_password.getText().toString()
                );
                // Runs after droidSignIn returns, so the keyboard closes whether or not validation
                // failed.
                hideSoftKeybord(et_password);
            }
        });

        btn_forgotpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEditTextDialog("Forgot Password");
            }
        });

        // The last setup step; the saved-login check runs from this request's callback.
        droidGetAppInfo();
    }

    private void droidGetAppInfo() {
        dialog.showProgressDialog("Info", "Loading...");

        // The settings request is sent without any query parameters.
        String url = getString(R.string.api_domain) + "App_Setting.ashx";

        aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {

                dialog.dismissProgressDialog();

                // Runs before the null check, so the automatic sign-in is tried even when the
                // settings fail to load. It follows the dismiss because droidSignIn may open its
                // own progress dialog.
                droidIsLogin();

                if (json != null) {
                    try {

                        String jsonCategory = "Detail";

                        for(int i=0;i<json.getJSONArray(jsonCategory).length();i++){
                            // The first entry whose Variable is AppScollingMessage supplies the
                            // text. If none matches, the text stays as the layout set it.
                            if(json.getJSONArray(jsonCategory).getJSONObject(i).getString("Variable").equals("AppScollingMessage")) {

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
     * Stored credentials go through droidSignIn's checks, so an empty stored id puts an error on
     * et_memberid and sends no request.
     */
    private void droidIsLogin(){
        if(memory.loadBoolean("user_islogin"))
            droidSignIn(memory.loadString("user_login_id"), memory.loadString("user_login_password"));
    }

    /**
     * Phone is required and must pass re.isTelephoneValid. Email may be empty, but if given it
     * must pass re.isEmailValid. Only the first failing field gets an error.
     */
    public void droidRegister() {
        String phone = et_regphone.getText().toString();
        String email = et_regemail.getText().toString();

        hideSoftKeybord(et_regemail);

        if (phone.isEmpty() || !re.isTelephoneValid(phone)) {
            et_regphone.setError("enter a valid phone numbers");
        } else if (!email.isEmpty() && !re.isEmailValid(email)) {
            et_regemail.setError("enter a valid email address");
        } else {
            dialog.showProgressDialog("Info", "Loading...");

            // Only the email is URI-encoded. Any non-null reply just has its message shown, with
            // no further handling.
            String url = getString(R.string.api_domain) + "Member_Register.ashx?MobileNumber=" + phone
                    + "&Email=" + Uri.encode(email) + "&Platform=android";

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
    }

    /**
     * Checks both values for emptiness, then requests sign-in. On ResponeCode 200 it saves the
     * profile, credentials and login flag and moves to HomeActivity; otherwise it shows the
     * server's message.
     */
    public void droidSignIn(String memberid,String password) {
        if(memberid.isEmpty()){
            et_memberid.setError("cannot be empty");
        }else if(password.isEmpty()){
            et_password.setError("password incorrect");
        }else{
            dialog.showProgressDialog("Info", "Loading...");

            String url = getString(R.string.api_domain) + "Member_Login2.ashx?MemberID=" + Uri.encode(memberid) + "&Password=" + Uri.encode(password);

            aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {

                    dialog.dismissProgressDialog();

                    if (json != null) {
                        try {
                            if(json.getString("ResponeCode").equals("200")) {
                                // save user info into preferences
                                memory.saveString("user_idn", json.getJSONArray("Detail").getJSONObject(0).getString("IDN"));
                                memory.saveString("user_memberidn", json.getJSONArray("Detail").getJSONObject(0).getString("MemberID"));
                                memory.saveString("user_phone", json.getJSONArray("Detail").getJSONObject(0).getString("MobileNumber"));
                                memory.saveString("user_email", json.getJSONArray("Detail").getJSONObject(0).getString("Email"));
                                memory.saveString("user_login_id", memberid);
                                memory.saveString("user_login_password", password);
                                // Written last, so a JSONException while reading Detail leaves
                                // automatic sign-in off.
                                memory.saveBoolean("user_islogin", true);

                                startActivity(new Intent(LoginActivity.this, HomeActivity.class));
                                // finish drops this screen from the back stack once HomeActivity
                                // starts.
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
    }

    /**
     * OK with an empty phone closes the dialog without a request, and the phone format is not
     * checked.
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
                if(!phone.isEmpty()) {
                    hideSoftKeybord(dialog_edittext);
                    droidForgotPassword(phone);
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            // Cancel only closes the dialog; the keyboard is not hidden here.
            public void onClick(DialogInterface dialog, int which) {}
        });
        builder.show();
    }

    /**
     * Sends only the phone and shows the server's ResponeMessage; a null reply or a missing key
     * shows nothing.
     */
    private void droidForgotPassword(String phone) {
        dialog.showProgressDialog("Info", "Loading...");

        String url = getString(R.string.api_domain) + "Member_ForgotPassword.ashx?MobileNumber=" + phone;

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
     * Uses the given field's window token to close the soft keyboard for that window.
     */
    private void hideSoftKeybord(EditText myEditText){
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(myEditText.getWindowToken(), 0);
    }
}
