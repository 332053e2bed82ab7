/*
 * TextView that, when inflated from XML, loads a typeface from the app's assets using the name in
 * the customFont attribute; the one-argument constructor skips this. setCustomFont(Context,
 * String) can also be called directly. It returns false and keeps the current typeface if loading
 * fails.
 */
package pl.renrevan.mctreader;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

public class TextViewPlus extends TextView {

	private static final String TAG = "TextView";

	public TextViewPlus(final Context context) {
		super(context);
	}

	public TextViewPlus(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setCustomFont(context, attrs);
	}

	public TextViewPlus(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		setCustomFont(context, attrs);
	}

	private void setCustomFont(final Context context, final AttributeSet attrs) {
		final TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.TextViewPlus);
		final String customFont = a
				.getString(R.styleable.TextViewPlus_customFont);
		setCustomFont(context, customFont);
		// The TypedArray is recycled only after the font name has been read from it.
		a.recycle();
	}

	public boolean setCustomFont(final Context context, final String asset) {
		Typeface tf = null;
		try {
			// Any failure here, such as a missing asset, is logged and reported as false instead
			// of being thrown.
			tf = Typeface.createFromAsset(context.getAssets(), asset);
		} catch (final Exception e) {
			Log.e(TAG, "Unable to load typeface: " + e.getMessage());
			return false;
		}
		setTypeface(tf);
		return true;
	}
}
