/*
 * Receives the polling alarm set by BootReceiver and starts NewsService through
 * startWakefulService, which keeps the device awake until the service calls completeWakefulIntent.
 */
package com.selrolio.pannelloorariotreni.news;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class NewsPollingReceiver extends WakefulBroadcastReceiver
{

    /**
     * BootReceiver uses this as the request code of the alarm's PendingIntent.
     */
    public static final int ID_PENDING = 0;

    public static final String KEY_RELEASEWAKE = "releasewake";

    @Override
    public void onReceive(Context context, Intent intent)
    {

        Log.d("NewsReceiver","ricevuto intent");
        WakefulBroadcastReceiver.startWakefulService(context, new Intent(context,NewsService.class));
    }




}
