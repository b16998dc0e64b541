// Stand-in for appcompat-v7's AppCompatActivity (no served appcompat version): the app's screens only
// use what support-v4's FragmentActivity already gives, so this adds nothing to it.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * Base activity of the app's screens: a plain FragmentActivity.
 */
public class AppCompatActivity extends FragmentActivity {
}
