/*
 * Stand-in for the appliance Wi-Fi setup screens (WifiapActivity, StampWifiapActivity) that the sales pack plugin
 * (MideaSalePlugin.buildWifiAp) starts by action with the checked "sn_code". They set up an appliance through its
 * own access point, a device this build has not got, and the tree holds neither screen: this one shows the
 * appliance's serial number under the setup's title and closes with Back.
 */
package com.branoro.web.sncode;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class WifiapActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getAction().endsWith(".StampWifiapActivity") ? "Appliance setup (stamp)" : "Appliance Wi-Fi setup");
        TextView sn = new TextView(this);
        sn.setPadding(32, 32, 32, 32);
        sn.setText("SN: " + getIntent().getStringExtra("sn_code"));
        setContentView(sn);
    }
}
