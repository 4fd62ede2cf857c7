/*
 * Fetches a bank listing from the server and shows each entry's bank name, holder name and holder
 * number in a list. onCreate sets up the views and helpers, then the no-argument droidListView
 * sends an asynchronous JSON request while a progress dialog is showing. Its callback copies the
 * "Detail" array into four parallel string arrays and hands them to the array overload of
 * droidListView, which builds the row maps and a SimpleAdapter. Any response code other than "200"
 * shows the server's message in an alert instead.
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
import com.my888.galaxy.util.Obj_Dialog;
import com.my888.galaxy.util.Obj_RegularExpression;
import com.my888.galaxy.util.Obj_Save;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BankInfoActivity extends AppCompatActivity {

    AQuery aq;
    Obj_Dialog dialog;
    Obj_RegularExpression re;
    Obj_Save memory;

    ListView lv;
    /**
     * Parallel arrays indexed by row. The member id array is filled only with empty strings, and
     * its length sets the row count in the overload, so the other three must be at least that
     * long.
     */
    String[] _gamememberidn, _bankname, _bankholdername, _bankholdernumber;
    TextView tv_title, tv_runtips;
    /**
     * Assigned in the no-argument droidListView before the request goes out. The adapter's getView
     * relies on it, so the array overload must not run before that method.
     */
    LayoutInflater inflater;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
      // This layout must contain lv, tv_title and tv_runtips, because they are looked up and used
      // below without null checks.
      setContentView(R.layout.activity_gameid);

        aq = new AQuery(this);
        dialog = new Obj_Dialog(this);
        re = new Obj_RegularExpression();
        memory = new Obj_Save(this);

        lv = (ListView) findViewById(R.id.lv);

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_runtips = (TextView) findViewById(R.id.tv_runtips);

        tv_title.setText("Bank Info:");

        droidListView();
    }

    private void droidListView() {
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The dialog stays up until the callback runs. The callback dismisses it first, so every
        // outcome, including a null body, clears it.
        dialog.showProgressDialog("Info", "Loading...");
        String url = getString(R.string.api_domain) + "App_BankListing.ashx";
        aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                dialog.dismissProgressDialog();
                // A null body leaves the list empty and shows no message.
                if (json != null) {
                    try {
                        // Only the exact string "200" in ResponeCode counts as success. For
                        // example, a Detail array of three objects yields four arrays of length 3
                        // and three rows.
                        if (json.getString("ResponeCode").equals("200")) {
                            _gamememberidn = new String[json.getJSONArray("Detail").length()];
                            _bankname = new String[json.getJSONArray("Detail").length()];
                            _bankholdername = new String[json.getJSONArray("Detail").length()];
                            _bankholdernumber = new String[json.getJSONArray("Detail").length()];


                            for (int i = 0; i < json.getJSONArray("Detail").length(); i++) {
                                _gamememberidn[i] = "";
                                _bankname[i] = json.getJSONArray("Detail").getJSONObject(i).getString("BankName");
                                _bankholdername[i] = json.getJSONArray("Detail").getJSONObject(i).getString("BankHolderName");
                                _bankholdernumber[i] = json.getJSONArray("Detail").getJSONObject(i).getString("BankHolderNumber");

                            }
                            droidListView(_gamememberidn, _bankname, _bankholdername, _bankholdernumber);

                        } else {
                            dialog.showAlertDialog("Info", json.getString("ResponeMessage"), "OK");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }

    public void droidListView(String[] _gamememberidn, String[] _bankname, String[] _bankholdername, String[] _bankholdernumber) {
        // Clearing the old adapter first means a repeated call replaces the rows instead of
        // keeping stale ones.
        lv.setAdapter(null);

        String[] from = {"lv_gamememberidn", "lv_gamename", "lv_gameusername", "lv_gamepassword"};
        int[] to = {R.id.lv_gamememberidn, R.id.lv_gamename, R.id.lv_gameusername, R.id.lv_gamepassword, R.id.lv_gameamount};

        final ArrayList<HashMap<String, String>> itemList = new ArrayList<HashMap<String, String>>();
        // The row count comes from the first array alone. A shorter companion array would throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < _gamememberidn.length; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("lv_gamememberidn", _gamememberidn[i]);
            map.put("lv_gamename", _bankname[i]);
            map.put("lv_gameusername", _bankholdername[i]);
            map.put("lv_gamepassword", _bankholdernumber[i]);
            itemList.add(map);
        }

        // getView replaces the default binding. It reuses convertView when one is given, otherwise
        // it inflates lv_gameid, then fills four text views from the map at that position. Bank
        // name goes to lv_gamename, holder name to lv_gameusername, and holder number to
        // lv_gamepassword.
        SimpleAdapter adapter = new SimpleAdapter(this, itemList, R.layout.lv_gameid, from, to) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View vi = convertView;
                if (convertView == null)
                    vi = inflater.inflate(R.layout.lv_gameid, null);

                TextView lv_gamememberidn = (TextView) vi.findViewById(R.id.lv_gamememberidn);
                TextView lv_gamename = (TextView) vi.findViewById(R.id.lv_gamename);
                TextView lv_gameusername = (TextView) vi.findViewById(R.id.lv_gameusername);
                TextView lv_gamepassword = (TextView) vi.findViewById(R.id.lv_gamepassword);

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
     * Closes the activity without saving anything.
     */
    public void btn_backOnClick(View v)
    {
        finish();
    }
}
