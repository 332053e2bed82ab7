/*
 * Wraps an Android Context and passes every call to the base given to the constructor; its one
 * added method has an empty body.
 */
package pl.renrevan.mctreader;

import android.content.Context;
import android.content.ContextWrapper;

public class MyContextWrapper extends ContextWrapper {
    public MyContextWrapper(Context base) {
        super(base);
    }

    public void makeMyAppAwesome() {
    }

}
