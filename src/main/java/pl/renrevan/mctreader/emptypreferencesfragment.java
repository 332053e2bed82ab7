package pl.renrevan.mctreader;

import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * The blank preference pane shown under the widget slot list.
 */
public class emptypreferencesfragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.emptypreferences);
    }
}
