/*
 * Adds an input filter to the EditText. For each edit it builds the text as it would read
 * afterwards, then accepts or rejects the change as a whole.
 */
package pl.renrevan.mctreader.Utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

/**
 * Lets an EditText take only a dotted IPv4 address (or the start of one).
 */
public class UtilsIPPreferencesHelper {

    public UtilsIPPreferencesHelper(Context context, EditText editText) {
        editText.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // The text before the replaced range, then the new characters, then the text after
                // it.
                String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length());
                if (!result.matches("^\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3}(\\.(\\d{1,3})?)?)?)?)?)?$") && result.length() > 0) return "";
                for (String part : result.split("\\.")) {
                    if (part.length() > 0 && Integer.parseInt(part) > 255) return "";
                }
                return null;
            }
        }});
    }
}
