/*
 * Runs one poll for each intent from NewsPollingReceiver. It checks connectivity, downloads and
 * parses the feed into the news field, then checkNewNews compares it with the list stored under
 * KEY_JSON_NEWS, notifies about new items and saves the merged list. The stored list is dropped
 * when its first item is not from today's day of month, so items are compared only against the
 * same day. New items are put at the front of the stored list, and the comparisons and
 * createNotification both rely on that order. Every exit path calls completeWakefulIntent to
 * release the wake lock.
 */
package com.selrolio.pannelloorariotreni.news;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.selrolio.pannelloorariotreni.NotificationChannelHelper;
import com.selrolio.pannelloorariotreni.R;
import com.selrolio.pannelloorariotreni.TreniActivity;
import com.selrolio.pannelloorariotreni.prefs.PreferenceStore;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class NewsService extends IntentService
{
    private URL url;

    private List<News> news;

    public NewsService()
    {
        super("NewsService");
    }

    public NewsService(String name)
    {
        super(name);
    }

    /**
     * Returns the largest timestamp among items that are not primoPiano, or 0 when there are none.
     * For example, primoPiano 100 with others 80 and 90 gives 90.
     */
    private long getMaxTimeStampNotPrimoPiano(List<News> newsList)
    {
        long max = 0;

        for (News item : newsList)
        {
            if(!item.isPrimoPiano())
            {
                if(item.getData() > max)
                    max = item.getData();
            }
        }

        return max;
    }

    /**
     * Only the day of month is compared, so an item from the 5th of last month counts as today
     * when today is the 5th. The caller passes a non-empty list; clearing it also empties the
     * caller's list, so checkNewNews then takes the first-run path.
     */
    private void checkDayLastNews(List<News> list)
    {
        News lastNews = list.get(0);

        Calendar calendar = Calendar.getInstance(Locale.getDefault());

        calendar.setTimeInMillis(lastNews.getData());

        int day = calendar.get(Calendar.DAY_OF_MONTH);

        calendar.setTimeInMillis(System.currentTimeMillis());

        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        if(day != currentDay)
        {
            new PreferenceStore(this).put(PreferenceStore.KEY_JSON_NEWS,"");
            list.clear();
        }
    }

    /**
     * A primoPiano item counts as present only when an old primoPiano item has the same timestamp
     * and text of the same length; the text itself is not compared. Returns the first matching
     * index, or -1.
     */
    private int checkIfPrimoPianoIsPresent(News current, List<News> oldNews)
    {
        int index = -1;

        boolean found = false;

        for (int i = 0; i < oldNews.size() && !found; i++)
        {
            if(oldNews.get(i).getData() == current.getData())
            {
                if(oldNews.get(i).isPrimoPiano())
                {
                    if(current.isPrimoPiano())
                    {
                        if(oldNews.get(i).getTesto().length() == current.getTesto().length())
                        {
                            index = i;
                            found = true;
                        }
                    }
                }

            }
        }

        return index;
    }

    /**
     * The caller passes a non-empty oldNews. PrimoPiano items are matched one by one; the others
     * must be newer than a threshold. That threshold is the largest non-primoPiano timestamp when
     * the first old item is primoPiano, and otherwise the first old item's timestamp. Example:
     * first old item not primoPiano with timestamp 200, feed items 250, 200, 150 gives a count of
     * 1 and only 250 is added.
     */
    private int getNumberNewNews(List<News> oldNews, List<News> newNews)
    {
        int newCount = 0;

        List<News> newsToAdd = new ArrayList<>();

        long timeStampNotPrimoPiano = getMaxTimeStampNotPrimoPiano(oldNews);

        for (News current : newNews)
        {
            if(current.isPrimoPiano())
            {
                int index = checkIfPrimoPianoIsPresent(current, oldNews);

                if(index == -1)
                {
                    newCount++;
                    newsToAdd.add(current);
                }
                else
                {
                    Log.d("check primo piano","gia presente");
                }
            }
            else
            {
                if(oldNews.get(0).isPrimoPiano())
                {
                    if(current.getData() > timeStampNotPrimoPiano)
                    {
                        newCount++;
                        newsToAdd.add(current);
                    }
                }
                else
                {
                    if(current.getData() > oldNews.get(0).getData())
                    {
                        newCount++;
                        newsToAdd.add(current);
                    }
                }
            }
        }

        if(newCount > 0)
        {
            // Inserting at index 0 in feed order puts the new items first, so createNotification's
            // first number entries are exactly the new ones and the next run reads the newest item
            // from get(0).
            oldNews.addAll(0,newsToAdd);
        }

        return newCount;
    }

    /**
     * Uses the news field set by onHandleIntent; a null or empty feed leaves the stored list as it
     * was. Gson returns null for a null stored string, so on a first run oldNews becomes an empty
     * list.
     */
    private void checkNewNews()
    {
        if (news != null && news.size() > 0)
        {
            String jsonNews = new PreferenceStore(this).get(PreferenceStore.KEY_JSON_NEWS, String.class);

            Gson gson = new Gson();

            List<News> oldNews = gson.fromJson(jsonNews, new TypeToken<List<News>>()
            {
            }.getType());


            if (oldNews == null)
            {
                oldNews = new ArrayList<>();
            }

            Log.d("NewsService", "size oldnews: " + oldNews.size());

            // checkDayLastNews may clear oldNews, so the size is tested again before comparing.
            if(oldNews != null && oldNews.size() > 0)
                checkDayLastNews(oldNews);

            if(oldNews != null && oldNews.size() > 0)
            {
                int newEntry = getNumberNewNews(oldNews, news);

                if (newEntry > 0)
                {
                    createNotification(newEntry,oldNews);
                }
            }
            else
            {
                // With nothing stored, on a first run or a new day, every feed item is announced.
                createNotification(news.size(),news);
            }

            String jsonToPut;

            // Saves the merged list when there is one, otherwise the raw feed, so the next run has
            // something to compare against.
            if(oldNews != null && oldNews.size() > 0)
            {
                jsonToPut =  new Gson().toJson((oldNews),new TypeToken<List<News>>(){}.getType());
            }
            else
            {
                jsonToPut =  new Gson().toJson((news),new TypeToken<List<News>>(){}.getType());
            }

            new PreferenceStore(this).put(PreferenceStore.KEY_JSON_NEWS,jsonToPut);


        }
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        Log.d("NewsService", "intent ricevuto");

        try
        {

            StringBuilder sb = new StringBuilder("");

            intent.getBooleanExtra(NewsPollingReceiver.KEY_RELEASEWAKE,false);

            ConnectivityManager conn = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo info = conn.getActiveNetworkInfo();

            // With no connection, the wake lock is released and the method returns before any
            // request; the next alarm tries again.
            boolean isConnected = (info != null && info.isConnectedOrConnecting());

            if (!isConnected)
            {
                Log.d("ERROR", "internet non accessibile");
                WakefulBroadcastReceiver.completeWakefulIntent(intent);
                return;
            }

            final String NEWS_SITE = "http://www.viaggiatreno.it/viaggiatrenonew/resteasy/viaggiatreno/news/0/it";

            url = new URL(NEWS_SITE);

            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setRequestMethod("GET");

            urlConnection.setConnectTimeout(15 * 1000);

            urlConnection.setReadTimeout(15 * 1000);

            urlConnection.connect();

            int responseCode = urlConnection.getResponseCode();

            if (responseCode == 200)
            {

                String line;

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                        urlConnection.getInputStream()));

                while ((line = bufferedReader.readLine()) != null)
                {

                    sb.append(line);

                }
                bufferedReader.close();
                urlConnection.disconnect();

                String body = sb.toString();
                Log.d("NewsService", body);

                Gson gson = new Gson();
                news = gson.fromJson(body, new TypeToken<List<News>>()
                {
                }.getType());

                Log.d("NewsService", "size news: " + news.size());

                checkNewNews();

                // Returning here skips the final completeWakefulIntent, so each path calls it
                // exactly once.
                WakefulBroadcastReceiver.completeWakefulIntent(intent);

                return;
            }
            else
            {
                Log.e("NewsReceiver", "errore: " + responseCode);
                urlConnection.disconnect();
            }

        }
        catch (Exception e)
        {
            Log.e("NewsReceiver", "errore", e);
        }

        // Reached after a non-200 status or any exception.
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }

    /**
     * For one or two items, each gets its own notification with id 100 + i; for three or more, a
     * single summary uses id 100. Reusing these ids replaces earlier notifications with the same
     * id.
     */
    private void createNotification(int number, List<News> dataSource)
    {
        Log.d("notification","numero notifiche: " + number);
        // The news channel is set up before any notify call below.
        NotificationChannelHelper.getInstance(this).createNewsChannel();

        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        if (v.hasVibrator())
        {
            // The Vibrator pattern alternates wait and on times: wait 0, vibrate 300 ms, pause
            // 100, vibrate 300, pause 100; -1 plays it once.
            long[] pattern = {0, 300, 100, 300, 100};
            ((Vibrator)getSystemService(Service.VIBRATOR_SERVICE)).vibrate(pattern,-1);
        }

        if(number <= 2)
        {
            for (int i = 0; i < number; i++)
            {
                int sizeNews = dataSource.get(i).getTesto().length();
                String text = dataSource.get(i).getTesto();

                Log.d("notification","numero notifiche: " + text);
                // Text over 50 characters is cut to its first 50 plus "...", so 80 characters
                // become 53.
                if(sizeNews > 50)
                    text = text.substring(0,50).concat("...");

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "news");
                mBuilder.setSmallIcon(R.mipmap.ic_launcher_round);
                mBuilder.setContentTitle(getString(getApplicationInfo().labelRes));
                mBuilder.setAutoCancel(true);


                mBuilder.setContentText(dataSource.get(i).getTitolo() + " " + text);

                Intent resultIntent = new Intent(this, NewsActivity.class);

                TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

                stackBuilder.addParentStack(NewsActivity.class);
// Adds the Intent to the top of the stack
                stackBuilder.addNextIntent(resultIntent);

                // Request code 0 with FLAG_UPDATE_CURRENT gives every notification the same
                // PendingIntent, which opens NewsActivity above its parent stack.
                PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                mBuilder.setContentIntent(resultPendingIntent);
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


                mNotificationManager.notify(100 + i, mBuilder.build());
            }
        }
        else
        {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "news");
            mBuilder.setSmallIcon(R.mipmap.ic_launcher_round);
            mBuilder.setContentTitle(getString(getApplicationInfo().labelRes));
            mBuilder.setAutoCancel(true);


            mBuilder.setContentText("Nuove notizie da Trenitalia");

            Intent resultIntent = new Intent(this, NewsActivity.class);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

            stackBuilder.addParentStack(NewsActivity.class);
// Adds the Intent to the top of the stack
            stackBuilder.addNextIntent(resultIntent);

            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            mBuilder.setContentIntent(resultPendingIntent);
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


            // Same id as the first single-item notification, so a summary replaces it.
            mNotificationManager.notify(100, mBuilder.build());
        }




    }


}
