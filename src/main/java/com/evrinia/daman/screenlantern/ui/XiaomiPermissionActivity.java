/*
 * Displays one fixed layout resource and adds no behaviour beyond standard AppCompat activity
 * creation.
 */
package com.evrinia.daman.screenlantern.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.evrinia.daman.screenlantern.R;

public class XiaomiPermissionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiaomi_permission);
    }
}
