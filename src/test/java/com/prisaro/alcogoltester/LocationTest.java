/*
 * Checks that a reported location ends up as country and state on the main screen and in
 * preferences. The test uses a German locale and runs the address look-up service by hand. A
 * shadow Geocoder answers for one point only, so a later report elsewhere finds no address. The
 * expected texts show two look-ups for one location: first the country in the default German
 * locale, then country and state in US English.
 */
package com.prisaro.alcogoltester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de-rDE", shadows = LocationTest.NewYorkGeocoder.class)
public class LocationTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    /** A geocoder that knows one place in New York and names it in its own language. */
    @Implements(Geocoder.class)
    public static class NewYorkGeocoder {
        /**
         * The locale the geocoder was created with; the address and the country name use it.
         */
        private Locale locale;

        @Implementation
        protected void __constructor__(Context context, Locale locale) {
            this.locale = locale;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Exact double comparison works because the test passes the same literals. Any other
            // point gives an empty list, which the service answers with result 1.
            if (latitude != 40.7 || longitude != -74.0) {
                return Collections.emptyList();
            }
            Address address = new Address(locale);
            address.setCountryCode("US");
            address.setCountryName(new Locale("", "US").getDisplayCountry(locale));
            address.setAdminArea("New York");
            return Collections.singletonList(address);
        }
    }

    /** Reports a location, and runs the address look-up that the activity starts for it. */
    private void lookUp(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Each report is stamped with the current elapsed realtime, so the report made after the
        // hour carries a later stamp.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService();
    }

    private void runStartedService() {
        FetchAddressIntentService service = Robolectric.setupService(FetchAddressIntentService.class);
        // onHandleIntent is called directly, on the test thread, with the next started service
        // intent. Idling then runs whatever the receiver posts to the main looper.
        service.onHandleIntent(shadowOf(app).getNextStartedService());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLocationSetsCountryAndState() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class).setup();
        ActivityMain activity = controller.get();
        // Consumes the first started service, so that the next call returns the address look-up.
        shadowOf(app).getNextStartedService(); // the billing bind
        TextView txtLocation = (TextView) activity.findViewById(R.id.txtLocation);
        ImageView imgLocation = (ImageView) activity.findViewById(R.id.imgLocation);

        lookUp(40.7, -74.0);
        assertEquals("Vereinigte Staaten", txtLocation.getText().toString());
        // The second look-up, started after the first result arrives, is the one whose result
        // comes back in US English.
        runStartedService();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("United States, New York", txtLocation.getText().toString());
        assertEquals("US", prefs.getString("country_code", ""));
        // The admin area New York is expected to be stored as new_york.
        assertEquals("new_york", prefs.getString("us_state", ""));
        assertEquals(R.drawable.location_on, shadowOf(imgLocation.getDrawable()).getCreatedFromResId());

        // Moves the looper clock an hour on before the next report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        lookUp(0, 0);
        assertEquals(R.drawable.location_off, shadowOf(imgLocation.getDrawable()).getCreatedFromResId());

        controller.stop();
        // Stopping the activity must leave no network location request registered.
        assertTrue(shadowOf(locations).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
    }
}
