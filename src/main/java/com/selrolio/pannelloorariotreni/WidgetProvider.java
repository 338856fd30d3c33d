/*
 * Draws the home-screen widget, which follows one train code stored under codtrenowidget in
 * default SharedPreferences and shared by every widget of this provider. onUpdate redraws all
 * widgets each time: it wires the reset, setup and refresh buttons and picks between the setup
 * state and the data panels from the stored code. The reset button broadcasts an update carrying a
 * bundle with azione=reset. onReceive stores that bundle in a field before super.onReceive
 * dispatches to onUpdate, which reads it in the same call. keepButtons puts the same button
 * actions and data state onto a RemoteViews passed in by other code.
 */
package com.selrolio.pannelloorariotreni;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.selrolio.pannelloorariotreni.widget.UpdateWidgetService;

import java.util.Arrays;

public class WidgetProvider extends AppWidgetProvider {
    private SharedPreferences preferences;
    /**
     * Set from the "bundle" extra on each onReceive. It is null for broadcasts without that extra,
     * such as those sent by onAppWidgetOptionsChanged or WidgetConfig.
     */
    private Bundle pendingBundle;

    /**
     * Any option change for one widget, such as a resize, becomes an ACTION_APPWIDGET_UPDATE
     * broadcast naming that widget. Since onUpdate redraws every widget, all of them are
     * refreshed, with no reset bundle.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager
            appWidgetManager, int appWidgetId, Bundle newOptions) {
        Log.d("widget", "onchangeoptions");


        int[] appWidgetIds = new int[]{appWidgetId};
        Intent intentUpdate = new Intent(context, WidgetProvider.class);

  /* Usando l'evento AppWidgetManager.ACTION_APPWIDGET_UPDATE
         inviamo un evento che verrà catturato da onUpdate. */
        intentUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

        intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

