/*
 * Shows toasts from any thread by posting them through a Handler tied to the looper of the thread
 * that built the object. The resource version looks up its string only when the runnable runs on
 * that thread.
 */
package pl.renrevan.mctreader;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class ToastHandler {
    private Context mContext;
    private Handler mHandler;

    public ToastHandler(Context _context) {
        mContext = _context;
        // new Handler() binds to the current thread's Looper, so the constructor must run on a
        // thread that has one, usually the UI thread, or it throws.
        mHandler = new Handler();
    }

    private void runRunnable(final Runnable _runnable) {
        Thread lThread = new Thread() {
            public void run() {
                // post only queues the runnable; the toast is shown later on the Handler's thread,
                // not on this helper thread.
                mHandler.post(_runnable);
            };
        };
        lThread.start();
        lThread.interrupt();
    }

    public void showToast(final int _resID, final int _duration) {
        runRunnable(new Runnable() {
            @Override
            public void run() {
                String lStringMessage = mContext.getResources().getString(_resID);
                Toast.makeText(
                        mContext, lStringMessage, _duration
                ).show();
            }
        });
    }

    public void showToast(final CharSequence _text, final int _duration) {
        runRunnable(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(
                        mContext, _text, _duration
                ).show();
            }
        });
    }
}
