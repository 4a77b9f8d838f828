/*
 * Dagger injects each subclassing activity's members before the framework's onCreate runs, so they
 * are ready first.
 */
package com.galmezo.petpartner.virtualcare.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import dagger.android.AndroidInjection;

public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AndroidInjection.inject(this);

        super.onCreate(savedInstanceState);
    }
}
