/*
 * Registers the app's notification channels through one shared instance: getInstance creates it on
 * the first call and keeps that first Context, so contexts passed on later calls are ignored. Each
 * create method fetches the NotificationManager again and builds its channel only on Android O
 * (API 26) and above. On older versions the call just stores the manager. On API 26 and above a
 * notification posted to a channel id only appears once that channel has been created.
 */
package com.selrolio.pannelloorariotreni;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

public class NotificationChannelHelper {
    private static NotificationChannelHelper instance;
    private final Context context;
    private NotificationManager notificationManager;

    private NotificationChannelHelper(Context context) {
        this.context = context;
    }

    public static NotificationChannelHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationChannelHelper(context);
        }
        return instance;
    }

    public void createStopChannel() {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // NotificationChannel exists only from API 26, hence the version check; the manager is
        // fetched before it either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String description = "Sveglia fermata treno";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // High-importance channel with id "sveglia_fermata", red light and vibration; the
            // pattern's values alternate wait and vibrate in milliseconds, starting with a wait,
            // and add up to 2800 ms per run.
            NotificationChannel channel = new NotificationChannel("sveglia_fermata", description, importance);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(channel);
        }

    }

    public void createUpdateChannel() {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String description = "Aggiornamenti treno";
            int importance = NotificationManager.IMPORTANCE_LOW;
            // Same light and vibration setup as the stop channel but IMPORTANCE_LOW, under the id
            // "updateTreno".
            NotificationChannel channel = new NotificationChannel("updateTreno", description, importance);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Channel for the news notifications that NewsService posts (id "news").
     */
    public void createNewsChannel() {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Default importance and no light or vibration settings, unlike the other two
            // channels.
            NotificationChannel channel = new NotificationChannel("news", "News rete ferroviaria", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
