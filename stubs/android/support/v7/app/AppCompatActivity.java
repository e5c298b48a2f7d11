/*
 * Stand-in for the support library's AppCompatActivity, which Maven Central does not serve: a
 * platform Activity whose support action bar hands on to the platform action bar.
 */
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {

    public ActionBar getSupportActionBar() {
        // Never null, unlike AppCompatActivity without an action bar.
        return new ActionBar(getActionBar());
    }
}
