/*
 * Lets the member split a stored deposit across their game accounts. onCreate loads the per-game
 * minimum and the deposit total from Obj_Save, then fetches the member's game accounts into five
 * parallel arrays, with each amount starting at "0". Tapping a row opens a numeric dialog that
 * writes one entry of _gameamount and redraws the list. The submit button sums the amounts and,
 * only when the sum equals the stored deposit, asks for confirmation before droidDeposit uploads
 * the ids and amounts as comma-joined, Base64-encoded parameters.
 */
package com.my888.galaxy;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.my888.galaxy.util.Obj_Dialog;
import com.my888.galaxy.util.Obj_RegularExpression;
import com.my888.galaxy.util.Obj_Save;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DepositGameActivity extends AppCompatActivity {
    AQuery aq;
    Obj_Dialog dialog;
    Obj_RegularExpression re;
    Obj_Save memory;
    LayoutInflater inflater;
    ListView lv;
    TextView tv_depositamount,tv_minamouunt;
    Button btn_submit;

    /**
     * Parallel arrays indexed by list position; all five are allocated together in the load
     * callback with the length of the Detail array, so index i means the same game account in
     * each. They stay null until that callback succeeds.
     */
    String[] _gamememberidn,_gamename,_gameusername,_gamepassword,_gameamount;
    /**
     * Per-game minimum parsed from the stored string via re.toINT; showEditTextDialog rejects a
     * nonzero entry below it.
     */
    int MinAmountPreGame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_depositgame);
        aq = new AQuery(this);
        dialog = new Obj_Dialog(this);
        re = new Obj_RegularExpression();
        memory = new Obj_Save(this);

        lv = (ListView) findViewById(R.id.lv);
        tv_depositamount = (TextView) findViewById(R.id.tv_depositamount);
        tv_minamouunt = (TextView) findViewById(R.id.tv_minamouunt);
        btn_submit = (Button) findViewById(R.id.btn_submit);

        MinAmountPreGame = re.toINT(memory.loadString("MinAmountPreGame"));

        tv_depositamount.setText(memory.loadString("deposit_amount"));
        tv_minamouunt.setText("** Min deposit per game is "+MinAmountPreGame);

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrays are null until the account list has loaded, so a press before then
                // does nothing.
                if (_gameamount == null) {
                    return;
                }
                String dialogMessage = "Are you confirm want to deposit to following Games?\n\n" ;
                Double totalDoposit = 0.0;
                // Sums every entry and lists each game with its amount; e.g. amounts "100", "0",
                // "50" give a total of 150.0 and three message lines, the zero one included.
                for (int i = 0; i < _gameamount.length; i++) {
                    totalDoposit = totalDoposit + re.toDouble(_gameamount[i]);
                    dialogMessage += (_gamename[i] + " - " +_gameamount[i] + "\n");
                }
                // The deposit is offered only when the per-game amounts add up to the stored
                // deposit amount; e.g. for a deposit of 150, entries 100 and 50 pass, while 100
                // and 40 show the error.
                if (totalDoposit == re.toDouble(memory.loadString("deposit_amount"))) {

                    // Show Dialog...
                    new AlertDialog.Builder(DepositGameActivity.this)
                            .setTitle("Confirmation")
                            .setMessage(dialogMessage)

                            // Specifying a listener allows you to take an action before dismissing the dialog.
                            // The dialog is automatically dismissed when a dialog button is clicked.
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    droidDeposit();
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Do nothing.
                                }
                            })
                            .show();

                } else {
                    dialog.showAlertDialog("Error","All games amount are not equal deposit amount","OK");
                }
            }
        });
        // Handler for the Obj_Dialog buttons: button 1 closes the screen, buttons 2 and 3 do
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
        droidListView();
    }

    /**
     * Shows a progress dialog and requests the member's game accounts; on ResponeCode "200" it
     * fills the arrays and renders them, otherwise it shows ResponeMessage. The callback dismisses
     * the progress dialog before checking anything, so it closes on every outcome.
     */
    private void droidListView() {
        // Kept in a field because the adapter's getView override inflates rows with it.
        inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialog.showProgressDialog("Info","Loading...");
        String url = getString(R.string.api_domain) + "Member_GameAccount.ashx?MemberIDN="  + memory.loadString("user_idn");
        aq.ajax(url, JSONObject.class,new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dialog.dismissProgressDialog();

                if (json != null){
                    try {
                        String jsonCategory = "Detail";
                        // Only "200" counts as success here, while the deposit upload in
                        // droidDeposit expects "201".
                        if (json.getString("ResponeCode").equals("200")){

                            _gamememberidn = new String[json.getJSONArray(jsonCategory).length()];
                            _gamename = new String[json.getJSONArray(jsonCategory).length()];
                            _gameusername = new String[json.getJSONArray(jsonCategory).length()];
                            _gamepassword = new String[json.getJSONArray(jsonCategory).length()];
                            _gameamount = new String[json.getJSONArray(jsonCategory).length()];

                            for (int i=0;i < json.getJSONArray(jsonCategory).length();i++){

                                _gamememberidn[i] = json.getJSONArray(jsonCategory).getJSONObject(i).getString("Member_GameAccountIDN");
                                _gamename[i] = json.getJSONArray(jsonCategory).getJSONObject(i).getString("GameName");
                                _gameusername[i] = json.getJSONArray(jsonCategory).getJSONObject(i).getString("LoginID");
                                _gamepassword[i] = json.getJSONArray(jsonCategory).getJSONObject(i).getString("Password");
                                // Every game starts at 0, so an untouched row adds 0 to the total
                                // and still appears in the uploaded amount list.
                                _gameamount[i] = "0";
                            }
                            droidListView(_gamememberidn,_gamename,_gameusername,_gamepassword,_gameamount);
                        }
                        else {
                            dialog.showAlertDialog("Info",json.getString("ResponeMessage"),"OK");
                        }
                    }
                    catch (JSONException e){
                        e.printStackTrace();
                    }
                }
            }
        });

        // The row position indexes straight into the parallel arrays, since the list is built in
        // array order.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
                showEditTextDialog(_gamename[position],position);
            }
        });
    }

    /**
     * Rebuilds the adapter from scratch on each call; showEditTextDialog calls it after every
     * change so the new amount shows.
     */
    public void droidListView(String[] _gamememberidn, String[] _gamename, String[] _gameusername, String[] _gamepassword, String[] _gameamount){
        lv.setAdapter(null);
        String[] from = new String[] {"lv_gamememberidn","lv_gamename","lv_gameusername","lv_gamepassword","lv_gameamount"};
        int[] to = new int[] { R.id.lv_gamememberidn,R.id.lv_gamename,R.id.lv_gameusername,R.id.lv_gamepassword,R.id.lv_gameamount};
        final ArrayList<HashMap<String, String>> itemList = new ArrayList<HashMap<String, String>>();

        for (int i=0;i < _gamememberidn.length;i++)
        {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("lv_gamememberidn", _gamememberidn[i]);
            map.put("lv_gamename", _gamename[i]);
            map.put("lv_gameusername", _gameusername[i]);
            map.put("lv_gamepassword", _gamepassword[i]);
            map.put("lv_gameamount", _gameamount[i]);
            itemList.add(map);
        }
        // getView binds each row from itemList directly and reuses convertView when the ListView
        // passes one back.
        SimpleAdapter adapter = new SimpleAdapter(this, itemList, R.layout.lv_depositgame, from, to){
            public View getView(int position, View convertView, ViewGroup parent)
            {
                View vi=convertView;
                if(convertView==null)
                    vi = inflater.inflate(R.layout.lv_depositgame, null);

                TextView lv_gamememberidn=(TextView)vi.findViewById(R.id.lv_gamememberidn);
                TextView lv_gamename=(TextView)vi.findViewById(R.id.lv_gamename);
                TextView lv_gameusername=(TextView)vi.findViewById(R.id.lv_gameusername);
                TextView lv_gamepassword=(TextView)vi.findViewById(R.id.lv_gamepassword);
                TextView lv_gameamount=(TextView)vi.findViewById(R.id.lv_gameamount);

                HashMap<String, String> item = itemList.get(position);

                lv_gamememberidn.setText(item.get("lv_gamememberidn"));
                lv_gamename.setText(item.get("lv_gamename"));
                lv_gameusername.setText(item.get("lv_gameusername"));
                lv_gamepassword.setText(item.get("lv_gamepassword"));
                lv_gameamount.setText(item.get("lv_gameamount"));
                return vi;
            }
        };
        lv.setAdapter(adapter);
    }

    /**
     * Prompts for one game's amount. OK stores it in _gameamount[position] and redraws the list;
     * Cancel leaves the value unchanged.
     */
    private void showEditTextDialog(String title,final int position) {
        View subView = LayoutInflater.from(DepositGameActivity.this).inflate(R.layout.dialog_edittext, null);
        final EditText dialog_edittext = (EditText) subView.findViewById(R.id.dialog_edittext);
        dialog_edittext.setHint("");
        // TYPE_CLASS_NUMBER without decimal or sign flags keeps the keyboard to whole numbers.
        dialog_edittext.setInputType(InputType.TYPE_CLASS_NUMBER);

        final android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(DepositGameActivity.this);
        builder.setTitle(title);
        builder.setView(subView);
        builder.create();


        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String inputAmount = dialog_edittext.getText().toString();
                if (!inputAmount.isEmpty()){
                    // Zero and any amount at or above the minimum are accepted; e.g. with a
                    // minimum of 50, entering 30 shows a toast and keeps the old value, while 0 or
                    // 50 are stored. The dialog still closes on this return.
                    if (re.toDouble(inputAmount)<MinAmountPreGame && re.toDouble(inputAmount)>0){
                        Toast.makeText(getApplicationContext(), "Min deposit "+MinAmountPreGame, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                else {
                    // An empty field resets the game's amount to 0.
                    inputAmount = "0";
                }

                hideSoftKeybord(dialog_edittext);
                _gameamount[position] = inputAmount;
                droidListView(_gamememberidn,_gamename,_gameusername,_gamepassword,_gameamount);
            }

        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();
    }

    /**
     * Joins ids and amounts in the same array order, so position i of each list refers to the same
     * game account.
     */
    private void droidDeposit(){

        String gameMemberIDN = "";
        String gameAmount = "";

        for (int i = 0; i < _gameamount.length; i++) {
            gameMemberIDN += _gamememberidn[i] + ",";
            gameAmount += _gameamount[i] + ",";
        }

        // Drops the trailing comma; e.g. ids 7 and 9 give "7,9" before Base64 encoding.
        gameMemberIDN = gameMemberIDN.substring(0, gameMemberIDN.length() - 1);
        gameMemberIDN = re.toBase64(gameMemberIDN);
        gameAmount = gameAmount.substring(0, gameAmount.length() - 1);
        gameAmount = re.toBase64(gameAmount);

        String url = getString(R.string.api_domain) + "Deposit_GameUpload.ashx?" +
                     "MemberIDN="+memory.loadString("user_idn") +
                     "&DepositIDN="+memory.loadString("deposit_idn") +
                     "&Member_GameAccountIDN="+gameMemberIDN +
                     "&Amount="+gameAmount;

        // Strips newline, carriage return and tab characters from the assembled URL so the query
        // goes out as one line.
        url = url.replace("\n","").replace("\r","").replace("\t","");

        aq.ajax(url, JSONObject.class,new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // A missing JSON body is reported with showAlertDialog1 and nothing else is read.
                if (json == null) {
                    dialog.showAlertDialog1("Error", "No answer from the server\nPlease contact customer service", "OK");
                    return;
                }
                try {
                    // Check if ResponeCode = 201
                    if (json.getString("ResponeCode").equals("201")){
                        dialog.showAlertDialog1("Info", json.getString("ResponeMessage"), "OK");
                    } else {
                        // Any code other than "201" is shown as an error carrying the server's
                        // message.
                        dialog.showAlertDialog("Error", json.getString("ResponeMessage")+"\nPlease contact customer service", "OK");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * With an empty body the system back key does nothing, so in this file only finish() in the
     * button 1 handler leaves the screen.
     */
    @Override
    public void onBackPressed() {
        // Back button is disabled on this screen.
    }

    /**
     * Hides the soft keyboard shown for the given EditText.
     * @param myEditText
     */
    private void hideSoftKeybord(EditText myEditText) {
        // Uses the EditText's window token, so the field must still be attached to a window when
        // this runs.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(myEditText.getWindowToken(), 0);
    }
}