        context.sendBroadcast(intentUpdate);

    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        Log.d("widget", "ondelete");
        // Any exception from the widget lookup or the edit is swallowed, and the stored code stays
        // as it was.
        try {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            // Removing the stored code makes the next widget start in the "SCEGLI TRENO" setup
            // state. It stays while another widget, not among those deleted, still shows it.
            int[] remaining = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetProvider.class));
            // Example: with remaining {5, 7} and deleted {7} the code is kept, since widget 5
            // still shows it. With remaining {7} and deleted {7} it is removed. An empty remaining
            // list also removes it, because allMatch on an empty stream is true.
            if (Arrays.stream(remaining).allMatch(id -> Arrays.stream(appWidgetIds).anyMatch(deleted -> deleted == id))) {
                editor.remove("codtrenowidget");
            }
            editor.commit();
        } catch (Exception e) {
        }


    }


    /**
     * Only logs; nothing is created when the first widget is added or cleared when the last one
     * goes.
     */
    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        Log.d("widget", "ondisabled");
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Log.d("widget", "onenabled");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Captured before super.onReceive, because the base class dispatches the update broadcast
        // to onUpdate within this call, and onUpdate takes the reset request from this field.
        pendingBundle = intent.getBundleExtra ("bundle");
        // recupera l'azione effettuata
        String action = intent.getAction();
        Log.d("widget", "onreceive : " + action);
        super.onReceive(context, intent);
    }

    @Override

    public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        super.onUpdate(context, manager, appWidgetIds);

        Log.d("widget", "onupdate chiamato");
        preferences= PreferenceManager.getDefaultSharedPreferences(context);
        ComponentName componentName = new ComponentName(context, WidgetProvider.class);

        // Every widget of this provider is redrawn, not just those in appWidgetIds, so an update
        // requested for one widget refreshes all of them, all showing the single stored train
        // code.
        int[] allWidgetIds = manager.getAppWidgetIds(componentName);

        for (int widgetId : allWidgetIds) {

            // A fresh RemoteViews for each widget. Each updateAppWidget call below sends
            // everything set on it so far, and the last call carries the text and visibility.
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(),R.layout.widgetlayout);

            /********
             * PULSANTE RESET
             ********/
            //Intent manuale per aggiornare la pulsantiera del widget alla pressione del tasto reset
            Intent intentUpdate = new Intent(context, WidgetProvider.class);
            intentUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

            // The reset intent names only the ids passed to this onUpdate, while the loop covers
            // all widgets.
            intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            Bundle bundle = new Bundle();
            bundle.putString("azione", "reset");
            intentUpdate.putExtra("bundle", bundle);
            // With request code 0 and FLAG_UPDATE_CURRENT, every widget shares one PendingIntent
            // for this intent, and its extras are replaced by the most recent ones, including
            // those set by keepButtons.
            PendingIntent pendingUpdate = PendingIntent
                    .getBroadcast(context, 0, intentUpdate,
                            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            remoteViews.setOnClickPendingIntent(R.id.resetbutton,pendingUpdate);
            // Aggiorniamo l'oggetto remoteViews per l'id corrente del widget
            manager.updateAppWidget(widgetId, remoteViews);


            /********
             * SETUP PULSANTE : apre il widget config e fa scegliere il numero del treno
             ********/

           //setOnClickPendingIntent->associare al pulsante la sua azione custom
            // Accediamo alla classe ConfigActivity aggiungendo l'Intent
            Intent clickIntent = new Intent(context, WidgetConfig.class);
            // The setup button opens WidgetConfig with azione=newconfiguration. There,
            // saveTrainAndFinish takes the broadcast path instead of returning RESULT_OK.
            clickIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
            clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            clickIntent.putExtra("azione","newconfiguration");
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                    clickIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.setupbutton,pendingIntent);
            //Aggiornare di nuovo l'oggetto remoteViews con quello del click
            manager.updateAppWidget(widgetId, remoteViews);

            /********
             * PULSANTE UPDATE STATUS
             ********/

            Intent updateIntent = new Intent(context, UpdateWidgetService.class);

            // The refresh button starts UpdateWidgetService directly, with no extras.
            PendingIntent updateWidgetTask = PendingIntent.getService(context, 0, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            remoteViews.setOnClickPendingIntent(R.id.buttonStatoAggiornato,updateWidgetTask);
            //  Aggiornare di nuovo l'oggetto remoteViews con quello del click
            manager.updateAppWidget(widgetId, remoteViews);

            //Aggiornamento della viewFlipper
            if(pendingBundle!=null)
            {
                // This branch runs only for a broadcast whose bundle says reset, that is, a press
                // of the reset button. It shows the setup state and deletes codtrenowidget, so
                // later updates also land in the setup state until a train is saved again.
                if(pendingBundle.getString("azione").equalsIgnoreCase("reset"))
                {
                    Log.d("widget","reset call");
                    remoteViews.setTextViewText(R.id.trainname,"SCEGLI TRENO");
                    remoteViews.setViewVisibility(R.id.setupbutton, View.VISIBLE);//metto tipo button o View?
                    remoteViews.setViewVisibility(R.id.infolayout, View.GONE);
                    remoteViews.setViewVisibility(R.id.datalayout, View.GONE);
                    remoteViews.setViewVisibility(R.id.buttonsLayout,View.GONE);
                    SharedPreferences.Editor editor= preferences.edit();
                    editor.remove("codtrenowidget");
                    editor.commit();
                }
                else if(preferences.getString("codtrenowidget","SCEGLI TRENO").equalsIgnoreCase("SCEGLI TRENO"))
                {
                    // Reached when codtrenowidget is missing, where the default "SCEGLI TRENO"
                    // makes the comparison true, or when the stored value is that text in any
                    // letter case. The title then shows that text.
                    remoteViews.setTextViewText(R.id.trainname,preferences.getString("codtrenowidget","SCEGLI TRENO"));
                    remoteViews.setViewVisibility(R.id.setupbutton, View.VISIBLE);//metto tipo button o View?
                    remoteViews.setViewVisibility(R.id.infolayout, View.GONE);
                    remoteViews.setViewVisibility(R.id.datalayout, View.GONE);
                    remoteViews.setViewVisibility(R.id.buttonsLayout,View.GONE);
                    //IMPOSTARE TUTTI I DATI A NULL
                    remoteViews.setTextViewText(R.id.delayFlipper,"N/A");
                    remoteViews.setTextViewText(R.id.trainRitardo,"N/A");
                    remoteViews.setTextViewText(R.id.statoAggiornato,"N/A");
                    remoteViews.setTextViewText(R.id.terminaliTrain,"N/A");

                }
                else
                {
                    // A stored code, for example "9515", becomes the title, with the info, data
                    // and button panels visible and setup hidden. The values read N/A until other
                    // code fills them.
                    remoteViews.setTextViewText(R.id.trainname,preferences.getString("codtrenowidget","SCEGLI TRENO"));
                    remoteViews.setViewVisibility(R.id.setupbutton, View.GONE);//metto tipo button o View?
                    remoteViews.setViewVisibility(R.id.infolayout, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.datalayout, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.buttonsLayout,View.VISIBLE);
                    //IMPOSTARE TUTTI I DATI A NULL
                    remoteViews.setTextViewText(R.id.delayFlipper,"N/A");
                    remoteViews.setTextViewText(R.id.trainRitardo,"N/A");
                    remoteViews.setTextViewText(R.id.statoAggiornato,"N/A");
                    remoteViews.setTextViewText(R.id.terminaliTrain,"N/A");
                }
            }
            else
            {
               // The same two-way choice as in the branch above, used when no bundle arrived, so
               // an ordinary update never clears the stored code.
               if(preferences.getString("codtrenowidget","SCEGLI TRENO").equalsIgnoreCase("SCEGLI TRENO"))
                {
                    remoteViews.setTextViewText(R.id.trainname,preferences.getString("codtrenowidget","SCEGLI TRENO"));
                    remoteViews.setViewVisibility(R.id.setupbutton, View.VISIBLE);//metto tipo button o View?
                    remoteViews.setViewVisibility(R.id.infolayout, View.GONE);
                    remoteViews.setViewVisibility(R.id.datalayout, View.GONE);
                    remoteViews.setViewVisibility(R.id.buttonsLayout,View.GONE);
                    //IMPOSTARE TUTTI I DATI A NULL
                    remoteViews.setTextViewText(R.id.delayFlipper,"N/A");
                    remoteViews.setTextViewText(R.id.trainRitardo,"N/A");
                    remoteViews.setTextViewText(R.id.statoAggiornato,"N/A");
                    remoteViews.setTextViewText(R.id.terminaliTrain,"N/A");
                }
                else
                {
                    remoteViews.setTextViewText(R.id.trainname,preferences.getString("codtrenowidget","SCEGLI TRENO"));
                    remoteViews.setViewVisibility(R.id.setupbutton, View.GONE);//metto tipo button o View?
                    remoteViews.setViewVisibility(R.id.infolayout, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.datalayout, View.VISIBLE);
                    remoteViews.setViewVisibility(R.id.buttonsLayout,View.VISIBLE);
                   //IMPOSTARE TUTTI I DATI A NULL
                    remoteViews.setTextViewText(R.id.delayFlipper,"N/A");
                    remoteViews.setTextViewText(R.id.trainRitardo,"N/A");
                    remoteViews.setTextViewText(R.id.statoAggiornato,"N/A");
                    remoteViews.setTextViewText(R.id.terminaliTrain,"N/A");
                }
            }
            // eseguiamo il commit finale
            manager.updateAppWidget(widgetId, remoteViews);
        }
    }

    /**
     * UpdateWidgetService redraws every widget with a whole new RemoteViews of this same layout once
     * data arrives, which replaces what onUpdate set: it calls this on each one so a refreshed
     * widget keeps the stored train's panels and the three buttons' actions.
     */
    public static void keepButtons(Context context, RemoteViews remoteViews) {
        // The ids come from the AppWidgetManager, so these intents name every current widget,
        // unlike onUpdate's reset intent, which names only the ids it was called with.
        int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, WidgetProvider.class));
        Intent intentUpdate = new Intent(context, WidgetProvider.class);
        intentUpdate.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intentUpdate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        Bundle bundle = new Bundle();
        bundle.putString("azione", "reset");
        intentUpdate.putExtra("bundle", bundle);
        // This uses the same intent, request code 0 and flags as onUpdate, so it refreshes that
        // one shared PendingIntent instead of creating another.
        remoteViews.setOnClickPendingIntent(R.id.resetbutton, PendingIntent.getBroadcast(context, 0, intentUpdate,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        Intent clickIntent = new Intent(context, WidgetConfig.class);
        clickIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
        clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
        clickIntent.putExtra("azione", "newconfiguration");
        remoteViews.setOnClickPendingIntent(R.id.setupbutton, PendingIntent.getActivity(context, 0, clickIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        Intent updateIntent = new Intent(context, UpdateWidgetService.class);
        remoteViews.setOnClickPendingIntent(R.id.buttonStatoAggiornato, PendingIntent.getService(context, 0, updateIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        // Unlike onUpdate, this shows the data state without checking the stored code. With no
        // code stored, the title falls back to "SCEGLI TRENO" while the setup button stays hidden.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        remoteViews.setTextViewText(R.id.trainname, preferences.getString("codtrenowidget", "SCEGLI TRENO"));
        remoteViews.setViewVisibility(R.id.setupbutton, View.GONE);
        remoteViews.setViewVisibility(R.id.infolayout, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.datalayout, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.buttonsLayout, View.VISIBLE);
    }
}
