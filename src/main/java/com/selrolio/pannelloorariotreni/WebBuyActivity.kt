/*
 * Hosts an in-app web view for searching and buying train tickets on one of two booking sites,
 * with a banner ad and an analytics screen-view hit. The activity adds a nested fragment on first
 * creation and finds it again by tag after recreation. It keeps that fragment so the back key can
 * step through web history before leaving the screen. The fragment wires two buttons that each
 * load one site and mark it as selected, configures the web view, and drives a progress bar from
 * page load progress.
 */
package com.selrolio.pannelloorariotreni

import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.analytics.HitBuilders

class WebBuyActivity : BaseActivity() {
    override fun getLayoutResource(): Int =
        R.layout.activity_content_layout_web

    /**
     * Set in onCreate to the added or restored fragment; onBackPressed uses it to ask the web view
     * to go back first.
     */
    private var webFragment: WebFragment? = null

    class WebFragment : Fragment() {
        private lateinit var webView: WebView
        private lateinit var progressBar: ProgressBar
        private lateinit var trenitaliaButton: Button
        private lateinit var italoButton: Button

        /**
         * Default site, loaded by the first button and again on every resume.
         */
        private val trenitaliaUrl = "https://www.trenitalia.com/"
        private val italoUrl = "https://biglietti.italotreno.it/Mobile_Booking_Acquisto_Ricerca.aspx"

        override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
        ): View? {
            val rootView = inflater.inflate(R.layout.web_fragment_layout, container, false)
            progressBar = rootView.findViewById<View>(R.id.pbWebSearchOrbuy) as ProgressBar
            progressBar.progressDrawable.setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN)
            webView = rootView.findViewById<View>(R.id.wvSearchOrBuy) as WebView
            trenitaliaButton = rootView.findViewById<View>(R.id.trenitalia_bt) as Button
            italoButton = rootView.findViewById<View>(R.id.italo_bt) as Button

            // Configura i listener dei bottoni
            trenitaliaButton.setOnClickListener {
                webView.loadUrl(trenitaliaUrl)
                // Selection is set on both buttons each time, so only the site just loaded shows
                // as active.
                trenitaliaButton.isSelected = true
                italoButton.isSelected = false
            }

            italoButton.setOnClickListener {
                webView.loadUrl(italoUrl)
                trenitaliaButton.isSelected = false
                italoButton.isSelected = true
            }

            // Configura il WebView
            val webSettings = webView.settings
            // Scripts, DOM storage and the database API are enabled so script-driven pages can run
            // and keep their data inside this view.
            webSettings.javaScriptEnabled = true
            webSettings.allowContentAccess = true
            webSettings.setAppCacheEnabled(true)
            webSettings.databaseEnabled = true
            webSettings.domStorageEnabled = true
            webSettings.javaScriptCanOpenWindowsAutomatically = true
            // Without multiple windows, links and scripts that open a new window load in this view.
            webSettings.setSupportMultipleWindows(false)
            // Wide viewport plus overview mode show a wide page zoomed out to fit the screen; the
            // built-in zoom controls let the user zoom back in.
            webSettings.builtInZoomControls = true
            webSettings.loadWithOverviewMode = true
            webSettings.useWideViewPort = true

            // User agent per simulare un browser mobile
            webSettings.userAgentString =
                "Mozilla/5.0 (Linux; Android 4.4.2; Nexus 4 Build/KOT49H) " +
                        "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/35.0.1916.122 Mobile Safari/537.36"

            webView.webViewClient = object : WebViewClient() {
                override fun onReceivedError(
                    view: WebView,
                    errorCode: Int,
                    description: String,
                    failingUrl: String
                ) {
                    // A load error only shows a toast; the view keeps its current page and
                    // history.
                    Toast.makeText(
                        view.context,
                        "Errore nel caricamento del contenuto, torna indietro e riprova",
                        Toast.LENGTH_LONG
                    ).show()
                }

                // Every navigation is loaded into this same view and true is returned, so links
                // stay inside the app rather than opening another browser.
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    view.loadUrl(url)
                    return true
                }

                override fun onPageFinished(view: WebView, url: String) {
                }
            }

            webView.webChromeClient = object : WebChromeClient() {
                // Max is set to 100 each call, so newProgress reads as a percentage: at 40 the bar
                // is visible and 40% full; at 100 it is reset to 0 and hidden until the next
                // change.
                override fun onProgressChanged(view: WebView, newProgress: Int) {
                    progressBar.visibility = View.VISIBLE
                    progressBar.progress = 0
                    progressBar.max = 100
                    progressBar.progress = newProgress

                    if (newProgress == 100) {
                        progressBar.progress = 0
                        progressBar.visibility = View.GONE
                    }
                }
            }

            // The ad loads once per view creation with a default request.
            val adview = rootView.findViewById<View>(R.id.adView) as AdView
            val adRequest = AdRequest.Builder().build()
            adview.loadAd(adRequest)
            return rootView
        }

        override fun onPause() {
            super.onPause()
        }

        override fun onResume() {
            super.onResume()
            // Carica la pagina di default (Trenitalia)
            webView.loadUrl(trenitaliaUrl)
            trenitaliaButton.isSelected = true
            italoButton.isSelected = false
        }

        /**
         * Returns true only when there was history to go back to, so the caller knows whether the
         * back press was consumed.
         */
        fun goBackInWebView(): Boolean {
            return if (webView.canGoBack()) {
                webView.goBack()
                true
            } else {
                false
            }
        }

        override fun onDestroyView() {
            super.onDestroyView()
        }
    }

    /**
     * Back first moves through web history; the activity closes only when the web view has no
     * earlier page.
     */
    override fun onBackPressed() {
        if (webFragment != null) {
            if (webFragment!!.goBackInWebView()) {
                return
            }
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Configura l'ActionBar
        supportActionBar!!.setTitle("Cerca biglietto")
        supportActionBar!!.setSubtitle("e compralo")
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        // Gestisci il fragment del web
        if (savedInstanceState == null) {
            // On first creation the fragment is added under the tag "webView" and kept directly.
            val fragment = WebFragment()
            val ft = supportFragmentManager.beginTransaction()
            ft.add(R.id.containerBAc, fragment, "webView")
            ft.commit()
            webFragment = fragment
        } else {
            // After recreation the fragment manager has already restored the fragment, so it is
            // looked up by the same tag instead of adding a second copy.
            webFragment =
                supportFragmentManager.findFragmentByTag("webView") as WebFragment
        }

        // Analytics
        val tracker = (application as ApplicationClass).getTracker(
            ApplicationClass.TrackerId.APP_TRACKER
        )!!
        // The screen name is set before sending, so the screen-view hit is reported under
        // "BUYACTIVITY".
        tracker.setScreenName("BUYACTIVITY")
        tracker.send(HitBuilders.ScreenViewBuilder().build())
    }
}
