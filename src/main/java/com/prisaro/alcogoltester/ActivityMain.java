/*
 * Estimates a blood alcohol value from the drinks, body weight, sex and drinking start time kept
 * in shared preferences, then shows it with a verdict, a sound and the time left until it falls to
 * the country's limit. onCreate loads those settings and resolves the country from a manual
 * choice, from Util or from the phone locale. When no country was chosen by hand, it builds a
 * location client whose updates go to FetchAddressIntentService and come back through
 * AddressResultReceiver to refresh the country and US state. getBlowResult fills rulMin, which
 * setNotify later uses to schedule an alarm. A bound billing service checks for the ad-removal
 * purchase before the banner ad loads, and the noADS flag it sets also hides the purchase menu
 * item.
 */
package com.prisaro.alcogoltester;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;
import com.prisaro.alcogoltester.util.ProgressBarAnimation;
import com.prisaro.alcogoltester.util.Util;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own Google API connection callback and location listener, so onConnected,
 * onLocationChanged and the failure callbacks below are called directly by the client built in
 * onCreate.
 */
public class ActivityMain extends AppCompatActivity implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		com.google.android.gms.location.LocationListener {

	/**
	 * Log tag shared by every Log call here and in the inner classes.
	 */
	private static String tag = ActivityMain.class.getSimpleName();

	ScrollView scrollView;
	LinearLayout lytResult;
	ProgressBar prgAlcoValue;
	TextView txtLocation;
	ImageView imgLocation;
	ImageView imgSex;
	MediaPlayer mPlayer;
	SharedPreferences prefs;

	Context context;

	/**
	 * Four drink slots: getBlowResult multiplies each mlN by its drN and divides by 100. Slots 2
	 * to 4 fall back to Util.NONE when nothing is stored.
	 */
	Integer dr1;
	Integer dr2;
	Integer dr3;
	Integer dr4;
	Integer ml1;
	Integer ml2;
	Integer ml3;
	Integer ml4;
	Integer sex;
	Integer weight;
	/**
	 * Minutes until the estimate reaches the country limit. getBlowResult sets it and setNotify
	 * reads whatever value the last result left.
	 */
	Integer rulMin;

	/**
	 * Drinking start time. day is Util.TODAY or Util.YESTERDAY, and YESTERDAY moves the start back
	 * one day.
	 */
	Integer hours;
	Integer minutes;
	Integer day;

	/**
	 * One day in milliseconds: 24*60*60*1000 = 86,400,000.
	 */
	static final long DAYS = 24 * 60 * 60 * 1000;

	AdView mAdView;
	InterstitialAd mInterstitialAd;

	/**
	 * Set to 1 once the ad-removal item is owned. It is mirrored in the "noADS" preference so it
	 * survives restarts, and onPrepareOptionsMenu and LoadSkuAsync.onPostExecute both read it.
	 */
	private int noADS = 0;
	private String SKU_NOADS = "noads";

	GoogleApiClient mGoogleApiClient;
	LocationRequest mLocationRequest;
	Location mLastLocation;
	AddressResultReceiver mResultReceiver;
	Address mAddress;
	/**
	 * mCountryCode drives the limit and penalty lookups. The mParam fields hold the manually
	 * chosen country and state, and are empty when none was chosen.
	 */
	String mCountryCode;
	String mParamCountryCode;
	String mParamUSStateCode;
	String mUSStateCode;

	IInAppBillingService mService;

