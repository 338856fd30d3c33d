/*
 * Shows a pull-to-refresh list of news items inside a home tab. Once the view exists,
 * onViewCreated wires up the refresh layout, the adapter and the empty-state label, then starts an
 * AsynkNews task, which reports back through OnNewsLoadedSuccess or OnNewsLoadedError. Both
 * callbacks stop the refresh spinner and clear the loading flag. On success the shared mNews list
 * is refilled in place, so the adapter, which holds that same list, redraws it.
 */
package com.selrolio.pannelloorariotreni.ui.news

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
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.selrolio.pannelloorariotreni.R
import com.selrolio.pannelloorariotreni.news.AsynkNews
import com.selrolio.pannelloorariotreni.news.News
import com.selrolio.pannelloorariotreni.ui.search.HomeTabFragment
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

class NewsFragment : HomeTabFragment(), AsynkNews.NewsLoadInterfaceListener {

    private var newsAdapter: NewsAdapter? = null
    private var listView: ListView? = null
    private var emptyView: TextView? = null
    private var refreshLayout: SwipeRefreshLayout? = null
    /**
     * Set when a task starts and cleared by either callback; while it is true, further swipe
     * refreshes are ignored.
     */
    private var loading = false
    private var newsTask: AsynkNews? = null
    private var rootView: View? = null

    /**
     * Backing list shared with NewsAdapter; it is cleared and refilled but never reassigned,
     * because the adapter keeps a reference to this same object.
     */
    private val mNews = ArrayList<News>()

    private val refreshListener = SwipeRefreshLayout.OnRefreshListener {
        if (loading)
            return@OnRefreshListener
        loadNews()
    }

    /**
     * The result arrives asynchronously through this fragment's listener callbacks, not as a
     * return value; newsTask keeps a reference to the running task.
     */
    private fun loadNews() {
        loading = true
        val task = AsynkNews(activity, this)
        newsTask = task
        task.execute()
    }

    /**
     * Returns without doing anything when the fragment has no activity or is not added, since the
     * toast needs the activity as its context; any exception from the view updates or the toast is
     * swallowed.
     */
    override fun OnNewsLoadedError() {
        if (activity == null)
            return
        if (!isAdded())
            return
        try {
            if (refreshLayout == null)
                return
            if (refreshLayout!!.isRefreshing)
                refreshLayout!!.isRefreshing = false
            loading = false
            Toast.makeText(activity,"Errore nel caricamento delle news, riprova",
                    Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
        }
    }

    override fun OnNewsLoadedSuccess(newsLoaded: ArrayList<News>) {
        if (refreshLayout!!.isRefreshing)
            refreshLayout!!.isRefreshing = false
        loading = false

        // The list is replaced in place and then the adapter is notified so the ListView redraws;
        // for example, 3 loaded items hide the empty label, while 0 items show it.
        mNews.clear()
        mNews.addAll(newsLoaded)
        newsAdapter!!.notifyDataSetChanged()
        if (mNews.size > 0)
            emptyView!!.visibility = View.GONE
        else
            emptyView!!.visibility = View.VISIBLE
    }

    @SuppressLint("WrongViewCast")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * The inflated root is kept so that onViewCreated can look up its child views.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.layout_news, container, false)
        return rootView!!
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refreshLayout = rootView!!.findViewById<SwipeRefreshLayout>(R.id.refresh_news)
        refreshLayout!!.setOnRefreshListener(refreshListener)

        if (activity != null)
            // The adapter needs the activity as its context, and NewsAdapter's init casts it to
            // AppCompatActivity.
            newsAdapter = NewsAdapter(activity!!, R.layout.layout_news, mNews)
        else
            newsAdapter = null
        listView = rootView!!.findViewById<ListView>(R.id.news_list)

        emptyView = rootView!!.findViewById<View>(R.id.empty_news) as TextView

        listView!!.adapter = newsAdapter

        // The first load starts automatically each time the view is created, without needing a
        // swipe.
        loadNews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Reads items straight from the list passed in, which is the fragment's mNews, so getItem
     * reflects every refill.
     */
    private inner class NewsAdapter(context: Context, resLayout: Int, mNews: List<News>) : ArrayAdapter<News>(context, resLayout, mNews) {
        private val newsList: List<News> = mNews
        private val inflater: LayoutInflater
        private val activity: AppCompatActivity

        override fun getItem(position: Int): News {
            return newsList[position]
        }

        init {
            // A context that is not an AppCompatActivity throws ClassCastException here.
            activity = context as AppCompatActivity
            inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }

        override fun getView(position: Int, view: View?, parent: ViewGroup): View {
            val currentNews = getItem(position)
            var currentView = view
            val mHolder: ViewHolder
            // A row is inflated only when no recycled view is given; its ViewHolder is stored in
            // the view's tag so recycled rows skip the findViewById lookups.
            if (currentView == null) {
                currentView = inflater.inflate(R.layout.layout_newsentry, null)
                mHolder = ViewHolder()
                mHolder.title = currentView.findViewById<TextView>(R.id.news_title)
                mHolder.text = currentView.findViewById<TextView>(R.id.news_text)
                mHolder.icon = currentView.findViewById<ImageView>(R.id.news_type)
                mHolder.time = currentView.findViewById<TextView>(R.id.news_time)
                currentView.tag = mHolder
            } else {
                mHolder = currentView.tag as ViewHolder
            }
            mHolder.title!!.text = currentNews.titolo
            mHolder.text!!.text = currentNews.testo

            try {

                // data is epoch milliseconds formatted as 24-hour time in the device's zone, such
                // as "14:05"; any exception hides the time field instead.
                val simpleDateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())

                val calendar = Calendar.getInstance()
                calendar.timeInMillis = currentNews.data

                mHolder.time!!.text = simpleDateFormat.format(calendar.time)
            } catch (e: Exception) {
                mHolder.time!!.visibility = View.GONE
            }

            // Prominent items get the primopiano icon, and all others get the grey icon.
            if (currentNews.isPrimoPiano) {
                mHolder.icon!!.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_news_primopiano))
            } else {
                mHolder.icon!!.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_news_grey))
            }
            return currentView!!
        }

        /**
         * Its fields are filled once, when a row is first inflated, and reused for every later
         * bind.
         */
        private inner class ViewHolder {

            var title: TextView? = null
            var text: TextView? = null
            var time: TextView? = null
            var icon: ImageView? = null

        }
    }
}
