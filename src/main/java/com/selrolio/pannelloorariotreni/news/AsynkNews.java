/*
 * Fetches the news feed over HTTP on a background thread, parses the JSON array into News objects
 * with Gson, and reports to a listener on the main thread. doInBackground returns true only when
 * the response is 200 and the parse and size log finish; another status or any exception returns
 * false. The newsLoaded field carries the list from doInBackground to onPostExecute, which calls
 * exactly one of the two listener methods.
 */
package com.selrolio.pannelloorariotreni.news;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class AsynkNews extends AsyncTask<Void,Void,Boolean>
{
    private URL url;

    private NewsLoadInterfaceListener mListener;

    /**
     * Starts empty and is replaced by the parsed list; the listener receives it only on success.
     */
    private ArrayList<News> newsLoaded = new ArrayList<>();

    private Context mContext;

    public AsynkNews(Context context, NewsLoadInterfaceListener listener)
    {
        mContext = context;

        mListener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... voids)
    {
        try
        {
            StringBuilder sb = new StringBuilder("");

            final String NEWS_SITE = "http://www.viaggiatreno.it/viaggiatrenonew/resteasy/viaggiatreno/news/0/it";

            url = new URL(NEWS_SITE);

            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setRequestMethod("GET");

            // Both timeouts are 15 seconds (15 * 1000 ms); a timeout throws and the catch below
            // turns it into false.
            urlConnection.setConnectTimeout(15 * 1000);

            urlConnection.setReadTimeout(15 * 1000);

            urlConnection.connect();

            int responseCode = urlConnection.getResponseCode();

            if (responseCode == 200)
            {

                String line;

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
                        urlConnection.getInputStream()));

                // readLine drops line terminators, so the lines are joined without newlines, which
                // does not change the JSON.
                while ((line = bufferedReader.readLine()) != null)
                {

                    sb.append(line);

                }
                bufferedReader.close();
                urlConnection.disconnect();

                String body = sb.toString();
                Log.d("NewsService",body);

                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic List<News> type at runtime,
                // so Gson builds News objects and fills their fields from the matching JSON keys.
                newsLoaded = gson.fromJson(body, new TypeToken<List<News>>() {}.getType());

                // If Gson yields null, for example on an empty body, this size call throws and the
                // catch reports an error.
                Log.d("NewsService","size news: " + newsLoaded.size());

                return true;
            }
            else
            {
                Log.e("NewsReceiver","errore: " + responseCode);
                urlConnection.disconnect();
                return false;
            }

        }
        catch (Exception e)
        {
            Log.e("NewsReceiver","errore", e);
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean success)
    {
        super.onPostExecute(success);

        // doInBackground returns only true or false, never null, so unboxing here always has a
        // value.
        if(success)
        {
            mListener.OnNewsLoadedSuccess(newsLoaded);
        }
        else
        {
            mListener.OnNewsLoadedError();
        }


    }

    /**
     * Both callbacks run on the main thread because onPostExecute calls them.
     */
    public interface NewsLoadInterfaceListener
    {
        public void OnNewsLoadedSuccess(ArrayList<News> newses);

        public void OnNewsLoadedError();
    }
}
