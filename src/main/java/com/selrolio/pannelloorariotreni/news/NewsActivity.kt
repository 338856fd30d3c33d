/*
 * Shows a pull-to-refresh list of news items loaded by AsynkNews, which reports back through
 * OnNewsLoadedSuccess or OnNewsLoadedError. The loading flag is set in loadNews and cleared in
 * both callbacks, so a swipe cannot start a second load while one is running. The news list is
 * also the adapter's backing list, so the callbacks replace its contents in place and then notify
 * the adapter. onCreate binds the views and uses a stored timestamp to decide whether to request
 * an interstitial ad. It then loads a banner, sends an analytics screen view and starts the first
 * load.
 */
package com.selrolio.pannelloorariotreni.news

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.selrolio.pannelloorariotreni.ApplicationClass
import com.selrolio.pannelloorariotreni.BaseActivity
import com.selrolio.pannelloorariotreni.R
import com.selrolio.pannelloorariotreni.prefs.PreferenceStore
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.analytics.HitBuilders

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class NewsActivity : BaseActivity(), AsynkNews.NewsLoadInterfaceListener {

    /**
     * True from loadNews until either load callback runs; the swipe listener checks it.
     */
    private var loading = false
    private var noNews: AppCompatTextView? = null
    private var swipeNews: SwipeRefreshLayout? = null
    private var newslistview: ListView? = null
    /**
     * Shared with newsAdapter; only its contents change, never the reference, so the adapter sees
     * each update after notifyDataSetChanged.
     */
    private val news = ArrayList<News>()
    private var newsAdapter: NewsAdapter? = null
    private var asynk: AsynkNews? = null
    private var interstitial: InterstitialAd? = null

    /**
     * Screen name sent to the analytics tracker in onCreate.
     */
    var ACTIVITYNAMEANALYTICS = "NEWSACTIVITY"

    private val mSwipeListener = object : SwipeRefreshLayout.OnRefreshListener {
        override fun onRefresh() {
            // A swipe during a load is ignored; the spinner stays on until the running load's
            // callback turns it off.
            if (loading) {
                return
            }
            loadNews()
        }
    }

    private fun loadNews() {
        loading = true
        // This activity is both the context and the listener, so results come back to
        // OnNewsLoadedSuccess or OnNewsLoadedError.
        asynk = AsynkNews(this, this)
        asynk!!.execute()
    }

    private fun showAd() {
        val calendar = Calendar.getInstance()
        val h = calendar.get(Calendar.HOUR_OF_DAY)
        interstitial = InterstitialAd(this)
        interstitial!!.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
        val adRequest = AdRequest.Builder().build()
        // The interstitial is shown as soon as it finishes loading.
        interstitial!!.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded();
                displayInterstitial();
            }
        })
        interstitial!!.loadAd(adRequest)
    }

    override fun getLayoutResource(): Int {
        return R.layout.news_activity
    }

    override fun OnNewsLoadedError() {
        // The spinner is only on when a swipe started the load; the first load from onCreate runs
        // without it.
        if (swipeNews!!.isRefreshing()) {
            swipeNews!!.setRefreshing(false)
        }
        loading = false
        Toast.makeText(this, "Errore nel caricamento delle news, riprova", Toast.LENGTH_SHORT).show()
    }

    override fun OnNewsLoadedSuccess(newsLoaded: ArrayList<News>) {
        if (swipeNews!!.isRefreshing()) {
            swipeNews!!.setRefreshing(false)
        }
        loading = false
        // Contents are replaced rather than appended, so the list shows only the latest result; an
        // empty result clears it and shows the noNews text.
        news.clear()
        news.addAll(newsLoaded)
        newsAdapter!!.notifyDataSetChanged()
        if (news.size > 0) {
            noNews!!.visibility = View.GONE
        } else {
            noNews!!.visibility = View.VISIBLE
        }
    }

    fun displayInterstitial() {
        // Guards show() against an ad that has not loaded.
        if (interstitial!!.isLoaded()) {
            interstitial!!.show()
        }

    }

    override fun finish() {
        super.finish()
        // Called after super.finish() so this slide animation replaces the default exit
        // transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    @SuppressLint("WrongViewCast")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.setTitle("Ultime News")
        supportActionBar!!.setSubtitle("sulla rete ferroviaria")
        swipeNews = findViewById<SwipeRefreshLayout>(R.id.swipenews)
        swipeNews!!.setOnRefreshListener(mSwipeListener)
        setColorSwipeRefresh(swipeNews)
        // Wraps the same news list that the load callbacks fill.
        newsAdapter = NewsAdapter(this, layoutResource, news)
        newslistview = findViewById<ListView>(R.id.listNews)
        noNews = findViewById<View>(R.id.nonewstext) as AppCompatTextView
        newslistview!!.setAdapter(newsAdapter)
        // Se è passato più di x tempo, mostra l'ADS
        val preferenceStore = PreferenceStore(this)
        var showAdFlag = 0
        val nextAd = preferenceStore.get(PreferenceStore.KEY_LAST_TIME_NEWS, Long::class.javaObjectType) as Long
        // On the first visit the stored value is 0 or less, so a time one day ahead is saved and
        // no ad is shown. For example, a first visit at time T stores T+86400000, and no ad
        // appears before T+88200000.
        if (nextAd <= 0) {
            preferenceStore.put(PreferenceStore.KEY_LAST_TIME_NEWS, System.currentTimeMillis() + DAYMILLYS)
        } else if (System.currentTimeMillis() - nextAd >= 1800000) {
            showAdFlag = 1
        }
        // Storing the current time restarts the 1800000 ms wait before the next interstitial.
        if (showAdFlag != 0) {
            preferenceStore.put(PreferenceStore.KEY_LAST_TIME_NEWS, System.currentTimeMillis())
            showAd()
        }
        // The banner loads on every create, whatever the interstitial timing decided.
        val adView = findViewById<View>(R.id.news_adView) as AdView
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
        val app = application as ApplicationClass
        val mTracker = app.getTracker(ApplicationClass.TrackerId.APP_TRACKER)
        mTracker!!.setScreenName(ACTIVITYNAMEANALYTICS)
        mTracker!!.send(HitBuilders.ScreenViewBuilder().build())

        // Runs last because the callbacks dereference swipeNews, newsAdapter and noNews, which
        // must already be bound.
        loadNews()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

    }

    /**
     * getView inflates news_row itself and does not use the resource passed to the superclass.
     */
    private inner class NewsAdapter(context: Context, resource: Int, private val news: List<News>) : ArrayAdapter<News>(context, resource, news) {

        private val activity: NewsActivity = context as NewsActivity
        private val inflater: LayoutInflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        override fun getItem(position: Int): News? {
            return news[position]
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view: View
            val holder: ViewHolder
            val item = getItem(position)
            // A recycled row carries its ViewHolder in tag, so the findViewById lookups run only
            // when a row is first inflated.
            if (convertView == null) {
                view = inflater.inflate(R.layout.news_row, null)
                holder = ViewHolder()
                holder.title = view.findViewById<TextView>(R.id.titlenews)
                holder.body = view.findViewById<TextView>(R.id.bodynews)
                holder.image = view.findViewById<ImageView>(R.id.newsiv)
                holder.date = view.findViewById<TextView>(R.id.datanews)
                view.tag = holder

            } else {
                view = convertView
                holder = convertView.tag as ViewHolder
            }

            holder.title!!.text = item!!.titolo
            holder.body!!.text = item.testo
            try {
                // Hour and minute only, in the default locale; an item whose data is 14:05 local
                // time shows "14:05".
                val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = item.data
                holder.date!!.text = timeFormat.format(calendar.time)
            } catch (e: Exception) {
                holder.date!!.visibility = View.GONE
            }
            // Front-page items get their own icon; every other item gets the grey one.
            if (item.isPrimoPiano)
                holder.image!!.setImageDrawable(resources.getDrawable(R.drawable.ic_news_primopiano))
            else
                holder.image!!.setImageDrawable(resources.getDrawable(R.drawable.ic_news_grey))

            return view
        }

        private inner class ViewHolder {
            var title: TextView? = null
            var body: TextView? = null
            var image: ImageView? = null
            var date: TextView? = null
        }
    }

    companion object {
        /**
         * One day in milliseconds, added to the first stored ad time in onCreate.
         */
        var DAYMILLYS = 86400000
            private set
    }
}
