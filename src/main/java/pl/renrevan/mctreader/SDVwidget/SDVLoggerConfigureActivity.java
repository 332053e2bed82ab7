/*
 * Sets up one logger widget instance. It lists the environmental sensors from the shared sensor
 * list in a spinner and prefills the text field with the chosen sensor's comment. When the add
 * button is pressed, it writes the title and a computed input number into a SharedPreferences file
 * keyed by widget id, refreshes the widget and returns RESULT_OK. onPause also writes the input
 * number, so the current choice is stored whenever the screen pauses, even if add was not pressed.
 * The static helpers read, write and delete these per-widget keys, and SDVLoggerWidget uses the
 * same file name and key prefixes.
 */
package pl.renrevan.mctreader.SDVwidget;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import pl.renrevan.mctreader.EPSOcomm;
import pl.renrevan.mctreader.EPSOcontainer;
import pl.renrevan.mctreader.NodesWireless.SDVWireless;
import pl.renrevan.mctreader.R;
import pl.renrevan.mctreader.Utils.Utils;
import pl.renrevan.mctreader.settings;

public class SDVLoggerConfigureActivity extends Activity {

	/**
	 * Must stay equal to PREFS_NAME in SDVLoggerWidget, because both classes read and write the
	 * same per-widget keys.
	 */
	private static final String PREFS_NAME = "pl.renrevan.mctreader.SDVlogconfwidget";
	/**
	 * The widget id is appended directly, so widget 7 stores its title under "appwidget_7".
	 */
	private static final String PREF_PREFIX_KEY = "appwidget_";

	/**
	 * Widget 7 stores its input number under "appwidget_lognumber7", which never equals a title
	 * key such as "appwidget_7".
	 */
	private static final String PREF_PREFIX_KEY_NUMBER = "appwidget_lognumber";

	EditText mAppWidgetText;

	String[] spinnerValues ={"Blur",
			"NFS",
			"GTA IV",
			"Racing",
			"5",
			"6",
			"7",
			"8",
			"9",
			"10",
			"11",
			"12",
			"13",
			"14",
			"15",
			"16",


	};


	/**
	 * Holds nine entries, one per drawable in total_colors. MyAdapterColor uses only the position
	 * of each entry, so the text is never drawn.
	 */
	String[] spinnerValuesColors ={"Blur",
			"NFS",
			"GTA IV",
			"Racing",
			"Blur",
			"NFS",
			"GTA IV",
			"Racing",
		""
			};

	int[] total_images = new int[]{
			R.drawable.w1b,
			R.drawable.w2b,
			R.drawable.w3b,
			R.drawable.w4b,
			R.drawable.w5b,
			R. drawable.w6b,
			R. drawable.w7b,
			R. drawable.w8b,
			R. drawable.w9b,
			R.drawable.w10b,
			R.drawable.w11b,
			R.drawable.w12b,
			R.drawable.w13b,
			R.drawable.w14b,
			R.drawable.w15b,
			R. drawable.w16b,
	};

	String choose_icon = "0";


	/**
	 * Indexed by adapter position in MyAdapterColor, so it must have at least as many entries as
	 * spinnerValuesColors; both have nine.
	 */
	int[] total_colors = new int[]{
			R.drawable.viso_transparent, R.drawable.viso_white,
			R.drawable.viso_orange,R.drawable.viso_pink,
			R.drawable.viso_red, R.drawable.viso_green,
			R.drawable.viso_turquoise, R.drawable.viso_blue,
			R.drawable.viso_darkblue,
	};
	/**
	 * Overwritten by MyAdapterColor.getCustomView with the position of the last row it built.
	 */
	String choose_color = "0";



	/**
	 * Parallel arrays that grow together in onCreate. Entry k of spinnerinputlist is the label,
	 * inlist holds its 1-based index in the sensor list, and commentslist holds its comment. They
	 * stay null when no sensor matches.
	 */
	String spinnerinputlist[] = null;
	String inlist[] = null;
	String inlisttype[] = null;
	String commentslist[] = null;
	/**
	 * Saved as the input number; it stays "1" until the sensor spinner reports a selection.
	 */
	String choose_in = "1";

