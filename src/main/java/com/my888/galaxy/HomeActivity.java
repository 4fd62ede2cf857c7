/*
 * Home screen for a logged-in member. It shows the member ID and a scrolling notice, and routes
 * each button to deposit, withdrawal, game ID, help, play, live chat or a web view. On creation it
 * wires the buttons, requests permissions through Obj_Permission and calls droidGetAppInfo, which
 * fetches app settings from App_Setting.ashx and fills the link, minimum-amount and per-page
 * scrolling-message fields. Those fields are state shared with the click handlers, so a button
 * pressed before the response arrives passes on their initial values. onResume sends the user to
 * Login2Activity whenever the saved login flag is false, and a version mismatch in the settings
 * offers an update and then closes this screen.
 */
package com.my888.galaxy;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.livechatinc.inappchat.ChatWindowActivity;
import com.my888.galaxy.util.Obj_DateTimePicker;
import com.my888.galaxy.util.Obj_Dialog;
import com.my888.galaxy.util.Obj_Permission;
import com.my888.galaxy.util.Obj_RegularExpression;
import com.my888.galaxy.util.Obj_Save;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends AppCompatActivity {

    TextView tv_appmemberid, tv_runtips;

    Button btn_deposit, btn_withdrawal, btn_livechat;
    ImageView btn_gameid, btn_download, btn_bankinfo, btn_help;

    Button btn_playnow;

    Obj_Dialog dialog;
    Obj_Save memory;
    Obj_DateTimePicker dateTime;
    Obj_RegularExpression re;
    AQuery aq;

    /**
     * Set only inside droidGetAppInfo's callback, from settings entries whose Variable matches the
     * field name. They stay null until such an entry arrives, and the three minimum amounts are
     * then persisted through memory.
     */
    String AppVersion, AppUpdateLink, AppDownloadLink, AppBankInfoLink;
    String MinDepositAmount, MinWithdrawAmount, MinAmountPreGame;

    /**
     * Per-screen scrolling notices, passed on as the runtips extra. They start as empty strings so
     * that a click before the settings response still sends a non-null value, and the callback
     * overwrites each one when its Variable appears.
     */
    String DepositPageScollingMessage = "";
    String WithdrawPageScollingMessage = "";
    String GameIDPageScollingMessage = "";
    String DownloadPageScollingMessage = "";
    String BankInfoPagecollingMessage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // The helpers are created before any view lookup or listener. droidGetAppInfo at the end
        // of onCreate uses dialog, re, dateTime and aq, and the handlers read memory.
        aq = new AQuery(this);
        dialog = new Obj_Dialog(this);
        memory = new Obj_Save(this);
        dateTime = new Obj_DateTimePicker();
        re = new Obj_RegularExpression();

        // Views are looked up only after setContentView. The four icon buttons are cast to
        // ImageView and the rest to Button, so the casts must match the view types in
        // activity_home.
        tv_appmemberid = (TextView) findViewById(R.id.tv_appmemberid);
        tv_runtips = (TextView) findViewById(R.id.tv_runtips);
        btn_deposit = (Button) findViewById(R.id.btn_deposit);
        btn_withdrawal = (Button) findViewById(R.id.btn_withdrawal);
        btn_livechat = (Button) findViewById(R.id.btn_livechat);
        btn_gameid = (ImageView) findViewById(R.id.btn_gameid);
        btn_download = (ImageView) findViewById(R.id.btn_download);
        btn_bankinfo = (ImageView) findViewById(R.id.btn_bankinfo);
        btn_help = (ImageView) findViewById(R.id.btn_help);
        btn_playnow = (Button) findViewById(R.id.btn_playnow);

        //设置APP Memeber ID
        tv_appmemberid.setText("APP Member ID: " + memory.loadString("user_memberidn"));

        //点击转到存款页面
        btn_deposit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //转页到存款页面
                Intent intent = new Intent(HomeActivity.this, DepositActivity.class);
                // The deposit screen receives the deposit scrolling message under the runtips key,
                // the same key the withdrawal, game ID and web view screens get for their own
                // messages.
                Bundle bundle = new Bundle();
                bundle.putString("runtips", DepositPageScollingMessage);
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });

        //点击转到提款页面
        btn_withdrawal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //转页到提款页面
                Intent intent = new Intent(HomeActivity.this, WithdrawalActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("runtips", WithdrawPageScollingMessage);
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });

        //点击转到客服
        btn_livechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The chat visitor is named from the saved login ID with a fixed prefix, so login
                // ID abc gives "MyGalaxy888: abc"; the visitor email is sent as an empty string.
                String visitorname = "MyGalaxy888: " + memory.loadString("user_login_id");
                String visitoremail = "";

                Intent i = new Intent(HomeActivity.this, ChatWindowActivity.class);
                // Group 0, the licence value, the visitor name and the email travel as extras
                // under the key names used by the chat library's ChatWindowActivity.
                i.putExtra("KEY_GROUP_ID", "0");
                i.putExtra("KEY_LICENCE_NUMBER", "YOUR_LIVECHAT_LICENCE_NUMBER");
                i.putExtra("KEY_VISITOR_NAME", visitorname);
                i.putExtra("KEY_VISITOR_EMAIL", visitoremail);
                startActivity(i);

            }
        });

        //点击转到游戏ID列表
        btn_gameid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //转页到游戏ID页面
                Intent intent = new Intent(HomeActivity.this, GameIdActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("runtips", GameIDPageScollingMessage);
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });

        //点击转到下载页面
        btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the download page in WebViewActivity with its scrolling message.
                // AppDownloadLink is null until the settings callback has set it.
                droidWebView(AppDownloadLink, DownloadPageScollingMessage);

            }
        });

        //点击转到银行账户信息页面
        btn_bankinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                droidWebView(AppBankInfoLink, BankInfoPagecollingMessage);

            }
        });

        //点击转到帮助页面
        btn_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Help opens with no extras, unlike the other screens, so it gets no scrolling
                // message.
                startActivity(new Intent(HomeActivity.this, Help2Activity.class));

            }
        });

        //点击转到PLAY NOW
        btn_playnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(HomeActivity.this, PlayNowActivity.class);
                Bundle bundle = new Bundle();
                // PlayNowActivity receives the download link and the download-page message under
                // their own key names rather than URL and runtips, so that screen reads different
                // keys than WebViewActivity.
                bundle.putString("AppDownloadLink", AppDownloadLink);
                bundle.putString("DownloadPageScollingMessage", DownloadPageScollingMessage);
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });

        //获取手机权限
        new Obj_Permission(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA});

        //获取APP信息
        droidGetAppInfo();

    }

    @Override
    protected void onResume() {
        // The login check runs on every resume, so a logout made on another screen sends the user
        // back to Login2Activity when they return here.
        super.onResume();

        //判断是否登入
        if (!memory.loadBoolean("user_islogin")){
            startActivity(new Intent(HomeActivity.this, Login2Activity.class));
            // finish removes this screen, so pressing back from the login screen cannot return
            // here while logged out.
            finish();
        }

        //设置跑马灯生效
        tv_runtips.setSelected(true);

    }

    /**
     * Loads the app settings once per onCreate. It shows a progress dialog, requests the settings
     * JSON asynchronously through AQuery, and does all parsing, saving and the version check in
     * the callback on completion.
     */
    private void droidGetAppInfo() {

        dialog.showProgressDialog("Info", "Loading...");
        // The HashKey is the upper-cased MD5 of the current time formatted to the hour with a
        // fixed salt appended, passed through re.replaceSpace first. Because the pattern stops at
        // yyyyMMddHH, every request made within the same clock hour sends the same key.
        String url = getString(R.string.api_domain) + "App_Setting.ashx?HashKey=" + re.toMD5(re.replaceSpace(dateTime.getDateTime("yyyyMMddHH") + "YOUR_HASH_SALT")).toUpperCase();
        aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // The progress dialog is dismissed before anything else, so it closes on every
                // outcome, including a null json when the request fails.
                dialog.dismissProgressDialog();

                // A null json leaves every settings field at its previous value and skips both the
                // saves and the update check.
                if (json != null) {
                    try {
                        String jsonCategory = "Detail";

                        // Each Detail entry is a Variable/Value pair compared against every known
                        // name. An entry with an unknown name is ignored, and if a name repeats,
                        // the last entry wins. For example,
                        // {"Variable":"MinDepositAmount","Value":"50"} sets MinDepositAmount to
                        // "50".
                        for(int i = 0; i < json.getJSONArray(jsonCategory).length(); i++){

                            if (json.getJSONArray(jsonCategory).getJSONObject(i).getString("Variable").equals("AppVersion")){
                                AppVersion = json.getJSONArray(jsonCategory).getJSONObject(i).getString("Value");
                            }

                            if (json.getJSONArray(jsonCategory).getJSONObject(i).getString("Variable").equals("AppUpdateLink")){
                                AppUpdateLink = json.getJSONArray(jsonCategory).getJSONObject(i).getString("Value");
                            }

                            if (json.getJSONArray(jsonCategory).getJSONObject(i).getString("Variable").equals("AppDownloadLink")){
                                AppDownloadLink = json.getJSONArray(jsonCategory).getJSONObject(i).getString("Value");
                            }

                            if (json.getJSONArray(jsonCategory).getJSONObject(i).getString("Variable").equals("AppBankInfoLink")){
                                AppBankInfoLink = json.getJSONArray(jsonCategory).getJSONObject(i).getString("Value");
                            }

                            if (json.getJSONArray(jsonCategory).getJSONObject(i).getString("Variable").equals("MinDepositAmount")){
                                MinDepositAmount = json.getJSONArray(jsonCategory).getJSONObject(i).getString("Value");
                            }

                            if (json.getJSONArray(jsonCategory).getJSONObject(i).getString("Variable").equals("MinWithdrawAmount")){
                                MinWithdrawAmount = json.getJSONArray(jsonCategory).getJSONObject(i).getString("Value");
                            }

                            if (json.getJSONArray(jsonCategory).getJSONObject(i).getString("Variable").equals("MinAmountPreGame")){
                                MinAmountPreGame = json.getJSONArray(jsonCategory).getJSONObject(i).getString("Value");
                            }

                            //获取APP首页跑马灯
                            if (json.getJSONArray(jsonCategory).getJSONObject(i).getString("Variable").equals("MainPageScollingMessage")){
                                // The home-page message goes straight to tv_runtips instead of
                                // into a field, and selecting the view again keeps the marquee
                                // running after the text changes.
                                tv_runtips.setSelected(true);
                                tv_runtips.setText(json.getJSONArray(jsonCategory).getJSONObject(i).getString("Value"));
                            }

                            //获取存款页面跑马灯
                            if (json.getJSONArray(jsonCategory).getJSONObject(i).getString("Variable").equals("DepositPageScollingMessage")){
                                DepositPageScollingMessage = json.getJSONArray(jsonCategory).getJSONObject(i).getString("Value");
                            }

                            //获取提款页面跑马灯
                            if (json.getJSONArray(jsonCategory).getJSONObject(i).getString("Variable").equals("WithdrawPageScollingMessage")){
                                WithdrawPageScollingMessage = json.getJSONArray(jsonCategory).getJSONObject(i).getString("Value");
                            }

                            //获取游戏ID页面跑马灯
                            if (json.getJSONArray(jsonCategory).getJSONObject(i).getString("Variable").equals("GameIDPageScollingMessage")){
                                GameIDPageScollingMessage = json.getJSONArray(jsonCategory).getJSONObject(i).getString("Value");
                            }

                            //获取下载页面跑马灯
                            if (json.getJSONArray(jsonCategory).getJSONObject(i).getString("Variable").equals("DownloadPageScollingMessage")){
                                DownloadPageScollingMessage = json.getJSONArray(jsonCategory).getJSONObject(i).getString("Value");
                            }

                            //获取银行账户信息页面跑马灯
                            if (json.getJSONArray(jsonCategory).getJSONObject(i).getString("Variable").equals("BankInfoPagecollingMessage")){
                                BankInfoPagecollingMessage = json.getJSONArray(jsonCategory).getJSONObject(i).getString("Value");
                            }

                        }

                        // These saves run after the whole loop, so a name absent from Detail
                        // passes null for its key. The update check that follows compares with
                        // equals, so any difference from R.string.app_version, older or newer,
                        // shows the dialog.
                        memory.saveString("MinDepositAmount", MinDepositAmount);
                        memory.saveString("MinWithdrawAmount", MinWithdrawAmount);
                        memory.saveString("MinAmountPreGame", MinAmountPreGame);

                        //判断APP是否需要Update
                        if (!AppVersion.equals(getString(R.string.app_version))){

                            // Only the OK button acts. It opens the update link, where the settings
                            // give one, in an external viewer and closes this screen.
                            dialog.showAlertDialog1("Info", "New Version Update", "OK", new Obj_Dialog.ButtonOnClick(){
                                @Override
                                public void onClickButton1() {

                                    if (AppUpdateLink != null) {
                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                        i.setData(Uri.parse(AppUpdateLink));
                                        startActivity(i);
                                    }
                                    finish();

                                }

                                @Override
                                public void onClickButton2() {}
                                @Override
                                public void onClickButton3() {}
                            });

                        }

                    } catch (JSONException e) {
                        // A missing Detail array or an entry without Variable or Value ends
                        // parsing here. Fields set before the failure keep their new values, but
                        // nothing is saved and no update prompt is shown.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    //转去WEB VIEW
    private void droidWebView(String url, String runtips){

        // Shared by the download and bank info buttons: the page URL goes under the URL key and
        // its scrolling message under runtips.
        Intent intent = new Intent(HomeActivity.this, WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("URL", url);
        bundle.putString("runtips", runtips);
        intent.putExtras(bundle);
        startActivity(intent);

    }

}
