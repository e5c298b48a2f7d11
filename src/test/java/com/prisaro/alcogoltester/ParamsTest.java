/*
 * Edits the parameters screen opened from the main screen and checks what each edit stores and
 * which drink rows it shows or hides. It then checks that a new main screen built from the Up
 * intent shows the saved choices. The tests read values back from the default shared preferences
 * right after each choice, with no separate save step.
 */
package com.prisaro.alcogoltester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.prisaro.alcogoltester.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ParamsTest {

    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private ActivityParams activity;

    @Before
    public void openFromTheMainScreen() {
        ActivityMain main = Robolectric.setupActivity(ActivityMain.class);
        main.startActivityParams(null);
        Intent started = shadowOf(main).getNextStartedActivity();
        // Built from the intent the main screen actually started, so its extras match a real open.
        activity = Robolectric.buildActivity(ActivityParams.class, started).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void choose(int spinnerId, Object tag) {
        Spinner spinner = (Spinner) activity.findViewById(spinnerId);
        // The spinner is set by tag value, not by position. Idling then runs any selection
        // callbacks that the change posted.
        Util.setSpinnerToValue(spinner, (ArrayAdapter) spinner.getAdapter(), tag);
        idle();
    }

    @Test
    public void drinkRowsSaveRevealClearAndReset() {
        // Row two's strength is chosen first. Filling row one's volume then reveals row two, and
        // row two's volume reveals row three.
        choose(R.id.spinnerDr2, 40);
        choose(R.id.spinnerMl1, 100);
        assertEquals(100, prefs.getInt("ml1v2", 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ltDrink2).getVisibility());
        choose(R.id.spinnerMl2, 50);
        assertEquals(40, prefs.getInt("dr2v2", 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ltDrink3).getVisibility());

        // A strength of 0 disables row one's volume and stores that volume as 0.
        choose(R.id.spinnerDr1, 0);
        assertFalse(activity.findViewById(R.id.spinnerMl1).isEnabled());
        assertEquals(0, prefs.getInt("ml1v2", -1));

        activity.findViewById(R.id.btnReset).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, prefs.getInt("dr2v2", -1));
        assertEquals(0, prefs.getInt("ml2v2", -1));
        assertEquals(View.GONE, activity.findViewById(R.id.ltDrink2).getVisibility());
    }

    @Test
    public void savedChoicesReachANewMainScreenAfterUp() {
        EditText weight = (EditText) activity.findViewById(R.id.edtWeight);
        weight.setText("85");
        // Emptying the field must keep the 85 already stored.
        weight.setText("");
        assertEquals(85, prefs.getInt("weight", 0));
        ((RadioGroup) activity.findViewById(R.id.sexGroup)).check(R.id.btnWoman);
        ((RadioGroup) activity.findViewById(R.id.dayGroup)).check(R.id.btnYesterday);
        activity.findViewById(R.id.txtTime).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowAlertDialog.getLatestDialog();
        // updateTime sets the picker to 21:30 before the positive button confirms it.
        picker.updateTime(21, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        choose(R.id.sprCountryParam, "US");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sprStateParam).getVisibility());
        choose(R.id.sprStateParam, "texas");
        assertEquals("texas", prefs.getString("us_state_param", ""));
        // The empty tag is the placeholder entry; choosing it clears the stored state to an empty
        // string.
        choose(R.id.sprCountryParam, "");
        assertEquals("", prefs.getString("us_state_param", "-"));
        choose(R.id.sprCountryParam, "FR");
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        // clickMenuItem returns whether the activity handled the item; only the second Up press is
        // checked.
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        Intent up = activity.getParentActivityIntent();
        assertEquals(ActivityMain.class.getName(), up.getComponent().getClassName());
        // A new main screen from the Up intent must read back the time, sex, weight and country
        // saved above.
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, up).setup().get();
        assertEquals("Started drinking: yesterday at 21:30",
                ((TextView) main.findViewById(R.id.txtDrinkTime)).getText().toString());
        assertEquals("Woman, 85 kg", ((TextView) main.findViewById(R.id.txtParams)).getText().toString());
        assertEquals("France", ((TextView) main.findViewById(R.id.txtLocation)).getText().toString());
    }
}
