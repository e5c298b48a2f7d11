/*
 * Builds a modal, non-cancellable dialog that shows a maximum BAC value and a penalty text for a
 * chosen country, or for a US state. showDialog must run first: it creates the dialog, fills both
 * spinners from Util's cached lists and preselects the stored country and state. Only after show()
 * does it attach the selection listeners. Each selection then calls loadInfo, which looks up
 * resources named after the code, hides each header/content pair whose lookup finds nothing, and
 * wires the close button.
 */
package com.prisaro.alcogoltester;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.prisaro.alcogoltester.util.MyTagHandler;
import com.prisaro.alcogoltester.util.StringWithTag;
import com.prisaro.alcogoltester.util.Util;

import java.text.DecimalFormat;
import java.util.List;

public class BACPenaltyDialog {
    Dialog dialog;
    Spinner sprCountry;
    Spinner sprState;
    TextView txtMaxBACHeader;
    TextView txtMaxBACContent;
    TextView txtPenaltyHeader;
    TextView txtPenaltyContent;
    List<StringWithTag> countries;
    List<StringWithTag> states;
    ArrayAdapter<StringWithTag> countriesAdapter;
    ArrayAdapter<StringWithTag> statesAdapter;
    Context context;
    String currentCountryCode;
    String currentStateCode;

    public void showDialog(Activity activity) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_bac_penalty);
        // The base context is kept for every later resource and preference lookup in loadInfo.
        context = activity.getBaseContext();
        // sprCountry
        sprCountry = (Spinner) dialog.findViewById(R.id.sprCountry);
        countries = Util.getCountries(context, R.string.select_country);
        countriesAdapter = new ArrayAdapter<StringWithTag>(activity, android.R.layout.simple_spinner_item, countries);
        countriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sprCountry.setAdapter(countriesAdapter);
        currentCountryCode = Util.getCurrentCountryCode(context);
        // The stored code is a String and country tags are Strings, so setSpinnerToValue can
        // match; an unknown or empty code matches the leading placeholder or leaves the selection
        // unchanged.
        Util.setSpinnerToValue(sprCountry, countriesAdapter, currentCountryCode);
        // sprState
        sprState = (Spinner) dialog.findViewById(R.id.sprState);
        states = Util.getStates(context, R.string.select_state);
        statesAdapter = new ArrayAdapter<StringWithTag>(activity, android.R.layout.simple_spinner_item, states);
        statesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sprState.setAdapter(statesAdapter);
        currentStateCode = Util.getCurrentStateCode(context);
        // The state spinner is only revealed here when a state code was stored; otherwise it keeps
        // the visibility set in the layout until a country is picked.
        if (!currentStateCode.equals("")) {
            Util.setSpinnerToValue(sprState, statesAdapter, currentStateCode);
            sprState.setVisibility(View.VISIBLE);
        }
        dialog.show();
        // The listeners are attached after preselection and show(), so opening content comes from
        // the spinners' own selection callbacks rather than a direct loadInfo call.
        sprCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                StringWithTag s = (StringWithTag) parent.getItemAtPosition(pos);
                if (s.tag == "US") {
                    sprState.setVisibility(View.VISIBLE);
                } else {
                    sprState.setVisibility(View.GONE);
                }
                // A null state code makes loadInfo fall back to the country's penalty text.
                loadInfo((String)s.tag, null);
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        }); 
        sprState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    StringWithTag s = (StringWithTag) parent.getItemAtPosition(pos);
                    // Only US states are listed, so the country is fixed to "US"; the empty
                    // placeholder tag also routes loadInfo to the country penalty.
                    loadInfo("US", (String)s.tag);
                }

                public void onNothingSelected(AdapterView<?> parent) {
                
                }
                
            });
    }
    
    /**
     * Views are looked up again on every call, so this only works after showDialog has set the
     * content view.
     */
    public void loadInfo(String countryCode, String stateCode) {
        txtMaxBACHeader = (TextView) dialog.findViewById(R.id.txtMaxBACHeader);
        txtMaxBACContent = (TextView) dialog.findViewById(R.id.txtMaxBACContent);
        txtPenaltyHeader = (TextView) dialog.findViewById(R.id.txtPenaltyHeader);
        txtPenaltyContent = (TextView) dialog.findViewById(R.id.txtPenaltyContent);
        Float maxBac = Util.getBACbyCountryCode(countryCode, context);
        if (maxBac != null) {
            txtMaxBACHeader.setVisibility(View.VISIBLE);
            txtMaxBACContent.setVisibility(View.VISIBLE);
            DecimalFormat format = new DecimalFormat("##0.##");
            // Worked example: maxBac 0.2 gives "0.2 " plus the ppm string, then 0.2*0.45 formatted
            // with "##0.##" gives "(0.09 " plus the mg_liter_air string.
            txtMaxBACContent.setText(maxBac+" "+context.getString(R.string.ppm)+" ("+format.format(maxBac*0.45)+" "+context.getString(R.string.mg_liter_air)+")");
        } else {
            txtMaxBACHeader.setVisibility(View.GONE);
            txtMaxBACContent.setVisibility(View.GONE);
        }
        Integer penResId = null;
        // A non-empty state code takes precedence over the country when choosing the penalty text.
        if ((stateCode != null) && !stateCode.equals("")) {
            penResId = Util.getPenaltyResIdbyStateCode(stateCode, context);
        } else {
            penResId = Util.getPenaltyResIdbyCountryCode(countryCode, context);   
        }
        if ((penResId != null) && (penResId > 0)) {
            txtPenaltyHeader.setVisibility(View.VISIBLE);
            txtPenaltyContent.setVisibility(View.VISIBLE);
            // The penalty string resource is HTML; MyTagHandler receives any tags that
            // Html.fromHtml does not handle itself.
            txtPenaltyContent.setText(Html.fromHtml(context.getString(penResId), null, new MyTagHandler()));
        } else {
            txtPenaltyHeader.setVisibility(View.GONE);
            txtPenaltyContent.setVisibility(View.GONE);
        }
        // The listener is set again on every loadInfo call, replacing the previous one; because
        // the dialog is not cancellable, this button is the way it gets dismissed.
        Button dialogButton = (Button) dialog.findViewById(R.id.btn_dialog);
        dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
    }
}
