/*
 * Checks that the stop alarm service handles a second start while it is already running. A first
 * start must show a countdown. A restart with an alarm time further ahead than the train must then
 * show the alarm as active, raise no toast and release its sound. It reuses StationBoardTest's
 * polling and notification helpers and TrainDetailTest's detail loader, and it records every
 * MediaPlayer the app creates, so that the sound's final state can be inspected.
 */
package com.selrolio.pannelloorariotreni;

import static com.selrolio.pannelloorariotreni.StationBoardTest.notificationText;
import static com.selrolio.pannelloorariotreni.StationBoardTest.registerSound;
import static com.selrolio.pannelloorariotreni.StationBoardTest.waitFor;
import static com.selrolio.pannelloorariotreni.TrainDetailTest.loadedDetail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Job 13: the stop alarm service, set once and then again while it runs. */
@RunWith(RobolectricTestRunner.class)
public class StopAlarmServiceTest {

    @BeforeClass
    public static void server() throws Exception {
        LocalServer.start();
    }

    @Test
    public void alarmSetAgainRingsWithHighImportanceAndReleasesItsSound() throws Exception {
        registerSound(R.raw.sveglia);
        List<MediaPlayer> players = new CopyOnWriteArrayList<>();
        // A copy-on-write list, because the create listener may run on the service's handler
        // thread while the test thread reads it.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // Loads REG 2625 with three stops; the alarm is set on the row at index 2.
        DetailTrenoActivity detail = loadedDetail("2625", "S01700", "REG 2625", 0, 3);
        ((LinearLayout) detail.findViewById(R.id.stops_container)).getChildAt(2).findViewById(R.id.alarmButton).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.seekBar1)).setProgress(0);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent intent = shadowOf(detail.getApplication()).getNextStartedService();
        NotificationManager nm = detail.getSystemService(NotificationManager.class);
        // The channel already has high importance once the dialog has started the service, before
        // the service itself runs.
        assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel("sveglia_fermata").getImportance());

        ServiceController<ServiceupdateSveglia> service = Robolectric.buildService(ServiceupdateSveglia.class, intent).create().startCommand(0, 1);
        waitFor(() -> shadowOf(nm).getNotification(1338) != null
                && notificationText(shadowOf(nm).getNotification(1338)).contains("sveglia tra: "));
        // The user sets it again, further ahead than the train is, while the service runs.
        intent.putExtra("minuti", 24 * 60);
        // The same controller with start id 2, so the running instance receives the changed
        // minuti.
        service.withIntent(intent).startCommand(0, 2);
        waitFor(() -> notificationText(shadowOf(nm).getNotification(1338)).contains("Sveglia ATTIVA"));
        assertNull(ShadowToast.getTextOfLatestToast());
        // The sound plays twice, 500 ms each, on the service's handler thread.
        ShadowMediaPlayer sound = shadowOf(players.get(0));
        // The sound's own looper is advanced two seconds, enough for two 500 ms plays; the END
        // state means the player was released.
        shadowOf(sound.getHandler().getLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ShadowMediaPlayer.State.END, sound.getState());
        service.destroy();
    }
}
