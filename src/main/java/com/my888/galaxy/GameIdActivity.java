/*
 * Shows the member's game accounts with their login IDs and passwords, read-only. onCreate puts
 * the runtips extra in a scrolling text view, then droidListView requests the accounts with
 * MemberIDN and an hourly HashKey. On ResponeCode "200" the callback fills four parallel arrays
 * and binds them to the list; other codes show ResponeMessage. Row taps do nothing, and the back
 * button handler closes the screen.
 */
package com.my888.galaxy;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.my888.galaxy.util.Obj_DateTimePicker;
import com.my888.galaxy.util.Obj_Dialog;
import com.my888.galaxy.util.Obj_RegularExpression;
import com.my888.galaxy.util.Obj_Save;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GameIdActivity extends AppCompatActivity {
    AQuery aq;
    Obj_Dialog dialog;
    Obj_DateTimePicker dateTime;
    Obj_RegularExpression re;
    Obj_Save memory;
    LayoutInflater inflater;
    ListView lv;
    TextView tv_title,tv_runtips;

    /**
     * Parallel arrays with one entry per account, allocated together in the fetch callback and
     * null until it succeeds.
     */
    String[] _gamememberidn,_gamename,_gameusername,_gamepassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gameid);
        aq = new AQuery(this);
        dialog = new Obj_Dialog(this);
        dateTime = new Obj_DateTimePicker();
        re = new Obj_RegularExpression();
        memory = new Obj_Save(this);
        lv = (ListView) findViewById(R.id.lv);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_runtips = (TextView) findViewById(R.id.tv_runtips);

        // Requires the starting intent to carry extras holding a runtips string.
        String runtips = getIntent().getExtras().getString("runtips");

        // Marking the view selected lets it scroll if its layout uses marquee ellipsizing.
        tv_runtips.setSelected(true);
        tv_runtips.setText(runtips);
        tv_title.setText("Your Game ID:");

        droidListView();
    }

    /**
     * The HashKey input uses a yyyyMMddHH timestamp, so it changes once an hour: requests at 14:05
     * and 14:55 on the same day hash the same string, and one at 15:00 does not.
     */
    private void droidListView() {
        inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The callback dismisses this progress dialog first, whatever the response.
        dialog.showProgressDialog("Info","Loading...");
        // HashKey = upper-case MD5 of user id + current hour + shared salt
        String url = getString(R.string.api_domain) + "Member_GameAccount.ashx?" +
                     "MemberIDN="+memory.loadString("user_idn") +
                     "&HashKey="+ re.toMD5(re.replaceSpace(memory.loadString("user_idn") + dateTime.getDateTime("yyyyMMddHH") + "HASH_SALT_PLACEHOLDER")).toUpperCase();
        aq.ajax(url, JSONObject.class,new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dialog.dismissProgressDialog();

                if (json != null){
                    try {
                        String jsonCategory = "Detail";
                        // Only "200" is success; any other code shows ResponeMessage and leaves
                        // the list empty.
                        if (json.getString("ResponeCode").equals("200")){

                            _gamememberidn = new String[json.getJSONArray(jsonCategory).length()];
                            _gamename = new String[json.getJSONArray(jsonCategory).length()];
                            _gameusername = new String[json.getJSONArray(jsonCategory).length()];
                            _gamepassword = new String[json.getJSONArray(jsonCategory).length()];

                            for (int i=0;i < json.getJSONArray(jsonCategory).length();i++){

                                _gamememberidn[i] = json.getJSONArray(jsonCategory).getJSONObject(i).getString("Member_GameAccountIDN");
                                _gamename[i] = json.getJSONArray(jsonCategory).getJSONObject(i).getString("GameName");
                                _gameusername[i] = json.getJSONArray(jsonCategory).getJSONObject(i).getString("LoginID");
                                _gamepassword[i] = json.getJSONArray(jsonCategory).getJSONObject(i).getString("Password");
                            }
                            droidListView(_gamememberidn,_gamename,_gameusername,_gamepassword);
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

        // The listener has an empty body, so tapping a row has no effect.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
            }
        });
    }

    /**
     * Rebuilds the adapter on each call; the "User ID: " and "Password: " labels are added to the
     * map values here, so the getView override shows the prefixed text.
     */
    public void droidListView(String[] _gamememberidn, String[] _gamename, String[] _gameusername, String[] _gamepassword){
        lv.setAdapter(null);
        String[] from = new String[] {"lv_gamememberidn","lv_gamename","lv_gameusername","lv_gamepassword"};
        int[] to = new int[] { R.id.lv_gamememberidn,R.id.lv_gamename,R.id.lv_gameusername,R.id.lv_gamepassword,R.id.lv_gameamount};
        final ArrayList<HashMap<String, String>> itemList = new ArrayList<HashMap<String, String>>();

        for (int i=0;i < _gamememberidn.length;i++)
        {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("lv_gamememberidn", _gamememberidn[i]);
            map.put("lv_gamename", _gamename[i]);
            map.put("lv_gameusername", "User ID: " + _gameusername[i]);
            map.put("lv_gamepassword", "Password: " + _gamepassword[i]);
            itemList.add(map);
        }
        // getView binds the four text views straight from itemList and reuses convertView when one
        // is passed in.
        SimpleAdapter adapter = new SimpleAdapter(this, itemList, R.layout.lv_gameid, from, to){
            public View getView(int position, View convertView, ViewGroup parent)
            {
                View vi=convertView;
                if(convertView==null)
                    vi = inflater.inflate(R.layout.lv_gameid, null);

                TextView lv_gamememberidn=(TextView)vi.findViewById(R.id.lv_gamememberidn);
                TextView lv_gamename=(TextView)vi.findViewById(R.id.lv_gamename);
                TextView lv_gameusername=(TextView)vi.findViewById(R.id.lv_gameusername);
                TextView lv_gamepassword=(TextView)vi.findViewById(R.id.lv_gamepassword);

                HashMap<String, String> item = itemList.get(position);

                lv_gamememberidn.setText(item.get("lv_gamememberidn"));
                lv_gamename.setText(item.get("lv_gamename"));
                lv_gameusername.setText(item.get("lv_gameusername"));
                lv_gamepassword.setText(item.get("lv_gamepassword"));
                return vi;
            }
        };
        lv.setAdapter(adapter);
    }

    /**
     * Has the public void method(View) signature Android requires for an XML onClick handler; it
     * closes the screen.
     */
    public void btn_backOnClick(View v){
        finish();
    }
}
