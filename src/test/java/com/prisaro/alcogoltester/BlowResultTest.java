/*
 * Runs the BAC test on the main screen for one drink begun an hour ago, then checks the readings,
 * the waiting time and which buttons appear. It also checks the reminder offered afterwards:
 * declining schedules no alarm, and accepting schedules one that raises a notification. Each test
 * stores its inputs in the default shared preferences before the activity starts.
 */
package com.prisaro.alcogoltester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Calendar;

/** The BAC test and the reminder alarm it offers. */
@RunWith(RobolectricTestRunner.class)
public class BlowResultTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void startedAnHourAgo() {
        Calendar start = Calendar.getInstance();
        start.add(Calendar.HOUR_OF_DAY, -1);
        // An hour before 00:30 is 23:30 of the previous day, so the day of year differs and day
        // becomes 2; otherwise it is 1.
        boolean today = start.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        prefs.edit().putInt("hours", start.get(Calendar.HOUR_OF_DAY)).putInt("minutes", start.get(Calendar.MINUTE))
                .putInt("day", today ? 1 : 2).putInt("sex", 1).putInt("weight", 70).commit();
        // Gives every media source a 100 ms length and no preparation delay, so the sound played
        // with a result can be prepared under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    private ActivityMain blow(String country, int abv, int ml) {
        // The first drink's strength and volume go under dr1v2 and ml1v2. Commit writes
        // synchronously, so they are stored before setupActivity reads them.
        prefs.edit().putString("country_code_param", country).putInt("dr1v2", abv).putInt("ml1v2", ml).commit();
        ActivityMain activity = Robolectric.setupActivity(ActivityMain.class);
        // Called directly with a null view, so no button click is involved.
        activity.getBlowResult(null);
        return activity;
    }

    private static String text(ActivityMain activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void overTheLimitTellsWhenToDrive() {
        ActivityMain activity = blow("US", 12, 1000);

        assertEquals("2.79", text(activity, R.id.txtProm));
        // The expected readings fit mg/L being per mille over 2.2: 2.79 / 2.2 ≈ 1.27, and 0.5 /
        // 2.2 ≈ 0.23 in the penalty dialog.
        assertEquals("1.27", text(activity, R.id.txtMgL));
        assertEquals(activity.getString(R.string.st_alco5), text(activity, R.id.txtStepen));
        // 10 h 54 min is 654 minutes, the delay the reminder test expects for the same drink.
        assertEquals("10 h 54 min", text(activity, R.id.txtRul));
        assertTrue(text(activity, R.id.txtMessage).startsWith("You may drive again on "));
        assertTrue(activity.findViewById(R.id.btnNotice).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnPenalty).getVisibility());
        assertTrue(activity.mPlayer.isPlaying());
        // Two seconds of looper time are expected to be enough for the progress animation to reach
        // 33.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(33, ((ProgressBar) activity.findViewById(R.id.prgAlcoValue)).getProgress());
    }

    @Test
    public void noDrinksGiveZero() {
        ActivityMain activity = blow("AT", 4, 0);

        assertEquals("0.00", text(activity, R.id.txtProm));
        assertEquals(activity.getString(R.string.st_alco1), text(activity, R.id.txtStepen));
        assertEquals("0 h 0 min", text(activity, R.id.txtRul));
        assertEquals(View.GONE, activity.findViewById(R.id.txtMessage).getVisibility());
        assertFalse(activity.findViewById(R.id.btnNotice).isEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.btnPenalty).getVisibility());
    }

    /**
     * Opens the reminder dialog and presses the given button. It then idles the main looper so
     * that work posted by the click runs.
     */
    private static void answer(ActivityMain activity, int button) {
        activity.findViewById(R.id.btnNotice).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theReminderFiresWhenDrivingIsAllowed() throws Exception {
        ActivityMain activity = blow("US", 12, 1000);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

        answer(activity, DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());

        // Taken just before the click. The 5000 ms tolerance below absorbs the time that passes
        // until the alarm is set.
        long expected = System.currentTimeMillis() + 654 * 60 * 1000L;
        answer(activity, DialogInterface.BUTTON_POSITIVE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(expected, alarm.triggerAtTime, 5000);
        assertEquals(activity.getString(R.string.alarm_added), ShadowToast.getTextOfLatestToast());

        // Sending the alarm's PendingIntent by hand and idling delivers it as the alarm would at
        // its trigger time.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("You may drive now", shadowOf(notification).getContentText());
        // Tapping the notification must lead back to the main screen.
        assertEquals(ActivityMain.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
