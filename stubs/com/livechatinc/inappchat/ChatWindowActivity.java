/*
 * Stand-in for LiveChat's in-app chat window, which is not served and whose chat service cannot
 * be had here. It shows which chat it was opened for, from the extras the app passes.
 */
package com.livechatinc.inappchat;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ChatWindowActivity extends Activity {

    private static final String[][] LINES = {
            {"Licence", "KEY_LICENCE_NUMBER"}, {"Group", "KEY_GROUP_ID"},
            {"Visitor", "KEY_VISITOR_NAME"}, {"Email", "KEY_VISITOR_EMAIL"}};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (String[] label : LINES) {
            TextView line = new TextView(this);
            line.setText(label[0] + ": " + getIntent().getStringExtra(label[1]));
            layout.addView(line);
        }
        setContentView(layout);
    }
}
