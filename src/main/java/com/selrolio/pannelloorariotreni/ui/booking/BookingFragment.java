/*
 * Shows two booking pages, from trenitaliaUrl and italoUrl, in two WebViews of which only one is
 * visible, switched by the TRENITALIA and NTV buttons. Refresh, back navigation and saved state
 * all use the TRENITALIA button's selected state to tell which view is active. On a fresh start,
 * setUserVisibleHint sets up and loads both views the first time the tab becomes visible. With
 * state saved after that first load, onViewCreated restores both histories and the selection
 * instead. Views are found through an id cache that onDestroyView empties.
 */
package com.selrolio.pannelloorariotreni.ui.booking;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.selrolio.pannelloorariotreni.ui.search.HomeTabFragment;
import com.selrolio.pannelloorariotreninew.R;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;

public class BookingFragment extends HomeTabFragment {
    private View rootView;
    /**
     * The two start pages are set in the constructor. Each is loaded into its view only on the
     * first-show path of setUserVisibleHint; after a restore, the restored URLs are loaded
     * instead.
     */
    private final String trenitaliaUrl;
    private final String italoUrl;
    // Set when created without saved state, or from state saved before the pages were first shown;
    // the web views are set up and loaded when first shown. Saved with the state.
    private boolean webviewsLoaded;

    /**
     * Maps an Integer view id to the View found for it. It is created on the first lookup and
     * emptied in onDestroyView, so a view from an earlier layout is not returned.
     */
    private HashMap viewCache;