	/**
	 * Holds the billing binding. Once connected, it queries owned purchases off the main thread
	 * through LoadSkuAsync, which also decides whether to load the banner.
	 */
	ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Cleared so onDestroy skips unbinding, and so the purchase menu action lands in its
			// NullPointerException catch.
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name,
									   IBinder service) {
			Log.d(tag, "ServiceConnection.onServiceConnected");
			mService = IInAppBillingService.Stub.asInterface(service);
			LoadSkuAsync myLoadSkuAsync = new LoadSkuAsync();
			myLoadSkuAsync.execute();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 1001 is the request code passed to startIntentSenderForResult in onOptionsItemSelected.
		if (requestCode == 1001) {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

			if (resultCode == RESULT_OK) {
				try {
					Log.d(tag, "purchaseData: " + purchaseData);
					JSONObject jo = new JSONObject(purchaseData);
					// Reading productId throws JSONException when the purchase data lacks it,
					// which sends control to the failure toast instead of unlocking.
					jo.getString("productId");
					noADS = 1;
					mAdView.setVisibility(View.GONE);
					Toast.makeText(this, R.string.action_noads_ok, Toast.LENGTH_LONG).show();

					SharedPreferences.Editor editor = prefs.edit();
					editor.putInt("noADS",1);
					editor.apply();
					// Rebuilds the menu so onPrepareOptionsMenu hides the purchase item now that
					// noADS is 1.
					invalidateOptionsMenu();

				}
				catch (JSONException e) {
					Toast.makeText(this, R.string.action_noads_fail, Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		noADS = prefs.getInt("noADS", 0);

		mAdView = (AdView) findViewById(R.id.adView);

		Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		serviceIntent.setPackage("com.android.vending");
		// Binding is asynchronous, so mService stays null until onServiceConnected runs.
		bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setIcon(R.drawable.ic_launcher);
		actionBar.setDisplayUseLogoEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);

		// The Handler is created on the main thread, so address results arrive there and may
		// update views directly.
		mResultReceiver = new AddressResultReceiver(new Handler());

		context = getBaseContext();

		lytResult = (LinearLayout) findViewById(R.id.lytResult);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		prgAlcoValue = (ProgressBar) findViewById(R.id.prgAlcoValue);
		txtLocation = (TextView) findViewById(R.id.txtLocation);
		imgLocation = (ImageView) findViewById(R.id.imgLocation);
		imgSex = (ImageView) findViewById(R.id.imgSex);

		mParamCountryCode = prefs.getString("country_code_param", "");
		mParamUSStateCode = prefs.getString("us_state_param", "");

		// With no manual country, the code takes Util's code, falls back to the phone locale, and
		// builds the location client that refines it later. With a manual country, location is
		// never used.
		if (mParamCountryCode.equals("")) {

			mCountryCode = Util.getCurrentCountryCode(context);

			if (mCountryCode == null ||
					mCountryCode.equals("")) {
				// Get country-code from phone settings
				mCountryCode = context.getResources().getConfiguration().locale.getCountry();
				Util.setStringPref(prefs, "country_code", mCountryCode);
			}

			if (mGoogleApiClient == null) {
				mGoogleApiClient = new GoogleApiClient.Builder(this)
						.addConnectionCallbacks(this)
						.addOnConnectionFailedListener(this)
						.addApi(LocationServices.API)
						.build();
			}
		}
		else {
			mCountryCode = mParamCountryCode;
			mUSStateCode = mParamUSStateCode;
		}

		// The last resort is the locale's display name rather than its code.
		if (mCountryCode == null || mCountryCode.equals("")) {
			mCountryCode = context.getResources().getConfiguration().locale.getDisplayCountry();
		}
		// Country and state codes are looked up as string resource names. The label shows
		// "country, state" only when both resolve, the country alone when only it resolves, and
		// stays unchanged otherwise.
		Integer countryResId =
				Util.getStringResIdbyStringName(mCountryCode, context);

		Integer stateResId = Util.getStringResIdbyStringName(mUSStateCode, context);

		if (countryResId != null && countryResId > 0 &&
				stateResId != null && stateResId > 0) {

			txtLocation.setText(getString(countryResId) + ", " + getString(stateResId));
		}
		else if (countryResId != null && countryResId > 0) {
			txtLocation.setText(countryResId);
		}

		dr1 = prefs.getInt("dr1v2", Util.DEF_DR1);

		// Writes the default back when it is what was read, so the key exists afterwards. The same
		// is done for ml1 and hours below.
		if (dr1 == Util.DEF_DR1) {
			Util.setIntPref(prefs, "dr1v2", Util.DEF_DR1);
		}

		dr2 = prefs.getInt("dr2v2", Util.NONE);
		dr3 = prefs.getInt("dr3v2", Util.NONE);
		dr4 = prefs.getInt("dr4v2", Util.NONE);

		ml1 = prefs.getInt("ml1v2", Util.DEF_ML1);

		if (ml1 == Util.DEF_ML1) {
			Util.setIntPref(prefs, "ml1v2", Util.DEF_ML1);
		}

		ml2 = prefs.getInt("ml2v2", Util.NONE);
		ml3 = prefs.getInt("ml3v2", Util.NONE);
		ml4 = prefs.getInt("ml4v2", Util.NONE);

		weight = prefs.getInt("weight", Util.DEF_MASS);
		sex = prefs.getInt("sex", Util.MAN);

		// The default start hour is one hour before now; minutes come from Util.DEF_MIN.
		Calendar _cal = Calendar.getInstance();
		_cal.add(Calendar.HOUR, -1);

		int defHour = _cal.get(Calendar.HOUR_OF_DAY);

		hours = prefs.getInt("hours", defHour);

		if (defHour == hours) {
			Util.setIntPref(prefs, "hours", hours);
		}

		minutes = prefs.getInt("minutes", Util.DEF_MIN);

		day = prefs.getInt("day", Util.TODAY);		// 1 - Today, 2 - Yesterday

		Calendar fromDate = Calendar.getInstance();
		Calendar toDate = Calendar.getInstance();

		fromDate.set(Calendar.HOUR_OF_DAY, hours);
		fromDate.set(Calendar.MINUTE, minutes);
		fromDate.set(Calendar.SECOND, 0);

		// A start time later than now can only mean yesterday. For example, 23:30 saved with the
		// app opened at 08:00 forces day to YESTERDAY, saves it and tells the user.
		if (day == Util.YESTERDAY) {
			fromDate.add(Calendar.DAY_OF_MONTH, -1);
		}
		// Check current time is later
		if (fromDate.getTimeInMillis() > toDate.getTimeInMillis()) {
			day = Util.YESTERDAY;
			Util.setIntPref(prefs, "day", Util.YESTERDAY);
			// inform user
			Toast.makeText(context, R.string.date_changed_to_yesterday,
					Toast.LENGTH_LONG).show();
		}

		TextView txtDrinkTime = (TextView) findViewById(R.id.txtDrinkTime);
		// These labels come from Util, which reads the preferences itself.
		txtDrinkTime.setText(Util.getTimeLabel(context));

		TextView txtParams = (TextView) findViewById(R.id.txtParams);
		txtParams.setText(Util.getSexMassLabel(context));

		TextView txtDrinks = (TextView) findViewById(R.id.txtDrinks);
		txtDrinks.setText(Util.getDrinksLabel(context));

		if (sex == Util.WOMAN) {
			imgSex.setImageResource(R.drawable.wooman);
		}
	}

    @Override
    public void onResume() {
        super.onResume();
        Log.d(tag, "onResume");

		noADS = prefs.getInt("noADS", 0);
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mService != null) {
			unbindService(mServiceConn);
		}
	}

	@Override
	protected void onStart() {

		if (mGoogleApiClient != null) {
			mGoogleApiClient.connect();
		}

		super.onStart();
	}

	@Override
	protected void onStop() {

		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}

		super.onStop();
	}

	@Override
	public void onConnected(Bundle bundle) {

		mLocationRequest = LocationRequest.create();
		mLocationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);
		mLocationRequest.setInterval(60 * 60 * 1000);
		mLocationRequest.setFastestInterval(30 * 60 * 1000);

		if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) !=
				PackageManager.PERMISSION_GRANTED) {
			// TODO: Consider calling
			//    ActivityCompat#requestPermissions
			// here to request the missing permissions, and then overriding
			//   public void onRequestPermissionsResult(int requestCode, String[] permissions,
			//                                          int[] grantResults)
			// to handle the case where the user grants the permission. See the documentation
			// for ActivityCompat#requestPermissions for more details.
		}
		else {
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		Log.i(tag, location.toString());
		mLastLocation = location;

		startIntentService(false);
	}

	protected void startIntentService(Boolean localeUS) {

		Intent intent = new Intent(this, FetchAddressIntentService.class);

		intent.putExtra("com.google.android.gms.location.sample.locationaddress.LOCATION_DATA_US", localeUS);
		intent.putExtra("com.google.android.gms.location.sample.locationaddress.RECEIVER", mResultReceiver);
		intent.putExtra("com.google.android.gms.location.sample.locationaddress.LOCATION_DATA_EXTRA", mLastLocation);

		startService(intent);
	}

	@Override
	public void onConnectionSuspended(int i) {
		Log.i(tag, "GoogleApiClient connection has been suspend");
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.i(tag, "GoogleApiClient connection has failed");
	}

	/**
	 * Works from the drinks, weight and elapsed hours to a value C. Example: a man (r 0.68) of 80
	 * kg with 500 at 5 one hour ago gives A = 500*5/100*0.79384 = 19.85 and A/M/r = 0.365.
	 * Subtracting 0.13*1 gives 0.235, and times 0.68 that is 0.16, displayed as 0.16 and as 0.35
	 * after the 2.2 factor.
	 */
	public void getBlowResult(View v) {

		Float r;

		// Any sex value other than Util.MAN uses 0.55.
		if (sex == Util.MAN) {
			r = 0.68f;
		} else {
			r = 0.55f;
		}

		Integer M = weight;

		Calendar fromDate = Calendar.getInstance();
		Calendar toDate = Calendar.getInstance();

		// The day is shifted first and hour and minute set after, so the start is yesterday at
		// hours:minutes.
		if (day == Util.YESTERDAY) {
			fromDate.add(Calendar.DAY_OF_MONTH, -1);
		}

		fromDate.set(Calendar.HOUR_OF_DAY, hours);
		fromDate.set(Calendar.MINUTE, minutes);
		fromDate.set(Calendar.SECOND, 0);

		// This is negative when the start lies in the future, which makes T negative and raises C.
		Long diff = toDate.getTimeInMillis() - fromDate.getTimeInMillis();

		// hours since drinking
		Float T = diff / 3600000.0f;

		Log.d(tag, "fromDate " + fromDate.getTime());
		Log.d(tag, "toDate " + toDate.getTime());
		Log.d(tag, "diff " + T.toString());

		Float A = 0.0f;

		// Each int product is formed before the float division by 100.
		A += ml1 * dr1 / 100f;
		A += ml2 * dr2 / 100f;
		A += ml3 * dr3 / 100f;
		A += ml4 * dr4 / 100f;

		A = A * 0.79384f;

		Float C =
				round(0.68f * ((A / M / r) - 0.13f * T), 2);

		// A negative value means the alcohol is already gone, and no drinks at all also forces 0.
		if (C < 0 || A == 0.0f) {
			C = 0.0f;
		}

		TextView txtProm = (TextView) findViewById(R.id.txtProm);
		TextView txtMgL = (TextView) findViewById(R.id.txtMgL);
		TextView txtStepen = (TextView) findViewById(R.id.txtStepen);
		TextView txtRul = (TextView) findViewById(R.id.txtRul);
		TextView txtMessage = (TextView) findViewById(R.id.txtMessage);
		Button btnNotice = (Button) findViewById(R.id.btnNotice);
		Button btnPenalty = (Button) findViewById(R.id.btnPenalty);

		// Display results
		txtProm.setText(String.format("%.2f", round(C * 2.2f, 2))); // промили
		txtMgL.setText(String.format("%.2f", C)); // мг/л

		Log.d(tag, "getBACbyCountryCode: " +
				String.valueOf(Util.getBACbyCountryCode(mCountryCode, context)));

		// A null limit leaves maxConc at 0, so any nonzero C counts as over it. Otherwise maxConc
		// = maxBac/2.2; for example, 0.5 becomes 0.23.
		Float maxBac = Util.getBACbyCountryCode(mCountryCode, context);
		Float maxConc = 0.0f;

		if (maxBac != null) {
			maxConc = round(maxBac / 2.2f, 2);
		}

		Log.d(tag, "maxConc: " + maxConc);

		Boolean noSound = prefs.getBoolean("nosound", false);

		// The previous player is released before a new one is made, so repeated presses do not
		// keep old players alive.
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}

		// Bands are tested in order, each reached only when every earlier test fails. Progress
		// climbs 0, 8, 16, 24, 33, 41, 50, and the sound rises from zero to high. A value within
		// the limit shows st_alco2 even when maxConc is above 0.6.
		if (C.floatValue() == 0.0) {
			txtStepen.setText(R.string.st_alco1);
			prgAlcoValue.setProgress(0);
			if (!noSound) mPlayer = MediaPlayer.create(this, R.raw.beep_zero);
		}
		else if (C <= maxConc) {
			txtStepen.setText(R.string.st_alco2);
			animateProgressBar(8);
			if (!noSound) mPlayer = MediaPlayer.create(this, R.raw.beep_zero);
		}
		else if (C.floatValue() <= 0.6) {
			txtStepen.setText(R.string.st_alco3);
			animateProgressBar(16);
			if (!noSound) mPlayer = MediaPlayer.create(this, R.raw.beep_low);
		}
		else if (C.floatValue() <= 1.2) {
			txtStepen.setText(R.string.st_alco4);
			animateProgressBar(24);
			if (!noSound) mPlayer = MediaPlayer.create(this, R.raw.beep_low);
		}
		else if (C.floatValue() <= 2.5) {
			txtStepen.setText(R.string.st_alco5);
			animateProgressBar(33);
			if (!noSound) mPlayer = MediaPlayer.create(this, R.raw.beep_medium);
		}
		else if (C <= 6) {
			txtStepen.setText(R.string.st_alco6);
			animateProgressBar(41);
			if (!noSound) mPlayer = MediaPlayer.create(this, R.raw.beep_high);
		}
		else if (C > 6) {
			txtStepen.setText(R.string.st_alco7);
			animateProgressBar(50);
			if (!noSound) mPlayer = MediaPlayer.create(this, R.raw.beep_high);
		}

        /*
          (A/M/r - maxConc/Ka)/m - T

          A - количество алкоголя в организме через кровь (грамм)
          M - отношение к массе тела (кг)
          r - число распределения (0.68 - для мужчин, 0.55 - для женщин)
          maxConc - допустимая концентрация в стране (мг/л)
          Ka - константа скорости абсорбции алкоголя (0,8 ч˗¹)
          m - коэффициент перехода в кровь (0.13)
          T - количество времени между началом употребления алкоголя и текущим временем (в часах)
        */

		Double dRul = round(
				(((A / M / r) -
						maxConc / 0.8
				)
						/ 0.13)
						- T, 1);


		Log.d(tag, "Za rul: " + dRul);

		// dRul is the hours left until the limit. With maxConc 0 and the example above, 0.365/0.13
		// - 1 = 1.8, so rulMin is 108, rulM is 48 and rulH is 1, shown as "1 h 48 m". The double
		// round overload applies because maxConc / 0.8 is a double.
		Integer rulH = 0;
		Integer rulM = 0;

		// Both conditions are needed, so a result within the limit shows 0 h 0 m and resets rulMin
		// even when dRul is positive.
		if (dRul > 0 && C > maxConc) {
			rulMin = (int) Math.round(dRul * 60);

			rulM = Math.round(rulMin % 60);
			rulH = Math.round((rulMin - rulM) / 60);
		}
		else {
			rulMin = 0;
		}

		txtRul.setText(rulH.toString() + " " + getString(R.string.h)
				+ " " + rulM.toString() + " " + getString(R.string.m));

		// Shows the date and time when the estimate reaches the limit, rulMin minutes from now.
		// The notice button is enabled only on this branch.
		if (C > maxConc) {

			Calendar cal = Calendar.getInstance();
			cal.add(Calendar.MINUTE, rulMin);

			SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM");
			String date = dateFormat.format(cal.getTime());

			// The time uses Locale.US for fixed digits, while the date uses the default locale for
			// the month name.
			SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.US);
			String time = timeFormat.format(cal.getTime());

			txtMessage.setText(getString(R.string.result_message, date, time));
			txtMessage.setVisibility(View.VISIBLE);
			btnNotice.setEnabled(true);
		}
		else {
			txtMessage.setVisibility(View.GONE);
		}

		lytResult.setVisibility(View.VISIBLE);

		if (!noSound && mPlayer != null) {
			mPlayer.start();
		}

		// The penalty button appears only when Util has a penalty resource for the country.
		Integer penResId =
				Util.getPenaltyResIdbyCountryCode(mCountryCode, context);

		if (penResId != null && penResId > 0) {
			btnPenalty.setVisibility(View.VISIBLE);
		}
		else {
			btnPenalty.setVisibility(View.GONE);
		}

		// Posted so the scroll runs after layout has measured the newly visible result.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(View.FOCUS_DOWN);
			}
		});
	}

	public void showPenalty(View v) {

		BACPenaltyDialog alert = new BACPenaltyDialog();
		alert.showDialog(this);
	}

	/**
	 * Always animates from 0, so each result restarts the bar.
	 */
	public void animateProgressBar(int to) {

		ProgressBarAnimation anim = new ProgressBarAnimation(prgAlcoValue, 0, to);
		anim.setDuration(1000);
		prgAlcoValue.startAnimation(anim);
	}

	/** Called when the user touches the button */
	public void startActivityParams(View v) {
		Intent i = new Intent(this, ActivityParams.class);
		startActivity(i);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		Log.d(tag, "onCreateOptionsMenu");
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);

		// The check state is restored from the "nosound" preference each time the menu is built.
		boolean isChecked = prefs.getBoolean("nosound", false);
		MenuItem item = menu.findItem(R.id.action_nosound);
		item.setChecked(isChecked);

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		Log.d(tag, "noADS: " + noADS);

		// Also runs after invalidateOptionsMenu, so the purchase item vanishes as soon as noADS
		// becomes 1.
		if (noADS == 1) {
			menu.findItem(R.id.action_noads).setVisible(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = true;

		switch (item.getItemId()) {

			case R.id.action_noads:
				try {
					// A null mService, or a bundle without BUY_INTENT, raises a
					// NullPointerException. It is caught below and reported with the failure
					// toast.
					Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(),
							SKU_NOADS, "inapp" , "");
					PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
					startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(),
							Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
				}
				catch (NullPointerException|
						RemoteException |
						IntentSender.SendIntentException e) {

					Toast.makeText(this, R.string.action_noads_fail, Toast.LENGTH_LONG).show();
					e.printStackTrace();

				}
				break;

			case R.id.action_penlties:
				BACPenaltyDialog alert = new BACPenaltyDialog();
				alert.showDialog(this);
				break;

			case R.id.action_nosound:
				// The checkable item does not toggle itself, so its state is flipped here and
				// saved for getBlowResult.
				item.setChecked(item.isChecked() ? false : true);
				Util.setBooleanPref(prefs, "nosound", item.isChecked());
				break;

			case R.id.action_about_ctx:
			Intent intentAbout =
					new Intent(this, ActivityAbout.class);
			startActivity(intentAbout);
			break;

			case R.id.action_exit:
					finish();
					// System.exit ends the process after finish.
					System.exit(0);
					break;

			default:
				res = super.onOptionsItemSelected(item);
		}

		return res;
	}

	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);
	}

	/**
	 * Asks for confirmation, then schedules a wake-up alarm for when the limit is reached.
	 */
	public void setNotify(View v) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.app_name);
		builder.setMessage(R.string.add_alarm);

		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				Log.d(tag, "setAlarm");

				Context context = getApplicationContext();

				// Request code 0 and no extras give the same PendingIntent each time, so
				// AlarmManager.set replaces any earlier alarm and only the latest time is kept.
				PendingIntent mAlarmSender =
					PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), 0);

				Calendar c = Calendar.getInstance();

				// For example, rulMin 108 sets the alarm 1 h 48 min from now.
				c.add(Calendar.MINUTE, rulMin);

				long firstTime = c.getTimeInMillis();

				AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

				am.set(AlarmManager.RTC_WAKEUP, firstTime, mAlarmSender);

				Toast.makeText(context, context.getString(R.string.alarm_added), Toast.LENGTH_LONG).show();
				dialog.dismiss();

			}

		});
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Used for dRul: round(1.806, 1) computes Math.round(18.06) = 18, which gives 1.8.
	 */
	private static double round(double value, int precision) {
		int scale = (int) Math.pow(10, precision);
		return (double) Math.round(value * scale) / scale;
	}

	/**
	 * Goes through the float's decimal string, so half-up applies to the printed digits: 0.125f
	 * becomes 0.13.
	 */
	public static float round(float d, int decimalPlace) {

		BigDecimal bd = new BigDecimal(Float.toString(d));
		bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);

		return bd.floatValue();
	}

	/**
	 * Receives the address lookup from FetchAddressIntentService on the Handler given in onCreate.
	 */
	@SuppressLint("ParcelCreator")
	class AddressResultReceiver extends ResultReceiver {

		public AddressResultReceiver(Handler handler) {
			super(handler);
		}

		/**
		 * Result code 0 is handled as carrying an Address. Any other code switches the icon to
		 * location-off.
		 */
		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {

			// Show the resolved location, or mark it as unavailable.
			if (resultCode == 0) {

				mAddress = resultData.getParcelable("com.google.android.gms.location.sample.locationaddress.RESULT_OBJECT_KEY");
				if (mAddress != null) {

					mCountryCode = mAddress.getCountryCode();
					Log.d(tag, "Locale: " + mAddress.getLocale());

					// A US state is stored only from a reply in the US locale. A reply in another
					// locale triggers a second lookup with localeUS true. The state name is stored
					// as a code, so "New York" becomes "new_york".
					if ("US".equals(mCountryCode)) {

						txtLocation.setText(mAddress.getCountryName());
						if (!mAddress.getLocale().equals(Locale.US)) {
							startIntentService(true);
						}

						if (mAddress.getLocale().equals(Locale.US) &&
								mAddress.getAdminArea() != null &&
								!mAddress.getAdminArea().equals("")) {

							txtLocation.setText(
									mAddress.getCountryName() + ", " +
											mAddress.getAdminArea());
							mUSStateCode = mAddress.getAdminArea().replace(" ", "_").toLowerCase();
							Util.setStringPref(prefs, "us_state", mUSStateCode);

						}
					}
					else {

						txtLocation.setText(mAddress.getCountryName());
						// Non-US countries clear the stored state.
						Util.setStringPref(prefs, "us_state", "");
					}

					Util.setStringPref(prefs, "country_code", mCountryCode);
					imgLocation.setImageResource(R.drawable.location_on);
				}
			}
			else {
				imgLocation.setImageResource(R.drawable.location_off);
			}
		}
	}

	/**
	 * doInBackground runs the billing query off the main thread. onPostExecute then runs on the
	 * main thread and loads the banner only if no ad-removal purchase was found.
	 */
	private class LoadSkuAsync extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {

				// API version 3 with a null continuation token reads only the first page of owned
				// items.
				Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);

				int response = ownedItems.getInt("RESPONSE_CODE");

				Log.d(tag, "RESPONSE_CODE:" + response);

				if (response == 0) {
					Log.d(tag, "ownedItems:" + ownedItems.toString());

					ArrayList<String> ownedSkus =
							ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
					ArrayList<String>  purchaseDataList =
							ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
					ArrayList<String>  signatureList =
							ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
					ownedItems.getString("INAPP_CONTINUATION_TOKEN");

					if (purchaseDataList != null && signatureList != null && ownedSkus != null) {

						// The three lists are read at the same index, so their entries must line
						// up.
						for (int i = 0; i < purchaseDataList.size(); ++i) {

							String purchaseData = purchaseDataList.get(i);
							String signature = signatureList.get(i);
							String sku = ownedSkus.get(i);

							if (sku.equals(SKU_NOADS)) {
								Log.d(tag, "noADS = 1");
								noADS = 1;
								SharedPreferences.Editor editor = prefs.edit();
								editor.putInt("noADS",1);
								editor.apply();
								invalidateOptionsMenu();
								invalidateOptionsMenu();
							}
						}
					}
				}
			}
			catch (RemoteException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			Log.d(tag, "LoadSkuAsync.onPostExecute");

			if (noADS == 0) {
				Log.d(tag, "noADS == 0");

				// The banner stays hidden until an ad actually loads.
				mAdView.setAdListener(new AdListener() {

					@Override
					public void onAdLoaded() {
						mAdView.setVisibility(View.VISIBLE);
					}
				});

				AdRequest adRequest = new AdRequest.Builder().build();
				mAdView.loadAd(adRequest);
			}
		}
	}

}
