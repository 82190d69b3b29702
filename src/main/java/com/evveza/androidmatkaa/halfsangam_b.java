/*
 * Shows the activity_halfsangam_b layout and nothing more; it reads no data and attaches no
 * listeners.
 */
package com.evveza.androidmatkaa;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class halfsangam_b extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_halfsangam_b);
    }
}