    /**
     * Must run on a view before its first load, because the two clients set here show progress and
     * offer the reload snackbar. Both setUserVisibleHint and onViewCreated call it before loadUrl
     * or restoreState.
     */
    private void configureWebView(WebView webview) {
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowContentAccess(true);

        webview.getSettings().setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        // Lets scripts open windows without a user tap; with multiple windows turned off below,
        // such a window replaces the current page.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Without multiple windows, links and scripts that open a new window load in this view.
        webview.getSettings().setSupportMultipleWindows(false);
        settings.setBuiltInZoomControls(true);
        // Wide viewport and overview mode lay a page out at its full width and then zoom out to
        // fit the screen; built-in zoom lets the user pinch back in.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // Every request from these views carries this fixed mobile user agent instead of the
        // WebView's default one.
        settings.setUserAgentString("Mozilla/5.0 (Linux; Android 4.4.2; Nexus 4 Build/KOT49H) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/35.0.1916.122 Mobile Safari/537.36");
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                try {
                    showReloadSnackbar(view);
                } catch (Exception e) {
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every link in this same view and reports the navigation as handled.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a failed page, not one of its images or scripts, offers the reload.
                try {
                    if (request.isForMainFrame()) showReloadSnackbar(view);
                } catch (Exception e) {
                }

            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }
        });

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                try {
                    // Both views share one progress bar, so whichever page reports last sets it.
                    // For example, 40 shows the bar at 40 of 100, while 100 resets it to 0 and
                    // hides it until the next report makes it visible again.
                    ProgressBar progressBar = (ProgressBar)findCachedViewById(R.id.progressBar);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar = (ProgressBar)findCachedViewById(R.id.progressBar);
                    progressBar.setProgress(0);
                    progressBar = (ProgressBar)findCachedViewById(R.id.progressBar);
                    progressBar.setMax(100);
                    progressBar = (ProgressBar)findCachedViewById(R.id.progressBar);
                    progressBar.setProgress(newProgress);
                    if (newProgress == 100) {
                        progressBar = (ProgressBar)findCachedViewById(R.id.progressBar);
                        progressBar.setProgress(0);
                        progressBar = (ProgressBar)findCachedViewById(R.id.progressBar);
                        progressBar.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                }

            }
        });
    }

    private void showReloadSnackbar(WebView webview) {
        // The snackbar is anchored on the web view container, and its action reloads only the view
        // passed in, the one whose load failed.
        Snackbar snackbar = Snackbar.make((LinearLayout)findCachedViewById(R.id.ll_webview), R.string.reloadWebViewMessage, Snackbar.LENGTH_SHORT);
        snackbar.setAction(R.string.reloadWebViewAction, new ReloadOnClickListener(webview));
        snackbar.show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (inflater != null) {
            inflater.inflate(R.menu.booking_menu, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this, the host never calls onCreateOptionsMenu, so booking_menu would not be
        // inflated.
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.fragment_web_buy, container, false);
        this.rootView = rootView;
        return this.rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // The flag means setup is still pending, and only onViewCreated sets it, so this never
            // runs before the views exist. Clearing it first makes the configure-and-load step run
            // once, however often the tab is shown.
            if(this.webviewsLoaded) {
                this.webviewsLoaded = false;
                WebView trenitaliaView = (WebView)findCachedViewById(R.id.webviewTrenitalia);
                this.configureWebView(trenitaliaView);
                WebView italoView = (WebView)findCachedViewById(R.id.webviewItalo);
                this.configureWebView(italoView);
                ((WebView)findCachedViewById(R.id.webviewTrenitalia)).loadUrl(this.trenitaliaUrl);
                ((WebView)findCachedViewById(R.id.webviewItalo)).loadUrl(this.italoUrl);
                // Marks the first button as selected to go with the first page; the visibility of
                // the two views is not changed here.
                Button trenitalia = (Button)findCachedViewById(R.id.TRENITALIA);
                trenitalia.setSelected(true);
                Button ntv = (Button)findCachedViewById(R.id.NTV);
                ntv.setSelected(false);
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A null item, or an id other than action_refresh, falls through to super.
        Integer itemId = item != null? item.getItemId():null;
        if(itemId != null) {
            int it = itemId.intValue();
            if(it == R.id.action_refresh) {
                // Reloads whichever view its button marks as selected; when TRENITALIA is not
                // selected, the Italo view is reloaded.
                Button trenitalia = (Button)findCachedViewById(R.id.TRENITALIA);
                if(trenitalia.isSelected()) {
                    ((WebView)findCachedViewById(R.id.webviewTrenitalia)).reload();
                } else {
                    ((WebView)findCachedViewById(R.id.webviewItalo)).reload();
                }

                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Steps back in the history of the selected view only. Returns true if it went back, and false
     * with nothing done when that view has no earlier page.
     */
    public final boolean goBackInWebView() {
        Button trenitalia = (Button)findCachedViewById(R.id.TRENITALIA);
        if(trenitalia.isSelected()) {
            if(((WebView)findCachedViewById(R.id.webviewTrenitalia)).canGoBack()) {
                ((WebView)findCachedViewById(R.id.webviewTrenitalia)).goBack();
                return true;
            }
        } else if(((WebView)findCachedViewById(R.id.webviewItalo)).canGoBack()) {
            ((WebView)findCachedViewById(R.id.webviewItalo)).goBack();
            return true;
        }

        return false;
    }

    /**
     * Both histories and the selection go under fixed keys that onViewCreated reads back; renaming a key on
     * one side breaks the restore.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        Bundle italoState = new Bundle();
        Bundle trenitaliaState = new Bundle();
        ((WebView)findCachedViewById(R.id.webviewItalo)).saveState(italoState);
        ((WebView)findCachedViewById(R.id.webviewTrenitalia)).saveState(trenitaliaState);
        savedInstanceState.putBundle("italo", italoState);
        savedInstanceState.putBundle("trenitalia", trenitaliaState);
        Button trenitalia = (Button)findCachedViewById(R.id.TRENITALIA);
        savedInstanceState.putBoolean("trenitaliaSelected", trenitalia.isSelected());
        // The flag is saved as it stands. True still means the first load has not happened, so
        // onViewCreated takes the fresh path again on restore.
        savedInstanceState.putBoolean("webviewsLoaded", this.webviewsLoaded);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restores the set-up, both histories, then the selection and visibility together. A
        // missing flag reads as false and selects the second view.
        if(savedInstanceState != null && !savedInstanceState.getBoolean("webviewsLoaded")) {
            this.configureWebView((WebView)findCachedViewById(R.id.webviewItalo));
            this.configureWebView((WebView)findCachedViewById(R.id.webviewTrenitalia));
            ((WebView)findCachedViewById(R.id.webviewItalo)).restoreState(savedInstanceState.getBundle("italo"));
            ((WebView)findCachedViewById(R.id.webviewTrenitalia)).restoreState(savedInstanceState.getBundle("trenitalia"));
            boolean shownTrenitalia = savedInstanceState.getBoolean("trenitaliaSelected", false);
            // Sets both buttons and both visibilities together, so exactly one view is shown and
            // it matches the selected button.
            if(shownTrenitalia) {
                Button trenitalia = (Button)findCachedViewById(R.id.TRENITALIA);
                trenitalia.setSelected(true);
                Button ntv = (Button)findCachedViewById(R.id.NTV);
                ntv.setSelected(false);
                WebView trenitaliaView = (WebView)findCachedViewById(R.id.webviewTrenitalia);
                trenitaliaView.setVisibility(View.VISIBLE);
                WebView italoView = (WebView)findCachedViewById(R.id.webviewItalo);
                italoView.setVisibility(View.GONE);
            } else {
                Button trenitalia = (Button)findCachedViewById(R.id.TRENITALIA);
                trenitalia.setSelected(false);
                Button ntv = (Button)findCachedViewById(R.id.NTV);
                ntv.setSelected(true);
                WebView trenitaliaView = (WebView)findCachedViewById(R.id.webviewTrenitalia);
                trenitaliaView.setVisibility(View.GONE);
                WebView italoView = (WebView)findCachedViewById(R.id.webviewItalo);
                italoView.setVisibility(View.VISIBLE);
            }

            // Loads the current URL of each restored history again, so the page is fetched anew.
            // This relies on restoreState having already set what getUrl returns.
            WebView italoView = (WebView)findCachedViewById(R.id.webviewItalo);
            italoView.loadUrl(((WebView)findCachedViewById(R.id.webviewItalo)).getUrl());
            WebView trenitaliaView = (WebView)findCachedViewById(R.id.webviewTrenitalia);
            trenitaliaView.loadUrl(((WebView)findCachedViewById(R.id.webviewTrenitalia)).getUrl());
        }

        // A fresh creation, or one saved before the pages were first shown, leaves setup and first
        // load to setUserVisibleHint.
        if(savedInstanceState == null || savedInstanceState.getBoolean("webviewsLoaded")) {
            this.webviewsLoaded = true;
        }

        Button button = (Button)findCachedViewById(R.id.TRENITALIA);
        // Each button selects itself, deselects the other and swaps which view is visible.
        // Refresh, back and save all read TRENITALIA's selected state, so the buttons and views
        // must stay in step.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Button trenitalia = (Button)findCachedViewById(R.id.TRENITALIA);
                trenitalia.setSelected(true);
                Button ntv = (Button)findCachedViewById(R.id.NTV);
                ntv.setSelected(false);
                WebView webview = (WebView)findCachedViewById(R.id.webviewItalo);
                webview.setVisibility(View.GONE);
                webview = (WebView)findCachedViewById(R.id.webviewTrenitalia);
                webview.setVisibility(View.VISIBLE);
            }
        });

        button = (Button)findCachedViewById(R.id.NTV);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                Button trenitalia = (Button)findCachedViewById(R.id.TRENITALIA);
                trenitalia.setSelected(false);
                Button ntv = (Button)findCachedViewById(R.id.NTV);
                ntv.setSelected(true);
                WebView webview = (WebView)findCachedViewById(R.id.webviewItalo);
                webview.setVisibility(View.VISIBLE);
                webview = (WebView)findCachedViewById(R.id.webviewTrenitalia);
                webview.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Empties the id cache so that lookups after a new view is created search that view, not
        // the destroyed one.
        this.clearViewCache();
    }

    @Override
    public void clearViewCache() {
        // Keeps the map and removes only its entries; if no lookup ever happened, the map is still
        // null and nothing is done.
        HashMap cache = this.viewCache;
        if(cache != null) {
            cache.clear();
        }

    }

    /**
     * Same rules as the lookup in ContactFragment: null when getView() is null, and an id not in the
     * layout is searched again on every call.
     */
    public View findCachedViewById(int id) {
        if(this.viewCache == null) {
            this.viewCache = new HashMap<Integer, View>();
        }

        View view = (View)this.viewCache.get(Integer.valueOf(id));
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

    public BookingFragment() {
        trenitaliaUrl = "https://www.trenitalia.com/";
        italoUrl = "https://biglietti.italotreno.it/Mobile_Booking_Acquisto_Ricerca.aspx";
    }
}
