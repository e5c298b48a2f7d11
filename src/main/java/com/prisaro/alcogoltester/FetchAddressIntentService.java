package com.prisaro.alcogoltester;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Looks up the address of a location with the Geocoder, in US English when asked, else in the
 * default locale, and sends it to the receiver: result 0 with the Address, else 1.
 */
public class FetchAddressIntentService extends IntentService {

	private static String tag = FetchAddressIntentService.class.getSimpleName();

	/**
	 * Prefix of every extra and result key; sender and receiver must build the same key strings.
	 */
	static final String PACKAGE = "com.google.android.gms.location.sample.locationaddress";

	public FetchAddressIntentService() {
		super(tag);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A missing extra means the default locale.
		Boolean localeUS = intent.getBooleanExtra(PACKAGE + ".LOCATION_DATA_US", false);
		ResultReceiver receiver = intent.getParcelableExtra(PACKAGE + ".RECEIVER");
		Location location = intent.getParcelableExtra(PACKAGE + ".LOCATION_DATA_EXTRA");

		Geocoder geocoder = new Geocoder(this, localeUS ? Locale.US : Locale.getDefault());
		List<Address> addresses = null;
		try {
			// Asks for one address at most, and only the first is sent. An IOException leaves
			// addresses null, which is reported like no match.
			addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
		}
		catch (IOException e) {
			Log.e(tag, "Geocoder failed", e);
		}

		if (addresses == null || addresses.isEmpty()) {
			// Code 1 carries no bundle, so the receiver must not read the result key.
			receiver.send(1, null);
		}
		else {
			Bundle bundle = new Bundle();
			bundle.putParcelable(PACKAGE + ".RESULT_OBJECT_KEY", addresses.get(0));
			receiver.send(0, bundle);
		}
	}
}
