/*
 * Schedules the repeating news poll that fires NewsPollingReceiver. A RESTART_NEWS action sets the
 * alarm to start now and returns. Any other non-boot action acts only on the first start: it marks
 * setup done and switches the news setting on, and later calls return at once. Boot and that first
 * start then read the news setting and, when it is true, set an inexact RTC_WAKEUP alarm that
 * first fires fifteen minutes later.
 */
package com.selrolio.pannelloorariotreni.news;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.selrolio.pannelloorariotreni.prefs.PreferenceStore;
import com.selrolio.pannelloorariotreni.ui.contact.ContactFragment;

public class BootReceiver extends BroadcastReceiver
{
    /**
     * 1000 * 60 * 15 = 900000 ms, used both as the repeat interval and as the first delay after
     * boot or first start.
     */
    private static final int fifteenMinutes = 1000*60*15;
    public static final String BOOT_ACTION = "android.intent.action.BOOT_COMPLETED";
    public static final String START_NEWS = "com.selrolio.pannelloorariotreni.startnews";
    public static final String RESTART_NEWS = "com.selrolio.pannelloorariotreni.restartnews";

    /**
     * FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with this request code and target
     * before a new one is made; every call uses the same code and target.
     */
    public static PendingIntent getPendingNewsIntent(Context context){
        return PendingIntent.getBroadcast(context, NewsPollingReceiver.ID_PENDING, new Intent(context, NewsPollingReceiver.class),
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        long startTimer = System.currentTimeMillis();

        if(intent.getAction().equalsIgnoreCase(RESTART_NEWS))
        {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // The trigger time is now, so the first poll happens at once instead of after fifteen
            // minutes.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, startTimer, fifteenMinutes, getPendingNewsIntent(context));

            Log.d("bootreceiver","settato allarme dalle impostazioni");
            return;
        }

        // Outside of boot, the alarm is only scheduled the first time
        if ((!intent.getAction().equalsIgnoreCase(BOOT_ACTION)))
        {
            // A true flag means first-start setup already ran, so any later non-boot broadcast
            // does nothing.
            if(new PreferenceStore(context).get(PreferenceStore.KEY_NOT_FIRST_START, Boolean.class))
            {
                return;
            }
            else
            {
                // Both keys are written before the setting is read below, so the first start finds
                // news switched on and schedules the alarm.
                new PreferenceStore(context).put(PreferenceStore.KEY_NOT_FIRST_START,true);
                // News notifications start switched on; only this first start writes the key.
                new PreferenceStore(context).put(ContactFragment.Companion.getNewsAlarmKey(), true);
            }
        }

        if (intent.getAction().equalsIgnoreCase(BOOT_ACTION))
        {

        }

        try
        {
            // On boot the stored setting is used as is, so news switched off earlier means no
            // alarm after a reboot.
            boolean alarmIsSet =
                    new PreferenceStore(context).get(ContactFragment.Companion.getNewsAlarmKey(), Boolean.class);

            if (alarmIsSet)
            {
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, startTimer + fifteenMinutes,
                        fifteenMinutes, getPendingNewsIntent(context));

                Log.d("bootreceiver","settato allarme");
            }


        }
        catch (Exception e)
        {
            // A failure here leaves no alarm set; it is only printed.
            e.printStackTrace();
        }

    }
}
