/*
 * Activity that switches to the dark theme and fills its whole content area with the general
 * preferences fragment.
 */
package pl.renrevan.mctreader;

import android.app.Activity;
import android.os.Bundle;

public class GeneralPreferences extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the theme before the fragment is attached, so the fragment's views are built with
        // the dark style.
        setTheme(R.style.AppTheme_Dark);

        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new generalpreferencesfragment())
                .commit();
 }




}
