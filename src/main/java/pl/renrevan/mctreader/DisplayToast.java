package pl.renrevan.mctreader;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a toast when posted to a Handler of the main looper.
 */
public class DisplayToast implements Runnable {
    private final Context mContext;
    private final String mText;

    public DisplayToast(Context context, String text) {
        mContext = context;
        mText = text;
    }

    @Override
    public void run() {
        Toast.makeText(mContext, mText, Toast.LENGTH_SHORT).show();
    }
}
