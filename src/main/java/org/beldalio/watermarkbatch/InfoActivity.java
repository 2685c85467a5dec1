/*
 * Shows a fixed screen: onCreate lets AppCompatActivity restore its state, then inflates
 * activity_info, the layout that holds all the content.
 */
package org.beldalio.watermarkbatch;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows what the app does and how to use it; opened from the info button of HomeScreen's menu.
 */
public class InfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
    }
}
