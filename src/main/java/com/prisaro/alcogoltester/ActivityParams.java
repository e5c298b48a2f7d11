/*
 * Parameter screen where the user enters weight, sex, today or yesterday, a start time, up to four
 * drink and volume pairs, and a country with an optional US state. onCreate loads the saved values
 * from the default SharedPreferences, fills the views, and attaches listeners that write each
 * change straight back to the same store. There is no save button. onItemSelected links the rows:
 * choosing a drink enables that row's volume spinner, and choosing a volume reveals the next drink
 * row. resetDrink, resetMl and disableMlSpinner undo that state and its saved keys together. Ads
 * are loaded only while the "noADS" preference is 0, and closing the interstitial finishes the
 * activity.
 */
package com.prisaro.alcogoltester;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.prisaro.alcogoltester.util.StringWithTag;
import com.prisaro.alcogoltester.util.Util;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;

public class ActivityParams extends AppCompatActivity implements
        AdapterView.OnItemSelectedListener, View.OnClickListener {

    /**
     * Log tag for the Log.d calls in this class.
     */
    private static String tag = "Alcotester Step2";

    Spinner spinnerDr1, spinnerDr2, spinnerDr3, spinnerDr4;
    Spinner spinnerMl1, spinnerMl2, spinnerMl3, spinnerMl4;
    /**
     * Static list that backs all four drink adapters, so every drink spinner offers the same
     * entries.
     */
    private static List<StringWithTag> drinks;
    ArrayAdapter<StringWithTag> drinksAdapter1;
    ArrayAdapter<StringWithTag> drinksAdapter2;
    ArrayAdapter<StringWithTag> drinksAdapter3;
    ArrayAdapter<StringWithTag> drinksAdapter4;
    /**
     * Static list that backs all four volume adapters.
     */
    private static List<StringWithTag> mls;
    ArrayAdapter<StringWithTag> mlsAdapter1;
    ArrayAdapter<StringWithTag> mlsAdapter2;
    ArrayAdapter<StringWithTag> mlsAdapter3;
    ArrayAdapter<StringWithTag> mlsAdapter4;
    SharedPreferences prefs;
    /**
     * Values read once in onCreate. Only hours and minutes are updated later, in onTimeSet,
     * because they set the time picker's starting time. Later weight, sex and day changes go only
     * to prefs.
     */
    private Integer weight, sex, day, hours, minutes;
    EditText edtWeight;
    RadioGroup sexGroup;
    RadioGroup dayGroup;
    TextView txtTime;
    Context context;
    LinearLayout ltDrink1, ltDrink2, ltDrink3, ltDrink4;
    Spinner sprCountry, sprState;
    List<StringWithTag> countries;
    ArrayAdapter<StringWithTag> countriesAdapter;
    List<StringWithTag> states;
    ArrayAdapter<StringWithTag> statesAdapter;
    /**
     * Country and state codes saved from an earlier visit, defaulting to the empty string when
     * nothing was stored.
     */
    String paramCountryCode;
    String paramStateCode;
    /**
     * Stays null when the "noADS" preference is non-zero, which is why onOptionsItemSelected
     * checks for null.
     */
    InterstitialAd mInterstitialAd;
    AdView mAdView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_params);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(true);

        context = this;

        // Default shared preferences, the single store that every listener and reset method in
        // this class writes to.
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        weight  = prefs.getInt("weight", Util.DEF_MASS);
        sex     = prefs.getInt("sex", Util.MAN);
        day     = prefs.getInt("day", Util.TODAY);
        hours   = prefs.getInt("hours", Util.DEF_HOUR);
        minutes = prefs.getInt("minutes", Util.DEF_MIN);

        edtWeight = (EditText) findViewById(R.id.edtWeight);
        txtTime = (TextView) findViewById(R.id.txtTime);

        sexGroup = (RadioGroup) findViewById(R.id.sexGroup);
        dayGroup = (RadioGroup) findViewById(R.id.dayGroup);

        ltDrink1 = (LinearLayout) findViewById(R.id.ltDrink1);
        ltDrink2 = (LinearLayout) findViewById(R.id.ltDrink2);
        ltDrink3 = (LinearLayout) findViewById(R.id.ltDrink3);
        ltDrink4 = (LinearLayout) findViewById(R.id.ltDrink4);

        spinnerDr1 = (Spinner) findViewById(R.id.spinnerDr1);
        spinnerDr2 = (Spinner) findViewById(R.id.spinnerDr2);
        spinnerDr3 = (Spinner) findViewById(R.id.spinnerDr3);
        spinnerDr4 = (Spinner) findViewById(R.id.spinnerDr4);
        spinnerMl1 = (Spinner) findViewById(R.id.spinnerMl1);
        spinnerMl2 = (Spinner) findViewById(R.id.spinnerMl2);
        spinnerMl3 = (Spinner) findViewById(R.id.spinnerMl3);
        spinnerMl4 = (Spinner) findViewById(R.id.spinnerMl4);

        findViewById(R.id.btnReset).setOnClickListener(this);
        findViewById(R.id.btnClearDrink1).setOnClickListener(this);
        findViewById(R.id.btnClearDrink2).setOnClickListener(this);
        findViewById(R.id.btnClearDrink3).setOnClickListener(this);
        findViewById(R.id.btnClearDrink4).setOnClickListener(this);
        // DRINK
        drinks = Util.getDrinks(context);
        // Creating adapter for spinners
        drinksAdapter1 = new ArrayAdapter<StringWithTag>(this, android.R.layout.simple_spinner_item, drinks);
        drinksAdapter2 = new ArrayAdapter<StringWithTag>(this, android.R.layout.simple_spinner_item, drinks);
        drinksAdapter3 = new ArrayAdapter<StringWithTag>(this, android.R.layout.simple_spinner_item, drinks);
        drinksAdapter4 = new ArrayAdapter<StringWithTag>(this, android.R.layout.simple_spinner_item, drinks);
        // Dropdown layout style
        drinksAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        drinksAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        drinksAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        drinksAdapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        spinnerDr1.setAdapter(drinksAdapter1);
        spinnerDr2.setAdapter(drinksAdapter2);
        spinnerDr3.setAdapter(drinksAdapter3);
        spinnerDr4.setAdapter(drinksAdapter4);

        // MLS
        mls = Util.getMls(context);
        // Creating adapter for spinners
        mlsAdapter1 = new ArrayAdapter<StringWithTag>(this, android.R.layout.simple_spinner_item, mls);
        mlsAdapter2 = new ArrayAdapter<StringWithTag>(this, android.R.layout.simple_spinner_item, mls);
        mlsAdapter3 = new ArrayAdapter<StringWithTag>(this, android.R.layout.simple_spinner_item, mls);
        mlsAdapter4 = new ArrayAdapter<StringWithTag>(this, android.R.layout.simple_spinner_item, mls);
        // Dropdown layout style
        mlsAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mlsAdapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mlsAdapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mlsAdapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        spinnerMl1.setAdapter(mlsAdapter1);
        spinnerMl2.setAdapter(mlsAdapter2);
        spinnerMl3.setAdapter(mlsAdapter3);
        spinnerMl4.setAdapter(mlsAdapter4);

        // set listener
        spinnerDr1.setOnItemSelectedListener(this);
        spinnerDr2.setOnItemSelectedListener(this);
        spinnerDr3.setOnItemSelectedListener(this);
        spinnerDr4.setOnItemSelectedListener(this);
        spinnerMl1.setOnItemSelectedListener(this);
        spinnerMl2.setOnItemSelectedListener(this);
        spinnerMl3.setOnItemSelectedListener(this);
        spinnerMl4.setOnItemSelectedListener(this);

        // The spinner listeners are attached above, so selections restored here can reach
        // onItemSelected like user choices. That handler is where a volume spinner is disabled and
        // later drink rows are shown. Keys that were never saved fall back to Util.NONE.
        Util.setSpinnerToValue(spinnerDr1, drinksAdapter1, prefs.getInt("dr1v2", Util.NONE));
        Util.setSpinnerToValue(spinnerDr2, drinksAdapter2, prefs.getInt("dr2v2", Util.NONE));
        Util.setSpinnerToValue(spinnerDr3, drinksAdapter3, prefs.getInt("dr3v2", Util.NONE));
        Util.setSpinnerToValue(spinnerDr4, drinksAdapter4, prefs.getInt("dr4v2", Util.NONE));
        Util.setSpinnerToValue(spinnerMl1, mlsAdapter1, prefs.getInt("ml1v2", Util.NONE));
        Util.setSpinnerToValue(spinnerMl2, mlsAdapter2, prefs.getInt("ml2v2", Util.NONE));
        Util.setSpinnerToValue(spinnerMl3, mlsAdapter3, prefs.getInt("ml3v2", Util.NONE));
        Util.setSpinnerToValue(spinnerMl4, mlsAdapter4, prefs.getInt("ml4v2", Util.NONE));

        // The restored choice is checked before the listener is attached, so restoring it does not
        // write "sex" back to prefs.
        sexGroup.clearCheck();
        // select sex
        if (sex == Util.WOMAN) {
            sexGroup.check(R.id.btnWoman);
        } else {
            sexGroup.check(R.id.btnMan);
        }
        sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.btnMan) {
                    Util.setIntPref(prefs, "sex", Util.MAN);
                } else {
                    Util.setIntPref(prefs, "sex", Util.WOMAN);
                }
            }
        });

        // Same order as the sex group: the restored check happens before the listener exists, so
        // it is not saved again.
        dayGroup.clearCheck();
        // select day
        if (day == Util.YESTERDAY) {
            dayGroup.check(R.id.btnYesterday);
        } else {
            dayGroup.check(R.id.btnToday);
        }
        dayGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.btnToday){
                    Util.setIntPref(prefs, "day", Util.TODAY);
                } else {
                    Util.setIntPref(prefs, "day", Util.YESTERDAY);
                }
            }
        });

        // weight
        edtWeight.setText(weight.toString());
        edtWeight.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence c, int i, int i2, int i3) {
                // Empty text is skipped, so deleting every digit keeps the last saved weight
                // rather than writing nothing.
                if (c.length() != 0) {
                    Util.setIntPref(prefs, "weight", Integer.valueOf(c.toString()));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence c, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable c) {
            }
        });

        // time
        txtTime.setText(String.format("%02d:%02d", hours, minutes));
        txtTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialog mTimePicker;
                // The picker opens at the current hours and minutes. onTimeSet updates those
                // fields as well as prefs, so the next opening starts at the newly chosen time.
                mTimePicker = new TimePickerDialog(ActivityParams.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                        txtTime.setText(String.format("%02d:%02d", selectedHour, selectedMinute));
                        hours = selectedHour;
                        minutes = selectedMinute;
                        Util.setIntPref(prefs, "hours", selectedHour);
                        Util.setIntPref(prefs, "minutes", selectedMinute);
                    }
                }, hours, minutes, true);//Yes 24 hour time
                mTimePicker.setTitle(R.string.time);
                mTimePicker.show();
            }
        });

        sprCountry = (Spinner) findViewById(R.id.sprCountryParam);
        sprState = (Spinner) findViewById(R.id.sprStateParam);
        sprCountry.setOnItemSelectedListener(this);
        sprState.setOnItemSelectedListener(this);

        // An empty code is what onItemSelected stores when the country entry with an empty tag is
        // chosen.
        paramCountryCode = prefs.getString("country_code_param", "");
        paramStateCode = prefs.getString("us_state_param", "");
        // Countries
        countries = Util.getCountries(context, R.string.automatic);
        // Creating adapter for spinner
        countriesAdapter = new ArrayAdapter<StringWithTag>(this, android.R.layout.simple_spinner_item, countries);
        // Dropdown layout style
        countriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        sprCountry.setAdapter(countriesAdapter);
        // Restores the country spinner from the saved code. The selection handler then decides
        // whether the state spinner is visible.
        Util.setSpinnerToValue(sprCountry, countriesAdapter, paramCountryCode);

        // US states
        states = Util.getStates(context, null);
        // Creating adapter for spinner
        statesAdapter = new ArrayAdapter<StringWithTag>(this, android.R.layout.simple_spinner_item, states);
        // Dropdown layout style
        statesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        sprState.setAdapter(statesAdapter);
        Util.setSpinnerToValue(sprState, statesAdapter, paramStateCode);

        // Admob
        if (prefs.getInt("noADS", 0) == 0) {
            Log.d(tag, "noADS == 0");
            mAdView = (AdView) findViewById(R.id.adView);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mAdView.setVisibility(View.VISIBLE);
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.ad_LoadBanner));
            requestNewInterstitial();

            // Closing the interstitial ends the activity, so the home action that showed the ad
            // still leaves the screen after it is dismissed.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    finish();
                }
            });

        }
    }

    /**
     * Requests an interstitial only when Util.randInt(0, 2) returns 0, so not every visit loads
     * one. When none loads, isLoaded stays false and the home action falls through to the
     * superclass.
     */
    private void requestNewInterstitial() {
        if (Util.randInt(0, 2) == 0) {
            Log.d(tag, "requestNewInterstitial()");
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    /**
     * For the home button, a loaded interstitial is shown in place of normal navigation, and
     * finish happens later in onAdClosed. Otherwise, and for any other item, the superclass result
     * is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rc = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    rc = super.onOptionsItemSelected(item);
                }
                break;

            default:
                rc = super.onOptionsItemSelected(item);
        }

        return rc;
    }

    /**
     * Shared handler for all ten spinners, told apart by the parent's view id.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // On selecting a spinner item
        StringWithTag s = (StringWithTag)parent.getItemAtPosition(pos);
        Log.d(tag, "onItemSelected StringWithTag: " + s + "|" + s.tag);

        // zeroSelected stays true for a null tag, a tag of 0 or less, or a non-Integer tag, whose
        // cast throws and is caught. The country and state spinners hit that cast. For example, a
        // tag of 0 gives true and a tag of 250 gives false.
        Boolean zeroSelected = true;
        try {
            if ((s.tag != null) && ((Integer) s.tag > 0)) {
                zeroSelected = false;
            }
        } catch(ClassCastException e) {
            e.printStackTrace();
        }

        switch(parent.getId()) {
            // Saves the drink tag and enables this row's volume spinner only for a positive tag.
            // Otherwise the volume spinner is disabled and cleared.
            case R.id.spinnerDr1:
                Util.setIntPref(prefs, "dr1v2", (Integer) s.tag);
                disableMlSpinner(zeroSelected, spinnerMl1);
                break;
            // A positive volume reveals the next drink row. Rows are never hidden here, only in
            // resetDrink. The fourth volume has no next row to show.
            case R.id.spinnerMl1:
                Util.setIntPref(prefs, "ml1v2", (Integer) s.tag);
                if (!zeroSelected)
                    ltDrink2.setVisibility(View.VISIBLE);
                break;
            case R.id.spinnerDr2:
                Util.setIntPref(prefs, "dr2v2", (Integer) s.tag);
                disableMlSpinner(zeroSelected, spinnerMl2);
                break;
            case R.id.spinnerMl2:
                Util.setIntPref(prefs, "ml2v2", (Integer) s.tag);
                if (!zeroSelected)
                    ltDrink3.setVisibility(View.VISIBLE);
                break;
            case R.id.spinnerDr3:
                Util.setIntPref(prefs, "dr3v2", (Integer) s.tag);
                disableMlSpinner(zeroSelected, spinnerMl3);
                break;
            case R.id.spinnerMl3:
                Util.setIntPref(prefs, "ml3v2", (Integer) s.tag);
                if (!zeroSelected)
                    ltDrink4.setVisibility(View.VISIBLE);
                break;
            case R.id.spinnerDr4:
                Util.setIntPref(prefs, "dr4v2", (Integer) s.tag);
                disableMlSpinner(zeroSelected, spinnerMl4);
                break;
            case R.id.spinnerMl4:
                Util.setIntPref(prefs, "ml4v2", (Integer) s.tag);
                break;
            // "US" shows the state spinner. An empty tag hides it and clears both the country and
            // state prefs. Any other code saves the country but leaves the stored state untouched.
            case R.id.sprCountryParam:
                if (s.tag.equals("US")) {
                    sprState.setVisibility(View.VISIBLE);
                } else {
                    sprState.setVisibility(View.GONE);
                }
                if (s.tag.equals("")) {
                    sprState.setVisibility(View.GONE);
                    Util.setStringPref(prefs, "country_code_param", "");
                    Util.setStringPref(prefs, "us_state_param", "");
                } else {
                    Util.setStringPref(prefs,"country_code_param", (String) s.tag);
                }
                break;
            // Saves the state's String tag. The country is not checked here.
            case R.id.sprStateParam:
                Util.setStringPref(prefs, "us_state_param", (String) s.tag);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Each clear button resets one drink row directly. The reset button clears all four, but only
     * after the user confirms in a dialog.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case (R.id.btnClearDrink1):
                resetDrink("dr1v2", spinnerDr1, "ml1v2", spinnerMl1);
                break;
            case (R.id.btnClearDrink2):
                resetDrink("dr2v2", spinnerDr2, "ml2v2", spinnerMl2);
                break;
            case (R.id.btnClearDrink3):
                resetDrink("dr3v2", spinnerDr3, "ml3v2", spinnerMl3);
                break;
            case (R.id.btnClearDrink4):
                resetDrink("dr4v2", spinnerDr4, "ml4v2", spinnerMl4);
                break;
            case (R.id.btnReset):
                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                builder1.setTitle(R.string.app_name);
                builder1.setMessage(R.string.clear_drink_list);
                // The positive button resets the rows in order, 1 through 4, each through
                // resetDrink.
                builder1.setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                resetDrink("dr1v2", spinnerDr1, "ml1v2", spinnerMl1);
                                resetDrink("dr2v2", spinnerDr2, "ml2v2", spinnerMl2);
                                resetDrink("dr3v2", spinnerDr3, "ml3v2", spinnerMl3);
                                resetDrink("dr4v2", spinnerDr4, "ml4v2", spinnerMl4);
                                dialog.dismiss();
                            }
                        });
                builder1.setNegativeButton(R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert11 = builder1.create();
                alert11.show();
                break;
            default:
                break;
        }
    }

    /**
     * Sets the drink pref and spinner to Util.NONE, clears the paired volume, then hides the row
     * if it is row 2, 3 or 4. Row 1 always stays visible. Only this drink's own row is hidden;
     * later rows keep their visibility. The adapter casts expect the StringWithTag adapters set in
     * onCreate.
     */
    public void resetDrink(String drinkKey, Spinner drinkSpinner, String mlsKey, Spinner mlsSpinner) {
        Util.setIntPref(prefs, drinkKey, Util.NONE);
        Util.setSpinnerToValue(drinkSpinner, (ArrayAdapter<StringWithTag>)drinkSpinner.getAdapter(), Util.NONE);
        resetMl(mlsKey, mlsSpinner);
        if (drinkSpinner == spinnerDr2) {
            ltDrink2.setVisibility(View.GONE); }
        if (drinkSpinner == spinnerDr3) {
            ltDrink3.setVisibility(View.GONE); }
        if (drinkSpinner == spinnerDr4) {
            ltDrink4.setVisibility(View.GONE); }
    }

    /**
     * Writes Util.NONE for the volume key and moves its spinner to the matching entry, keeping the
     * saved value and the displayed selection in step.
     */
    public void resetMl(String mlsKey, Spinner mlsSpinner) {
        Util.setIntPref(prefs, mlsKey, Util.NONE);
        Util.setSpinnerToValue(mlsSpinner, (ArrayAdapter<StringWithTag>) mlsSpinner.getAdapter(), Util.NONE);
    }

    /**
     * Enables the volume spinner when a real drink is chosen. Otherwise it disables the spinner
     * and resets its saved volume. The identity checks pick the pref key that belongs to the
     * spinner passed in.
     */
    public void disableMlSpinner(Boolean zeroSelected, Spinner spinner) {
        if (!zeroSelected) {
            spinner.setEnabled(true);
        } else {
            spinner.setEnabled(false);
            if (spinner == spinnerMl1) { resetMl("ml1v2", spinnerMl1); }
            if (spinner == spinnerMl2) { resetMl("ml2v2", spinnerMl2); }
            if (spinner == spinnerMl3) { resetMl("ml3v2", spinnerMl3); }
            if (spinner == spinnerMl4) { resetMl("ml4v2", spinnerMl4); }
        }
    }
}
