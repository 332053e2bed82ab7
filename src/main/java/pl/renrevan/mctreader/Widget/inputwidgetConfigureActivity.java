/*
 * Configuration screen shown when an input widget is placed: it lists the inputs whose status
 * reads "OF", lets the user pick one along with an icon, a background colour, a title and a mono
 * flag, and stores each choice in a private SharedPreferences file under a key built from a fixed
 * prefix and the widget id. onCreate applies the theme from the skintype setting, builds the
 * parallel inlist (input numbers) and spinnerinputlist (labels) arrays, and wires three spinners
 * whose touches hide the soft keyboard. Selecting an input sets choose_in and copies that input's
 * comment into the title field. Pressing add saves all five values, asks inputwidget to redraw,
 * broadcasts the input's new state and returns RESULT_OK with the widget id. The save, load and
 * delete helpers are static and package-visible, so they can be called without an instance of this
 * activity.
 */
package pl.renrevan.mctreader.Widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import pl.renrevan.mctreader.BroadcastSender;
import pl.renrevan.mctreader.EPSOcomm;
import pl.renrevan.mctreader.EPSOcontainer;
import pl.renrevan.mctreader.R;
import pl.renrevan.mctreader.Utils.Utils;
import pl.renrevan.mctreader.iowidgetchange;
import pl.renrevan.mctreader.settings;

/**
 * The configuration screen for the {@link inputwidget inputwidget} AppWidget.
 */
public class inputwidgetConfigureActivity extends Activity {

	/**
	 * Labels for the icon spinner; MyAdapter draws total_images[position] for each row, so this
	 * array must not be longer than total_images (16 entries each), and the selected row becomes
	 * choose_icon.
	 */
	String[] spinnerValues = { "Blur", "NFS", "GTA IV", "Racing", "5", "6",
			"7", "8", "9", "10", "11", "12", "13", "14", "15", "16" };
	/**
	 * Labels for the colour spinner, read the same way by MyAdapterColor against total_colors;
	 * both hold 9 entries, and the adapter sets only the image on each row.
	 */
	String[] spinnerValuesColors = { "Blur", "NFS", "GTA IV", "Racing", "Blur",
			"NFS", "GTA IV", "Racing", "" };
	int[] total_images = { R.drawable.w1b, R.drawable.w2b, R.drawable.w3b,
			R.drawable.w4b, R.drawable.w5b, R.drawable.w6b, R.drawable.w7b,
			R.drawable.w8b, R.drawable.w9b, R.drawable.w10b, R.drawable.w11b,
			R.drawable.w12b, R.drawable.w13b, R.drawable.w14b,
			R.drawable.w15b, R.drawable.w16b

	};
	/**
	 * Selected icon row as a decimal string; it stays "0" until the add button reads the spinner,
	 * so an onPause before that stores "0".
	 */
	String choose_icon = "0";

	int[] total_colors = { R.drawable.viso_transparent, R.drawable.viso_white,
			R.drawable.viso_orange, R.drawable.viso_pink, R.drawable.viso_red,
			R.drawable.viso_green, R.drawable.viso_turquoise,
			R.drawable.viso_blue, R.drawable.viso_darkblue };

	/**
	 * Selected colour row, kept as a string in the same way as choose_icon.
	 */
	String choose_color = "0";

	/**
	 * Display labels for the input spinner, parallel to inlist: row n shows spinnerinputlist[n]
	 * and stands for input inlist[n]. The single " " entry is a placeholder that the first found
	 * input replaces.
	 */
	String[] spinnerinputlist = { " " };
	String[] inlist = { " " };
	/**
	 * Number of the chosen input as a string; "1" until the spinner reports a selection, then a
	 * copy of an inlist entry, which is " " when the scan found no input.
	 */
	String choose_in = "1";

