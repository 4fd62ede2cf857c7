/*
 * Shows a list of games from a server and, when one is tapped, starts it if it is installed or
 * opens its download page in WebViewActivity. onCreate reads two extras, sets up views and
 * helpers, and then calls the no-argument droidListView, which sends the listing request and
 * registers the tap handler. When the reply's code is "200", its "Detail" array is split into
 * three parallel arrays, which the three-argument droidListView turns into rows. The tap handler
 * reads the link and package name back from the tapped row's views, not from the arrays.
 */
package com.my888.galaxy;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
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

public class PlayNowActivity extends AppCompatActivity {
    AQuery aq;
    Obj_Dialog dialog;
    Obj_DateTimePicker dateTime;
    Obj_RegularExpression re;
    Obj_Save memory;

    LayoutInflater inflater;
    ListView lv;
    TextView tv_title;
    TextView tv_runtips;

    /**
     * Parallel arrays filled by the request callback: index i of each one describes the same game.
     */
    String[] _gamename;
    String AppDownloadLink,DownloadPageScollingMessage;
    String[] _gamedownloadlink;
    String[] _gamepackagename;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playnow);

        aq = new AQuery(this);
        dialog = new Obj_Dialog(this);
        dateTime = new Obj_DateTimePicker();
        re = new Obj_RegularExpression();
        memory = new Obj_Save(this);

        lv = (ListView) findViewById(R.id.lv);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_runtips = (TextView) findViewById(R.id.tv_runtips);

        // Both strings come from extras supplied by the launching intent.
        Bundle bundle = getIntent().getExtras();
        AppDownloadLink = bundle.getString("AppDownloadLink");
        DownloadPageScollingMessage = bundle.getString("DownloadPageScollingMessage");

        // The tips line stays hidden here; the scrolling message is passed on to the web view
        // instead.
        tv_runtips.setVisibility(View.GONE);
        tv_title.setText("Games:");

        droidListView();
    }

    private void droidListView() {
        // Kept in a field because the adapter's getView inflates rows with it.
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialog.showProgressDialog("Info", "Loading...");
        // HashKey is the upper-case MD5 of the current hour plus a shared salt
        String url = getString(R.string.api_domain) + "App_PlayNowListing.ashx?HashKey=" + re.toMD5(re.replaceSpace(dateTime.getDateTime("yyyyMMddHH") + "YOUR_HASH_SALT")).toUpperCase();
        // AQuery sends the request asynchronously and delivers the callback on the UI thread, so
        // the list can be updated directly inside it.
        aq.ajax(url, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // Dismissed before any checks, so the dialog closes on success, on an error code
                // and on a failed request alike.
                dialog.dismissProgressDialog();
                // A null result, such as a network or parse failure, leaves the list empty and
                // shows no message.
                if (json != null) {
                    try {
                        String jsonCategory = "Detail";
                        // The code is compared as a string; any other value shows the server's
                        // ResponeMessage in an alert.
                        if (json.getString("ResponeCode").equals("200")) {
                            // With 3 entries in "Detail", each array gets length 3 and the loop
                            // fills indices 0 to 2.
                            _gamename = new String[json.getJSONArray(jsonCategory).length()];
                            _gamedownloadlink = new String[json.getJSONArray(jsonCategory).length()];
                            _gamepackagename = new String[json.getJSONArray(jsonCategory).length()];

                            for (int i = 0; i < json.getJSONArray(jsonCategory).length(); i++) {
                                _gamename[i] = json.getJSONArray(jsonCategory).getJSONObject(i).getString("Name");
                                _gamedownloadlink[i] = json.getJSONArray(jsonCategory).getJSONObject(i).getString("DownloadLink");
                                _gamepackagename[i] = json.getJSONArray(jsonCategory).getJSONObject(i).getString("PackageName");
                            }
                            droidListView(_gamename,_gamedownloadlink,_gamepackagename);
                        } else {
                            dialog.showAlertDialog("Info", json.getString("ResponeMessage"), "OK");
                        }
                    } catch (JSONException e) {
                        // A missing key throws JSONException partway through the loop, so the list
                        // is never built and only a stack trace is printed.
                        e.printStackTrace();
                    }
                }
            }
        });

        // Registered as soon as the request is sent; taps can only happen once the adapter has
        // rows.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View selected, int position, long l) {
                TextView lv_gamedownloadlink = (TextView) selected.findViewById(R.id.lv_gamedownloadlink);
                TextView lv_gamepackagename = (TextView) selected.findViewById(R.id.lv_gamepackagename);

                // Returns null when the package is not installed or has no launchable activity,
                // which selects the download fallback.
                Intent intentPackageName = getPackageManager().getLaunchIntentForPackage(lv_gamepackagename.getText().toString());
                if (intentPackageName != null) {
                    // We found the activity now start the activity
                    startActivity(intentPackageName);
                } else {
                    Intent intent = new Intent(PlayNowActivity.this, WebViewActivity.class);
                    Bundle bundle = new Bundle();
                    // WebViewActivity receives the row's download link under "URL" and the
                    // scrolling message under "runtips".
                    bundle.putString("URL", lv_gamedownloadlink.getText().toString());
                    bundle.putString("runtips", DownloadPageScollingMessage);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

    public void droidListView(String[] _gamename, String[] _gamedownloadlink,String[] _gamepackagename){
        // Detaches any previous adapter before the new one is attached.
        lv.setAdapter(null);
        String[] from = {"lv_gamename","lv_gamedownloadlink","lv_gamepackagename"};
        int[] to = {R.id.lv_gamename,R.id.lv_gamedownloadlink,R.id.lv_gamepassword};

        final ArrayList<HashMap<String,String>> itemList = new ArrayList<HashMap<String, String>>();

        // The loop runs to the length of _gamename, so the other two arrays must be at least that
        // long.
        for(int i=0;i<_gamename.length;i++){
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("lv_gamename", _gamename[i]);
            map.put("lv_gamedownloadlink", _gamedownloadlink[i]);
            map.put("lv_gamepackagename", _gamepackagename[i]);
            itemList.add(map);
        }

        @SuppressWarnings({ "unchecked", "rawtypes" })
        SimpleAdapter adapter = new SimpleAdapter(this, itemList, R.layout.lv_playnow, from,to) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View vi = convertView;
                // Recycled rows are reused, and only new rows are inflated.
                if (convertView == null)
                    vi = inflater.inflate(R.layout.lv_playnow, null);

                TextView lv_gamename = (TextView) vi.findViewById(R.id.lv_gamename);
                TextView lv_gamedownloadlink = (TextView) vi.findViewById(R.id.lv_gamedownloadlink);
                TextView lv_gamepackagename = (TextView) vi.findViewById(R.id.lv_gamepackagename);

                HashMap<String, String> item = itemList.get(position);

                lv_gamename.setText(item.get("lv_gamename"));
                lv_gamedownloadlink.setText(item.get("lv_gamedownloadlink"));
                lv_gamepackagename.setText(item.get("lv_gamepackagename"));
                return vi;
            }
        };
        lv.setAdapter(adapter);
    }


    /**
     * Closes this screen.
     */
    public void btn_backOnClick(View v) {
        finish();
    }

    public void btn_downloadFileOnClick(View v) {
        // Opens the system list of downloads handled by DownloadManager.
        startActivity(new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS));
    }
}
