/*
 * Checks what the main screen shows for stored parameters. It also checks what the screen stores
 * by itself on a first start, and for a start time that lies ahead of now.
 */
package com.prisaro.alcogoltester;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private static String text(ActivityMain activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheStoredParameters() {
        // Volumes are stored in ml and expected in litres below: 500 shows as 0.5 L and 50 as 0.05
        // L. Day 2 reads as yesterday and sex 2 as Woman.
        prefs.edit().putInt("hours", 9).putInt("minutes", 5).putInt("day", 2)
                .putInt("sex", 2).putInt("weight", 60)
                .putInt("dr1v2", 4).putInt("ml1v2", 500).putInt("dr2v2", 40).putInt("ml2v2", 50)
                .putString("country_code_param", "DE").commit();

        ActivityMain activity = Robolectric.setupActivity(ActivityMain.class);

        assertEquals("Started drinking: yesterday at 09:05", text(activity, R.id.txtDrinkTime));
        assertEquals("Woman, 60 kg", text(activity, R.id.txtParams));
        assertEquals("Beer 4% - 0.5 L,\nVodka 40% - 0.05 L", text(activity, R.id.txtDrinks));
        assertEquals("Germany", text(activity, R.id.txtLocation));
    }

    @Test
    public void firstStartInTheAfternoonStoresDefaultsFromAnHourAgo() {
        TimeZone zone = TimeZone.getDefault();
        // A zone in which it is now 15:xx, so an hour ago is 14, not 2
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // If it is now 20:xx in UTC, the offset is (15 - 20) h = -5 h; at 03:xx it is +12 h. Whole
        // hours leave the minutes unchanged.
        TimeZone.setDefault(new SimpleTimeZone((15 - utcHour) * 3600000, "Afternoon"));
        try {
            Robolectric.setupActivity(ActivityMain.class);
        } finally {
            // Restored in finally, so later tests run in the usual zone even if setup throws.
            TimeZone.setDefault(zone);
        }

        assertEquals(4, prefs.getInt("dr1v2", 0));
        assertEquals(500, prefs.getInt("ml1v2", 0));
        assertEquals(14, prefs.getInt("hours", -1));
    }

    @Test
    public void aStartTimeAheadIsTakenAsYesterday() {
        // 23:59 marked as today lies after the current time. The screen is therefore expected to
        // move it to yesterday (day 2) and say so in a toast.
        prefs.edit().putInt("hours", 23).putInt("minutes", 59).putInt("day", 1).commit();

        ActivityMain activity = Robolectric.setupActivity(ActivityMain.class);

        assertEquals(2, prefs.getInt("day", 1));
        assertEquals(activity.getString(R.string.date_changed_to_yesterday), ShadowToast.getTextOfLatestToast());
    }
}