	/**
	 * Stays invalid unless the launching intent carries an id; onCreate then finishes.
	 */
	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	public SDVLoggerConfigureActivity() {
		super();
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Set first so that backing out, or any early finish(), reports a cancel to the host; only
		// the add button replaces it with RESULT_OK.
		setResult(RESULT_CANCELED);

		// Apply skin preference
		String skintype = settings.getPref("skintype", getApplicationContext());
		// A missing skin falls back to Light. A value matching none of the four names keeps the
		// manifest theme. setTheme runs before setContentView so the layout is inflated with that
		// theme.
		if (settings.isEmptyString(skintype)) {
			skintype = "Light";
		}

		if (skintype.equals("Dark")) {
			setTheme(R.style.RACSDialog_dark);
		}
		if (skintype.equals("Light")) {
			setTheme(R.style.RACSDialog);
		}
		if (skintype.equals("Blue")) {
			setTheme(R.style.RACSDialog_blue);
		}
		if (skintype.equals("Green")) {
			setTheme(R.style.RACSDialog_green);
		}

		setContentView(R.layout.sdvlogwidget_configure);
		mAppWidgetText = (EditText) findViewById(R.id.appwidget_text);
		findViewById(R.id.add_button).setOnClickListener(mOnClickListener);

		List <SDVWireless> t1 = EPSOcontainer.SDVList();

		// collect environmental sensors only
			for(SDVWireless w:t1) {
					// Only sensors whose name starts with one of these five prefixes are offered.
					if (w.Name().startsWith("TEM") || w.Name().startsWith("HIG") || w.Name().startsWith("PRS")|| w.Name().startsWith("LUX")|| w.Name().startsWith("GST")) {
						// The non-null branch is checked first, so the first match falls through
						// to the creating branch below, and every later match appends one element
						// to each array.
						if (spinnerinputlist != null) {
							spinnerinputlist = EPSOcomm.joinStringarray(spinnerinputlist, new String[]{w.Description() + " " + w.Comment()});
							// Stores the 1-based position in the full list; a matching sensor at
							// index 3 stores "4".
							inlist = EPSOcomm.joinStringarray(inlist, new String[]{t1.indexOf(w) + 1 + ""});
							commentslist = EPSOcomm.joinStringarray(commentslist, new String[]{w.Comment()});

						}

						if (spinnerinputlist == null) {
							spinnerinputlist = new String[]{w.Description() + " " + w.Comment() };
							inlist = new String[]{t1.indexOf(w) + 1 + ""};
							commentslist = new String[]{w.Comment() };

						}

					}
			}

		// With no sensors, a custom toast is shown and the activity finishes. onCreate still runs
		// to the end after finish(), and the sensor spinner setup below is guarded by its own null
		// check.
		if(spinnerinputlist == null){

			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.toast_layout,
					(ViewGroup) findViewById(R.id.toast_layout_root));
			TextView text = (TextView) layout.findViewById(R.id.text);
			text.setText(getString(R.string.noSDVtochoose));
			Toast toast = new Toast(getApplicationContext());
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(layout);
			toast.show();

			finish();

		}



		Spinner spinnerpicture = (Spinner)findViewById(R.id.spinner_color);
		spinnerpicture.setAdapter(new MyAdapterColor(SDVLoggerConfigureActivity.this,R.layout.spinner_image_style,spinnerValuesColors));