	/**
	 * One private file for every widget instance; each key is a prefix followed by the widget id,
	 * e.g. id 7 gives "appwidget_7" for the title and "appwidget_inputnumber7" for the input.
	 * Since ids are digits, the bare "appwidget_" key never equals one of the longer ones.
	 */
	private static final String PREFS_NAME = "pl.renrevan.mctreader.Widget.inputwidget";
	private static final String PREF_PREFIX_KEY = "appwidget_";
	private static final String PREF_PREFIX_KEY_INPUTNUMBER = "appwidget_inputnumber";
	private static final String PREF_PREFIX_KEY_INPUTICO = "appwidget_inputico";
	private static final String PREF_PREFIX_KEY_INPUTCOL = "appwidget_inputcol";
	private static final String PREF_PREFIX_KEY_INPUTMONO = "appwidget_inputmono";
	/**
	 * Stays INVALID_APPWIDGET_ID unless the launching intent carries EXTRA_APPWIDGET_ID, in which
	 * case onCreate finishes early.
	 */
	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	EditText mAppWidgetText;
	CheckBox mAppWidgetMono;

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		// Saves all five values under mAppWidgetId, then redraws the widget, marks the input in
		// use and closes with RESULT_OK. commit returns only once the values are stored, so a read
		// of these keys during updateWidget sees the new values.
		public void onClick(View v) {
			final Context context = inputwidgetConfigureActivity.this;
			if (Utils.isEmptyString(choose_in)) return; // no free input: nothing to place
			// The choices are the spinners' selected rows.
			choose_icon = String.valueOf(((Spinner) findViewById(R.id.spinner_show)).getSelectedItemPosition());
			choose_color = String.valueOf(((Spinner) findViewById(R.id.spinner_color)).getSelectedItemPosition());

			// When the button is clicked, store the string locally

			String text = mAppWidgetText.getText().toString();
			// An empty entry is stored as "" rather than left unsaved, so loadTitlePref then
			// returns "" instead of the default appwidget_text string.
			if (Utils.isEmptyString(text))
				text = "";
			saveTitlePref(context, mAppWidgetId, text);
			saveInputNumberPref(context, mAppWidgetId, choose_in);
			saveInputIcoPref(context, mAppWidgetId, choose_icon);
			saveInputColPref(context, mAppWidgetId,
					choose_color);
			// The checkbox state is stored as the string "true" or "false", like every other value
			// in this file.
			boolean mono_bol = mAppWidgetMono.isChecked();
			String mono = "false";
			if (mono_bol == true)
				mono = "true";
			saveInputMonoPref(context, mAppWidgetId, mono);
			// It is the responsibility of the configuration activity to update
			// the app widget
			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(context);
			updateWidget(context, appWidgetManager,
					mAppWidgetId);

			// Both the impuse call and the broadcast use choose_in as just saved; the broadcast
			// reports that input with status "NO".
			iowidgetchange.impuse(choose_in, true);
			sendbroadcast(true, choose_in);
			// Make sure we pass back the original appWidgetId
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					mAppWidgetId);
			setResult(RESULT_OK, resultValue);
			finish();
		}
	};

	public inputwidgetConfigureActivity() {
		super();
	}

	/**
	 * onCreate reads its layout through this method and the click handler redraws through
	 * updateWidget; both are package-visible and not final, so a subclass in the same package can
	 * replace either.
	 */
	int configureLayout() {
		return R.layout.inputwidget_configure;
	}

	void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		inputwidget.updateAppWidget(context, appWidgetManager, appWidgetId);
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Set the result to CANCELED. This will cause the widget host to cancel
		// out of the widget placement if they press the back button.
		setResult(RESULT_CANCELED);

		// A missing skintype falls back to "Light"; a value matching none of the four names leaves
		// the activity's default theme. setTheme runs before setContentView so the inflated views
		// pick up the chosen style.
		String skintype = settings.getPref("skintype",
				getApplicationContext());
		if (settings.isEmptyString(skintype))
			skintype = "Light";
		if (skintype.equals("Dark"))
			setTheme(R.style.RACSDialog_dark);
		if (skintype.equals("Light"))
			setTheme(R.style.RACSDialog);
		if (skintype.equals("Blue"))
			setTheme(R.style.RACSDialog_blue);
		if (skintype.equals("Green"))
			setTheme(R.style.RACSDialog_green);

		setContentView(configureLayout());
		mAppWidgetText = (EditText) findViewById(R.id.appwidget_text);
		mAppWidgetMono = (CheckBox) findViewById(R.id.switchbimono);
		findViewById(R.id.add_button).setOnClickListener(mOnClickListener);

		// Collect the inputs with status "OF" and their labels for the input spinner
		int i = 0;
		boolean do_array_change = true;
		boolean do_inputlist_change = true;
		// Checks inputs 1 to 32: i is incremented before use, so 0 is never checked. Example: if
		// only inputs 3 and 9 read "OF", inlist ends as {"3","9"} with two matching labels.
		while (i < 32) {
			i++;
			if (EPSOcontainer.GetInputStatus(i).equals("OF"))
			{
				// The first match overwrites the " " placeholder instead of appending, and the
				// flag ensures that happens once; later matches are joined onto the end.
				if (inlist.length == 1 && do_array_change == true) {
					inlist[0] = String.valueOf(i);
					do_array_change = false;
				} else {
					String[] inlistarray = { String.valueOf(i) };
					inlist = EPSOcomm.joinStringarray(inlist, inlistarray);
				}
				// When the input's comment is not a single space the label comes from
				// GetInputDescription; otherwise it is the "input" string resource followed by the
				// number, e.g. that text plus "9" for input 9.
				if (!" ".equals(EPSOcontainer.GetInputComment(i)))
				{
					String[] inlistarray = { EPSOcontainer.GetInputDescription(i) };
					// Same placeholder rule as inlist, tracked by its own flag so that both arrays
					// gain exactly one entry per match and stay aligned.
					if (spinnerinputlist.length != 1
							|| do_inputlist_change != true) {
						spinnerinputlist = EPSOcomm.joinStringarray(
								spinnerinputlist, inlistarray);
					} else {
						spinnerinputlist = inlistarray;
						do_inputlist_change = false;
					}
				}
				else
				{
					String[] inlistarray = { getString(R.string.input) + String.valueOf(i) };
					if (spinnerinputlist.length != 1
							|| do_inputlist_change != true) {
						spinnerinputlist = EPSOcomm.joinStringarray(
								spinnerinputlist, inlistarray);
					} else {
						spinnerinputlist = inlistarray;
						do_inputlist_change = false;
					}
				}
				
			}
		}

		Spinner mySpinner = (Spinner) findViewById(R.id.spinner_show);

		// Each spinner touch first hides the soft keyboard that the title field may have opened.
		mySpinner.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) inputwidgetConfigureActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Returning false lets the spinner
				// still handle the touch and open.
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});

		Spinner mySpinner_colors = (Spinner) findViewById(R.id.spinner_color);
		// Both image adapters inflate spinner_image_style themselves in getView and
		// getDropDownView, so the layout id passed here is not used for drawing.
		mySpinner.setAdapter(new MyAdapter(this, R.layout.spinner_image_style,
				spinnerValues));
		mySpinner_colors.setAdapter(new MyAdapterColor(this,
				R.layout.spinner_image_style, spinnerValuesColors));

		mySpinner_colors.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) inputwidgetConfigureActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});

		// Rows are the labels built above, in scan order; with no "OF" input the spinner shows one
		// blank row.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.spinner_style, spinnerinputlist);
		Spinner spinnerinput = (Spinner) findViewById(R.id.spinnerinputlist);
		spinnerinput.setAdapter(adapter);
		spinnerinput.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) inputwidgetConfigureActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});
		spinnerinput.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int i, long l) {
				// For ArrayAdapter the row id equals its position, so l indexes inlist directly:
				// with inputs 3 and 9 found, the second row sets choose_in to "9" and refreshes
				// the title from input 9's comment.
				int item = (int) l;
				choose_in = String.valueOf(inlist[item]);
				commentupdate();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// Falls back to the first entry, which is " " when the scan found nothing; the
				// title field is not refreshed here.
				choose_in = String.valueOf(inlist[0]);
			}

		});

		// Find the widget id from the intent.
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Without extras the id stays invalid and the check below ends the activity.
		if (extras != null) {
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		// If this activity was started with an intent without an app widget ID,
		// finish with an error.
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
			return;
		}
		// Fills the title field from choose_in; on first run that is still "1", so input 1's
		// comment shows until the spinner reports its first selection.
		commentupdate();

	}

	/**
	 * Posts to the UI thread because it sets mAppWidgetText; both callers already run there, where
	 * runOnUiThread executes the block at once.
	 */
	private void commentupdate() {
		runOnUiThread(new Runnable() {
			public void run() {
				// choose_in must hold a number here, or parseInt throws; " " is the empty list's row.
				if (Utils.isEmptyString(choose_in)) return;
				int item = Integer.parseInt(choose_in);
				mAppWidgetText.setText(EPSOcontainer.GetInputComment(item));
			}
		});
	}

	/**
	 * Colour spinner adapter: collapsed and dropdown rows both come from getCustomView, which
	 * draws total_colors[position] into left_pic.
	 */
	public class MyAdapterColor extends ArrayAdapter<String> {

		public MyAdapterColor(Context context, int viewResourceId,
				String[] objects) {
			super(context, viewResourceId, objects);
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		/**
		 * Inflates a new row on every call and ignores convertView; position must stay below the 9
		 * entries of total_colors.
		 */
		public View getCustomView(int position, View convertView,
				ViewGroup parent) {

			LayoutInflater inflater = getLayoutInflater();
			View row = inflater.inflate(R.layout.spinner_image_style, parent,
					false);
			ImageView imageView = (ImageView) row.findViewById(R.id.left_pic);

			imageView.setImageResource(total_colors[position]);
			if (Utils.debug)
				Log.w("################### Input widget configure color ",
						String.valueOf(position));

			return row;
		}
	}

	/**
	 * Works like MyAdapterColor but draws total_images for the icon spinner, so position must stay
	 * below its 16 entries.
	 */
	public class MyAdapter extends ArrayAdapter<String> {

		public MyAdapter(Context context, int viewResourceId, String[] objects) {
			super(context, viewResourceId, objects);
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getCustomView(position, convertView, parent);
		}

		public View getCustomView(int position, View convertView,
				ViewGroup parent) {

			LayoutInflater inflater = getLayoutInflater();
			View row = inflater.inflate(R.layout.spinner_image_style, parent,
					false);
			ImageView imageView = (ImageView) row.findViewById(R.id.left_pic);

			imageView.setImageResource(total_images[position]);
			if (Utils.debug)
				Log.w("################### Input widget configure icon ",
						String.valueOf(position));

			return row;
		}
	}

	@Override
	public void onPause() {
		// Re-saves the input number, icon and colour each time the screen pauses, including just
		// after the add button calls finish; the title and mono values are written only by the
		// button. Icon and colour are whatever the button last read, or the initial "0".
		saveInputNumberPref(inputwidgetConfigureActivity.this, mAppWidgetId,
				choose_in);

		saveInputIcoPref(inputwidgetConfigureActivity.this, mAppWidgetId,
				choose_icon);

		saveInputColPref(inputwidgetConfigureActivity.this, mAppWidgetId,
				choose_color);
		super.onPause();
	}

	// Write the prefix to the SharedPreferences object for this widget
	static void saveTitlePref(Context context, int appWidgetId, String text) {
		// Mode 0 is MODE_PRIVATE; commit writes synchronously and its boolean result is ignored.
		// The other save helpers follow the same pattern with their own key prefixes.
		SharedPreferences.Editor prefs = context.getSharedPreferences(
				PREFS_NAME, 0).edit();
		prefs.putString(PREF_PREFIX_KEY + appWidgetId, text);
		prefs.commit();
	}

	/**
	 * Sends a "getstat" broadcast whose payload is the input number plus one, left-padded with
	 * zeros to three digits, then ";" and "OF" when onoff is false or "NO" when true. Example: nr
	 * "5" becomes "006;NO" and "12" becomes "013;NO". nr must parse as an int.
	 */
	private void sendbroadcast(boolean onoff, String nr) {
		if (!onoff) {
			nr = Integer.toString(Integer.parseInt(nr) + 1);
			// Two checks add at most two zeros, so numbers of 100 or more after the increment are
			// sent unpadded.
			if (nr.length() < 3)
				nr = "0" + nr;
			if (nr.length() < 3)
				nr = "0" + nr;
			String toSend = nr + ";" + "OF";
			new BroadcastSender().SendBroadcast("getstat", toSend);
			if (Utils.debug)
				Log.w("################### inputwidget delete send broadcast",
						toSend);
		}
		if (onoff) {
			nr = Integer.toString(Integer.parseInt(nr) + 1);
			if (nr.length() < 3)
				nr = "0" + nr;
			if (nr.length() < 3)
				nr = "0" + nr;
			String toSend = nr + ";" + "NO";
			new BroadcastSender().SendBroadcast("getstat", toSend);
			if (Utils.debug)
				Log.w("################### inputwidget add send broadcast",
						toSend);
		}

	}

	static void saveInputNumberPref(Context context, int appWidgetId,
			String text) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(
				PREFS_NAME, 0).edit();
		prefs.putString(PREF_PREFIX_KEY_INPUTNUMBER + appWidgetId, text);
		prefs.commit();
	}

	static void saveInputIcoPref(Context context, int appWidgetId, String text) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(
				PREFS_NAME, 0).edit();
		prefs.putString(PREF_PREFIX_KEY_INPUTICO + appWidgetId, text);
		prefs.commit();
	}

	static void saveInputColPref(Context context, int appWidgetId, String text) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(
				PREFS_NAME, 0).edit();
		prefs.putString(PREF_PREFIX_KEY_INPUTCOL + appWidgetId, text);
		prefs.commit();
	}

	static void saveInputMonoPref(Context context, int appWidgetId, String text) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(
				PREFS_NAME, 0).edit();
		prefs.putString(PREF_PREFIX_KEY_INPUTMONO + appWidgetId, text);
		prefs.commit();
	}

	// Read the prefix from the SharedPreferences object for this widget.
	// If there is no preference saved, get the default from a resource
	static String loadTitlePref(Context context, int appWidgetId) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
		String prefix = prefs.getString(PREF_PREFIX_KEY + appWidgetId, null);
		// Only an absent key yields the appwidget_text resource; a stored "" is returned as is.
		if (prefix != null) {
			return prefix;
		} else {
			return context.getString(R.string.appwidget_text);
		}
	}

	/**
	 * Each delete helper removes one key for the given widget id; removing a key that is not there
	 * leaves the file unchanged.
	 */
	static void deleteTitlePref(Context context, int appWidgetId) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(
				PREFS_NAME, 0).edit();
		prefs.remove(PREF_PREFIX_KEY + appWidgetId);
		prefs.commit();
	}

	static void deleteInputNumberPref(Context context, int appWidgetId) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(
				PREFS_NAME, 0).edit();
		prefs.remove(PREF_PREFIX_KEY_INPUTNUMBER + appWidgetId);
		prefs.commit();
	}

	static void deleteInputIcoPref(Context context, int appWidgetId) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(
				PREFS_NAME, 0).edit();
		prefs.remove(PREF_PREFIX_KEY_INPUTICO + appWidgetId);
		prefs.commit();
	}

	static void deleteInputMonoPref(Context context, int appWidgetId) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(
				PREFS_NAME, 0).edit();
		prefs.remove(PREF_PREFIX_KEY_INPUTMONO + appWidgetId);
		prefs.commit();
	}

}
