/*
 * Builds a vertical layout in code with a port field, a switch and a text view. Every switch
 * change creates and executes a new AsyncWiFiADB task, passing it the port text, the new checked
 * state and the text view for its output.
 */
package com.melrelin.wifiadb2;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

public class MainActivity extends Activity {

    EditText mPort;
    Switch mSwitch;
    TextView mTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        mPort = new EditText(this);
        mPort.setHint("Port");
        mSwitch = new Switch(this);
        mSwitch.setText("ADB over Wi-Fi");
        mTextView = new TextView(this);
        // Port text is read at toggle time, so the latest edit is the one used.
        mSwitch.setOnCheckedChangeListener((button, isChecked) ->
                new AsyncWiFiADB(this, mPort.getText().toString(), isChecked, mTextView).execute());
        layout.addView(mPort);
        layout.addView(mSwitch);
        layout.addView(mTextView);
        setContentView(layout);
    }
}
