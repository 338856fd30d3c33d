package com.selrolio.pannelloorariotreni;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import dagger.android.support.DaggerAppCompatActivity;

/**
 * Same layout and toolbar setup as BaseActivity, for screens that need Dagger injection.
 */
public abstract class InjectedActivity extends DaggerAppCompatActivity {

    //Ogni classe che ha bisogno di injection la estenderà e riferirà il layout tramite id.
    protected abstract int getLayoutResource();

    protected Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // DaggerAppCompatActivity injects during onCreate, so injected fields are set before the
        // layout is applied here.
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResource());
        //CODICE PER TUTTE LE SUBCLASSI
        toolbar = findViewById(R.id.toolbar);
        if(toolbar != null) {
            setCustomTitle(R.string.app_name);
            setSupportActionBar(toolbar);
        }
    }

    public void setCustomTitle(int appNameResouceId) {

        setCustomTitle(getResources().getString(appNameResouceId));
    }

    public void setCustomTitle(String appName) {
        if(toolbar != null) {
            toolbar.setTitle(appName);
        }
    }
}
