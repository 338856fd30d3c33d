package com.selrolio.pannelloorariotreni;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Common base for screens. Subclasses supply their layout, which is set in onCreate before the
 * optional toolbar is looked up.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected abstract int getLayoutResource();

    protected Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResource());
        // You can add code here that needs to execute for every child Activity
        // Using the shared layout file
        toolbar = findViewById(R.id.toolbar);
        // Layouts without R.id.toolbar are allowed. In that case no support action bar is set and
        // setCustomTitle does nothing.
        if(toolbar != null) {
            setCustomTitle(R.string.app_name);
            setSupportActionBar(toolbar);
        }
    }
    //Permette alle sottoclassi di impostare a piacimento il layout personalizzato per SWIPEREFRESHLAYOUT

    protected void setColorSwipeRefresh(SwipeRefreshLayout swipeRefreshLayout)
    {
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark);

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