		// Hides the soft keyboard opened by the text field. Returning false lets the spinner still
		// handle the touch and open its list.
		spinnerpicture.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);


				return false;
			}
		});


		Spinner spinner = (Spinner) findViewById(R.id.environmentalsensor);
		if(spinnerinputlist != null) {
			
			// Prefills the title before any selection is made.
			commentupdate(commentslist[0]);

			spinner.setAdapter(new ArrayAdapter(SDVLoggerConfigureActivity.this, R.layout.spinner_style, spinnerinputlist));

			spinner.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);


					return false;
				}
			});



			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

					// For an ArrayAdapter the id equals the position, so it indexes the parallel
					// arrays. With inlist entry "4" and MainObjectLast 10, choose_in becomes "14".
					int dumi = Integer.parseInt(inlist[(int) id]) + EPSOcontainer.MainObjectLast; //bo zaczyna sie od MainObjectLast+1

					choose_in = String.valueOf(dumi);
					commentupdate(commentslist[(int) id]);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
					// Falls back to the first sensor, using the same offset.
					int dumi = Integer.parseInt(inlist[0]) +EPSOcontainer.MainObjectLast;

					choose_in = String.valueOf(dumi);

				}
			});
		}

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		if (extras != null) {

			mAppWidgetId = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		// Without a valid id there is no widget to configure, so the activity closes with the
		// canceled result.
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		}
	}

	/**
	 * Runs through runOnUiThread; callers already on the UI thread, such as onCreate and the
	 * spinner listener, have it run at once.
	 */
	private void commentupdate(final String comment) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mAppWidgetText.setText(comment);
			}
		});
	}

	@Override
	public void onPause() {

		// Runs on every pause, so choose_in is stored whether or not add was pressed.
		saveInputNumberPref(SDVLoggerConfigureActivity.this, mAppWidgetId, choose_in);

		super.onPause();

	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			final Context context = SDVLoggerConfigureActivity.this;

			String widgetText = mAppWidgetText.getText().toString();
			// An empty field is stored as "". loadTitlePref returns it as it is, because only a
			// missing key falls back to the resource default.
			saveTitlePref(context, mAppWidgetId, Utils.isEmptyString(widgetText) ? "" : widgetText);

			saveInputNumberPref(context, mAppWidgetId, choose_in);

			EPSOcontainer.SDVList();

			// It is the responsibility of the configuration activity to update the app widget
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			// Both keys are committed above before this call, because updateAppWidget reads them
			// back from the same file.
			SDVLoggerWidget.updateAppWidget(context, appWidgetManager, mAppWidgetId);

			// Make sure we pass back the original appWidgetId
			Intent resultValue = new Intent();
			// The result must carry the same id for the host to keep the widget.
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
			setResult(RESULT_OK, resultValue);
			finish();
		}
	};


	// Write the input number to the SharedPreferences object for this widget
	static void saveInputNumberPref(Context context, int appWidgetId, String text) {
		// commit() writes synchronously, so the value is stored before the widget reads it; mode 0
		// is MODE_PRIVATE.
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
		prefs.putString(PREF_PREFIX_KEY_NUMBER + appWidgetId, text);
		prefs.commit();
	}

	// Read the title from the SharedPreferences object for this widget.
	// If there is no preference saved, get the default from a resource
	static String loadTitlePref(Context context, int appWidgetId) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
		String prefix = prefs.getString(PREF_PREFIX_KEY + appWidgetId, null);
		if (prefix != null) {
			return prefix;
		} else {
			return context.getString(R.string.appwidget_text);
		}
	}

	static void saveTitlePref(Context context, int appWidgetId, String text) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
		prefs.putString(PREF_PREFIX_KEY + appWidgetId, text);
		prefs.commit();
	}

	/**
	 * Called from SDVLoggerWidget.onDeleted when an instance is removed.
	 */
	static void deleteTitlePref(Context context, int appWidgetId) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
		prefs.remove(PREF_PREFIX_KEY + appWidgetId);
		prefs.commit();
	}

	static void deleteInputNumberPref(Context context, int appWidgetId) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
		prefs.remove(PREF_PREFIX_KEY_NUMBER + appWidgetId);
		prefs.commit();
	}

	/**
	 * Draws each row as an image from total_colors chosen by position; the closed spinner and the
	 * drop-down rows both go through getCustomView.
	 */
	private class MyAdapterColor extends ArrayAdapter<String> {

		public MyAdapterColor(Context activity, int textViewResourceId, String[] objects) {
			super( activity, textViewResourceId, objects);
		}
		
		@Override
		public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
			return getCustomView(position, cnvtView, prnt);
		}
		@Override
		public View getView(int pos, View cnvtView, ViewGroup prnt) {
			return getCustomView(pos, cnvtView, prnt);
		}
		public View getCustomView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			// A new row view is inflated on each call; convertView is not reused.
			View mySpinner = inflater.inflate(R.layout.spinner_image_style, parent, false);
			ImageView leftPic = (ImageView) mySpinner.findViewById(R.id.left_pic);
			leftPic.setImageResource(total_colors[position]);
			// Both getView and getDropDownView reach this line, so the field holds whichever row
			// was built last, not necessarily the selected one.
			choose_color = String.valueOf(position);

			if(Utils.debug)Log.w("################### Input widget configure color ", String.valueOf(position));
			return mySpinner;
		}

	}

}
