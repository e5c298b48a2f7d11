/*
 * Opens the penalty dialog from the main screen with Germany stored. It checks that picking a
 * country, or a US state, fills or hides the limit and penalty sections. The dialog opens on the
 * stored country, so DE is the first one shown.
 */
package com.prisaro.alcogoltester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.prisaro.alcogoltester.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PenaltyDialogTest {

    private Dialog dialog;

    @Before
    public void openFromTheMainScreen() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("country_code_param", "DE").commit();
        ActivityMain activity = Robolectric.setupActivity(ActivityMain.class);
        activity.showPenalty(null);
        dialog = ShadowDialog.getLatestDialog();
        // Idles so the spinners' first selection callbacks fill the texts before they are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void choose(int spinnerId, String code) {
        Spinner spinner = (Spinner) dialog.findViewById(spinnerId);
        Util.setSpinnerToValue(spinner, (ArrayAdapter) spinner.getAdapter(), code);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TextView view(int id) {
        return (TextView) dialog.findViewById(id);
    }

    @Test
    public void showsLimitAndPenaltyOfTheChosenCountryOrState() {
        // The limit is shown in per mille, with its breath value in brackets.
        assertEquals("0.5 ‰ (0.23 mg/L of air)", view(R.id.txtMaxBACContent).getText().toString());
        assertTrue(view(R.id.txtPenaltyContent).getText().toString().contains("500 euro"));

        choose(R.id.sprCountry, "AT");
        assertEquals(View.VISIBLE, view(R.id.txtMaxBACContent).getVisibility());
        // For Austria a limit is expected but no penalty text, so the penalty header and body are
        // both hidden.
        assertEquals(View.GONE, view(R.id.txtPenaltyHeader).getVisibility());
        assertEquals(View.GONE, view(R.id.txtPenaltyContent).getVisibility());

        choose(R.id.sprCountry, "US");
        // Choosing the United States brings up the state spinner, and the chosen state then picks
        // the penalty text.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.sprState).getVisibility());
        assertTrue(view(R.id.txtMaxBACContent).getText().toString().startsWith("0.8 ‰"));
        choose(R.id.sprState, "texas");
        assertTrue(view(R.id.txtPenaltyContent).getText().toString().contains("3 to 180 days"));

        view(R.id.btn_dialog).performClick();
        // The dialog's own button closes it.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void thePlaceholderHidesBothSections() {
        // The empty code is the placeholder entry.
        choose(R.id.sprCountry, "");
        assertEquals(View.GONE, view(R.id.txtMaxBACHeader).getVisibility());
        assertEquals(View.GONE, view(R.id.txtPenaltyContent).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.sprState).getVisibility());
    }
}
