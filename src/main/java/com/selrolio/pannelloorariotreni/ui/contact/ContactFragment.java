package com.selrolio.pannelloorariotreni.ui.contact;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageButton;

import com.selrolio.pannelloorariotreni.ui.search.HomeTabFragment;
import com.selrolio.pannelloorariotreninew.R;

import java.util.HashMap;
import java.util.List;

/**
 * Screen with three buttons: like the Facebook page, share the app, and email support.
 */
public final class ContactFragment extends HomeTabFragment {
    private static final String TAG;
    public static final Companion Companion;

    private View rootView;

    private HashMap viewCache;

    private void sendEmail() {
        // The mailto URI carries only the address; the subject goes in as an extra, and the user
        // picks the app from a chooser.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "support@app.example", null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Supporto Orario Treni Trenitalia Ntv");
        startActivity(Intent.createChooser(emailIntent, "Richiesta supporto"));
    }

    // Opens the page in every installed Facebook activity that handles it, otherwise in the browser.
    private void openFacebookPage() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        String uri = "fb://page/100000000000000";
        Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        String pageUrl = "https://www.facebook.com/examplepage";
        browserIntent.setData(Uri.parse(pageUrl));
        Context context = this.getContext();
        PackageManager packageManager = context != null ? context.getPackageManager() : null;
        List<ResolveInfo> list = packageManager != null ? packageManager.queryIntentActivities(facebookIntent, 0) : null;
        boolean facebookAppFound = false;
        if (list == null) {
            throw new NullPointerException();
        }
        for (ResolveInfo app : list) {
            String appname = app.activityInfo.name;
            // The match is on the activity class name, not the package, so any activity whose name
            // contains "facebook" counts.
            if (!appname.contains("facebook"))
                continue;
            facebookAppFound = true;
            ActivityInfo activity = app.activityInfo;
            ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
            // The same intent is reused and pointed at each match in turn, so every matching
            // activity gets its own startActivity call.
            facebookIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            facebookIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            facebookIntent.setComponent(name);
            startActivity(facebookIntent);
        }
        // The browser URL is used only when no activity name matched, including when the list is
        // empty.
        if (!facebookAppFound) {
            startActivity(browserIntent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstance) {
        View view = inflater.inflate(R.layout.contact_fragment_layout, container, false);
        this.rootView = view;
        return this.rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shares the store listing as plain text through a chooser.
     */
    public final void shareApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(
                Intent.EXTRA_TEXT,
                "https://play.google.com/store/apps/details?id=com.example.trainapp"
        );
        startActivity(
                Intent.createChooser(sendIntent, "CONDIVIDI")
        );
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findCachedViewById returns null when getView() does, so the buttons must be wired only once
        // the fragment has its view.
        AppCompatImageButton btnLike = (AppCompatImageButton)findCachedViewById(R.id.btn_like);
        btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                openFacebookPage();
            }
        });
        AppCompatImageButton btnShare = (AppCompatImageButton)findCachedViewById(R.id.btn_share);
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                shareApp();
            }
        });
        AppCompatImageButton btnContact = (AppCompatImageButton)findCachedViewById(R.id.btn_contact);
        btnContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                sendEmail();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the cache makes the next lookup search getView() again, so views found in an earlier
        // layout are never handed out.
        this.clearViewCache();
    }

    @Override
    public void clearViewCache() {
        HashMap cache = this.viewCache;
        if(cache != null) {
            cache.clear();
        }

    }

    /**
     * Each id is looked up once and then reused. A null getView() returns null and caches nothing; an id
     * not in the layout caches null, which counts as a miss and is searched again next time.
     */
    public View findCachedViewById(int id) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }

        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if(view == null) {
            View fragmentView = this.getView();
            if(fragmentView == null) {
                return null;
            }

            view = fragmentView.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    static {
        TAG = "newsnotification";
        Companion = new ContactFragment.Companion();
    }

    /**
     * Gives access to the static tag; the private constructor leaves the static instance as the
     * only one.
     */
    public static final class Companion {
        public final String getTag() {
            return ContactFragment.TAG;
        }

        /**
         * Preference key of the Boolean "news notifications on" that BootReceiver reads before
         * setting the news alarm.
         */
        public final String getNewsAlarmKey() {
            return ContactFragment.TAG;
        }

        private Companion() {
        }
    }
}
