/*
 * Configures one function-key home-screen widget: the user picks a function key, a background
 * colour, an icon and a title, and the choices are written to shared preferences under keys that
 * end with the widget id. On create, the activity applies the saved skin theme and loads the icons
 * from a folder on external storage, creating the folder and two default icons when it is empty.
 * It lists the enabled function keys that no other widget has taken. The Add button saves all four
 * values, calls funkeywidget.updateAppWidget and returns RESULT_OK with the widget id. The static
 * save, load and delete helpers are also called from the widget provider.
 */
package pl.renrevan.mctreader.Widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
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
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import pl.renrevan.mctreader.EPSOcontainer;
import pl.renrevan.mctreader.R;
import pl.renrevan.mctreader.Utils.Utils;
import pl.renrevan.mctreader.iowidgetchange;
import pl.renrevan.mctreader.settings;

//------------------------------------------------------------------------------------------------//
public class funkeywidgetConfigureActivity extends Activity {

	//--------------------------------------------------------------------------------------------//
	private static final String PREFS_NAME = "pl.renrevan.mctreader.Widget.funkeywidget";
	/**
	 * Each key is one of these prefixes followed by the widget id, so "appwidget_" with widget 17
	 * becomes "appwidget_17". funkeywidgetlarge reads the same file name and prefixes, so the two
	 * classes must change together.
	 */
	private static final String PREF_PREFIX_KEY = "appwidget_";
   private static final String PREF_PREFIX_KEY_FUNKEYCOL = "appwidget_funkeycol";
   private static final String PREF_PREFIX_KEY_FUNKEYICO = "appwidget_funkeyico";
	private static final String PREF_PREFIX_KEY_FUNKEYNUMBER = "appwidget_funkeynumber";
	//--------------------------------------------------------------------------------------------//
	static ArrayList<String> spinnerIconsArray = new ArrayList<String>();

	/**
	 * Computed once, when the class loads, from the external storage root.
	 */
	private static File mFolderRACSPointIcons = new File(Environment.getExternalStorageDirectory().getPath() + "/RACSPointIcons");

	//--------------------------------------------------------------------------------------------//
	EditText mAppWidgetText;
	/**
	 * Parallel lists: row i of the function-key spinner shows array_list[i] (for example "F7"),
	 * and functionkey_list[i] holds its number. array_listcomment[i] holds its description.
	 */
	List<Integer> functionkey_list = new ArrayList<Integer>();
	List<String> array_list = new ArrayList<String>();
   List<String> array_listcomment = new ArrayList<String>();


   /**
    * The nine positions line up with total_colors. The selected position is saved as choose_color,
    * and funkeywidgetlarge.setcolor turns "0" to "8" into a background colour. Only the drawables
    * are shown in the rows; these strings only set the row count.
    */
   String[] spinnerValuesColors = {"Blur", "NFS", "GTA IV", "Racing", "Blur",  "NFS", "GTA IV", "Racing", ""};
   int[] total_colors = {R.drawable.viso_transparent, R.drawable.viso_white, R.drawable.viso_orange, R.drawable.viso_pink, R.drawable.viso_red, R.drawable.viso_green, R.drawable.viso_turquoise, R.drawable.viso_blue, R.drawable.viso_darkblue};
   /**
    * The colour spinner position as a string, for example "4". It is overwritten when Add is
    * pressed.
    */
   String choose_color = "0";
   /**
    * "-1" means no icon is selected (the icon spinner is empty). The Add button refuses to save
    * while it holds this value.
    */
   String selected_icon = "-1";
	//--------------------------------------------------------------------------------------------//
	String[] spinnerinputlist = new String[]{" "};
	String[] inlist = new String[]{" "};
	/**
	 * The chosen function-key number as a string. The item listener replaces it with a real key
	 * number, and commentupdate parses it back to an int.
	 */
	String choose_in = "1";
	//--------------------------------------------------------------------------------------------//
   int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
   //--------------------------------------------------------------------------------------------//
   @Override
   public void onCreate(Bundle icicle) {
      super.onCreate(icicle);
      // Set the result to CANCELED.  This will cause the widget host to cancel
      // out of the widget placement if the user presses the back button.
      setResult(RESULT_CANCELED);

      // A missing or empty skin falls back to "Light". Any other unknown value keeps the manifest
      // theme, because none of the four checks match.
      String skinname = settings.getPref("skintype", getApplicationContext());
      if (settings.isEmptyString(skinname)) skinname = "Light";

      if (skinname.equals("Dark")) {
         setTheme(R.style.RACSDialog_dark);
      }
      if (skinname.equals("Light")) {
         setTheme(R.style.RACSDialog);
      }

      if (skinname.equals("Blue")) {
         setTheme(R.style.RACSDialog_blue);
      }
      if (skinname.equals("Green")) {
         setTheme(R.style.RACSDialog_green);
      }

      // The theme must be set before the layout is inflated, or the inflated views do not pick it
      // up.
      setContentView(R.layout.funkeywidget_configure);
      mAppWidgetText = (EditText) findViewById(R.id.appwidget_text);
      findViewById(R.id.add_button).setOnClickListener(mOnClickListener);

		//--------------------------------------------------------------------------------------------//
		populateIconsFromDirectory(this);
		// The adapter gets only the code strings and draws the bitmap at the same position from
		// Utils.total_images. Both lists must therefore be filled by the call just above before
		// the spinner renders.
		Spinner spinner6 = (Spinner) findViewById(R.id.spinner_show_icons_id);
		String[] space_spinner_array6 = Utils.toArray(spinnerIconsArray);
		//--------------------------------------------------------------------------------------------//
		spinner6.setAdapter(new SpinnerIconAdapter(this, R.layout.spinner_image_style, space_spinner_array6));
      //--------------------------------------------------------------------------------------------//
      for (int a = 1; a < 256; a++) {
         // Keys 1 to 255 are offered only if they are enabled and not yet in use by another
         // widget. funuse is zero-based, so F3 checks funuse[2].
         if (EPSOcontainer.F_enable[a] && (!iowidgetchange.funuse[a - 1])) {
			   array_list.add("F" + String.valueOf(a));
				functionkey_list.add(a);
            array_listcomment.add(EPSOcontainer.F_desc[a]);
			}
		}
		// If no key qualifies, this array is empty and the function-key spinner has no rows.
		spinnerinputlist = array_list.toArray(new String[array_list.size()]);
		//--------------------------------------------------------------------------------------------//
      Spinner spinner2 = (Spinner) findViewById(R.id.spinner_color);
      // MyAdapterColor ignores the label strings and draws total_colors[position] in each row.
      spinner2.setAdapter(new MyAdapterColor(this, R.layout.spinner_image_style, spinnerValuesColors));

		// Hides the soft keyboard that the title field may have opened before the dropdown shows.
		// Returning false lets the spinner still handle the touch.
		spinner2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) funkeywidgetConfigureActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(funkeywidgetConfigureActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});
		//--------------------------------------------------------------------------------------------//
		ArrayAdapter<String> adp1 = new ArrayAdapter(this, R.layout.spinner_style, spinnerinputlist);
		Spinner spinner1 = (Spinner) findViewById(R.id.spinnerfunkeylist);
		// Shows the "F" labels built above. Their positions match functionkey_list.
		spinner1.setAdapter(adp1);
		//--------------------------------------------------------------------------------------------//
		spinner1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) funkeywidgetConfigureActivity.this.getSystemService(Activity.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(funkeywidgetConfigureActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});
		//--------------------------------------------------------------------------------------------//
		spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			//--------------------------------------------------------------------------------------------//
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// For an ArrayAdapter, id equals position, so it indexes functionkey_list. Picking
				// the row "F7" at position 2 sets choose_in to "7" and fills the title with
				// F_desc[7].
				choose_in = String.valueOf(functionkey_list.get((int) id));
            commentupdate();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Falls back to the first listed key. This needs at least one entry in
				// functionkey_list.
				choose_in = String.valueOf(functionkey_list.get(0));
			}
			//--------------------------------------------------------------------------------------------//
		});

		Intent intent = getIntent();
      Bundle extras = intent.getExtras();
      if (extras != null) {
         // The host passes the id of the widget being placed. Without it, the id stays
         // INVALID_APPWIDGET_ID.
         mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
      }
      // If this activity was started with an intent without an app widget ID, finish with an error.
      if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
         // The result is still RESULT_CANCELED, so the host drops the placement.
         finish();
         return;
      }

    // Fills the title with the description of the key in choose_in, so the field is not blank
    // before the user touches the spinner.
    commentupdate();


   }
	//--------------------------------------------------------------------------------------------//
   private void commentupdate() {
      // Posts the work to the UI thread. It parses choose_in to index F_desc, so choose_in must
      // hold a number from 0 to 255.
      runOnUiThread(new Runnable() {
         @Override
         public void run() {
            int selected_f = Integer.parseInt(choose_in);
            mAppWidgetText.setText(EPSOcontainer.F_desc[selected_f]);
         }
      });
   }

//------------------------------------------------------------------------------------------------//
@Override
public void onPause() {
	// Runs every time the activity leaves the foreground, also after Add calls finish(), so the
	// number, colour and icon are written again. The title is written only by Add.
	saveFNumberPref(funkeywidgetConfigureActivity.this, mAppWidgetId, choose_in);
   saveFColPref(funkeywidgetConfigureActivity.this, mAppWidgetId, choose_color);
   saveFIcoPref(funkeywidgetConfigureActivity.this, mAppWidgetId, selected_icon);
	super.onPause();
}
	//--------------------------------------------------------------------------------------------//
   View.OnClickListener mOnClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
         final Context context = funkeywidgetConfigureActivity.this;
         // The choices are the spinners' selected rows; no row leaves the icon unselected.
         int icon = ((Spinner) findViewById(R.id.spinner_show_icons_id)).getSelectedItemPosition();
         // getSelectedItemPosition returns -1 when the icon spinner is empty. In that case
         // selected_icon keeps "-1", and the check below shows the message instead of saving.
         if (icon >= 0) selected_icon = spinnerIconsArray.get(icon);
         // The colour row position becomes the saved colour code. For example, position 4 is saved
         // as "4".
         choose_color = String.valueOf(((Spinner) findViewById(R.id.spinner_color)).getSelectedItemPosition());
         if (selected_icon.equals("-1")) {
         	Toast.makeText(context, getResources().getString(R.string.fk_icon_not_selected_message), Toast.LENGTH_LONG).show();
         } else {
            String widgetText = mAppWidgetText.getText().toString();
            // When the button is clicked, store the string locally
            if (Utils.isEmptyString(widgetText)) {
               // Text that Utils.isEmptyString treats as empty is stored as "", not as the raw
               // input.
               widgetText = "";
            }
            saveTitlePref(context, mAppWidgetId, widgetText);
            saveFNumberPref(context, mAppWidgetId, choose_in);
            saveFColPref(context, mAppWidgetId, choose_color);
            saveFIcoPref(context, mAppWidgetId, selected_icon);
            // Called after the four preferences are committed, so they are on disk when the widget
            // is redrawn.
            funkeywidget.updateAppWidget(context, AppWidgetManager.getInstance(context), mAppWidgetId);
            // Make sure we pass back the original appWidgetId
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            setResult(RESULT_OK, resultValue);
            finish();
         }
      }
   };
	//--------------------------------------------------------------------------------------------//
	// Write the prefix to the SharedPreferences object for this widget
   static void saveTitlePref(Context context, int appWidgetId, String text) {
      // Mode 0 is MODE_PRIVATE. commit() writes synchronously, so the value is stored before the
      // method returns.
      SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
      prefs.putString(PREF_PREFIX_KEY + appWidgetId, text);
      prefs.commit();
   }
	//--------------------------------------------------------------------------------------------//
   static void saveFNumberPref(Context context, int appWidgetId, String text) {
      SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
      // Stores the function-key number as text, for example "12". The provider parses it and uses
      // it to mark funuse[11].
      prefs.putString(PREF_PREFIX_KEY_FUNKEYNUMBER + appWidgetId, text);
      prefs.commit();
   }

   static void saveFColPref(Context context, int appWidgetId, String text) {
      SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
      // Stores the colour spinner position as text, from "0" to "8".
      prefs.putString(PREF_PREFIX_KEY_FUNKEYCOL + appWidgetId, text);
      prefs.commit();
   }

   static void saveFIcoPref(Context context, int appWidgetId, String text) {
      SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
      // Stores the icon code, for example "001".
      prefs.putString(PREF_PREFIX_KEY_FUNKEYICO + appWidgetId, text);
      prefs.commit();
   }
	//--------------------------------------------------------------------------------------------//
	// Read the prefix from the SharedPreferences object for this widget.
	// If there is no preference saved, get the default from a resource
   static String loadTitlePref(Context context, int appWidgetId) {
      SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
      // The null default tells a missing key apart from a stored empty title. An empty string is
      // returned as it is.
      String titleValue = prefs.getString(PREF_PREFIX_KEY + appWidgetId, null);
      if (titleValue != null) {
         return titleValue;
      } else {
			// Used only when no title was ever saved for this widget id.
			return context.getString(R.string.appwidget_text);
		}
	}
	//--------------------------------------------------------------------------------------------//
	static void deleteTitlePref(Context context, int appWidgetId) {
      SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
      // Removes only the title key. The number key has its own delete helper below.
      prefs.remove(PREF_PREFIX_KEY + appWidgetId);
      prefs.commit();
   }
	//--------------------------------------------------------------------------------------------//
	static void deleteFNumberPref(Context context, int appWidgetId) {
      SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
      prefs.remove(PREF_PREFIX_KEY_FUNKEYNUMBER + appWidgetId);
      prefs.commit();
   }




   /**
    * Read images dir and populate image array, also populate the icon names for the spinner chooser
    */
   public static void populateIconsFromDirectory(Context context) {

      // Fresh lists on every call, so scanning again never adds duplicates. Both lists are static
      // and shared by every adapter that reads them.
      Utils.total_images = new ArrayList<Bitmap>();
      spinnerIconsArray = new ArrayList<String>();

      BitmapFactory.Options opts = new BitmapFactory.Options();
      InputStream sourceStream = null;

      // If the folder is missing it is created. If it exists but is empty, two default icons,
      // FK001.png and FK002.png, are written from drawables, so the spinner has at least those to
      // show.
      if (!mFolderRACSPointIcons.exists()) mFolderRACSPointIcons.mkdir();
      if (mFolderRACSPointIcons.isDirectory()) {
         File[] listFile = mFolderRACSPointIcons.listFiles();
         // A null listing means the folder could not be read, so no default icons are written.
         if ((listFile != null) && (listFile.length == 0)) {
            String path = Environment.getExternalStorageDirectory().getPath() + "/RACSPointIcons/";
            String iconsname = path + "FK001.png";
            Utils.drawableToFile(context, iconsname, R.drawable.funkey_on_large);
            iconsname = path + "FK002.png";
            Utils.drawableToFile(context, iconsname, R.drawable.funkey_off_large);
         }

      }

      // The folder is listed again so that icons written just above are included.
      File[] ListFiles = mFolderRACSPointIcons.listFiles();
      if (ListFiles == null) return; // the folder cannot be listed (e.g. no storage): no icons
      // Spinner order follows the file names, so FK001 comes before FK002.
      Utils.sortFilesAlphabeticallyByName(ListFiles);

      for (int i = 0; i < ListFiles.length; i++) {
         String Path;
         try {
            // Converts the file to a file: URL string, which is split on "/" below.
            Path = ListFiles[i].toURI().toURL().toString();
            String[] segmentsFilename = Path.split("/");
            // For a URL such as file:/storage/emulated/0/RACSPointIcons/FK001.png, the last part
            // after "/" is the file name "FK001.png", whatever the depth of the storage path.
            Path = segmentsFilename[segmentsFilename.length - 1];
            // The name must start with an uppercase "FK", followed by any number of three-digit
            // groups, an optional dot and a run of the letters p, n and g. "FK001.png" matches,
            // while "fk001.png" and "FK01.png" do not.
            String pattern = "^([F][K])([0-9]{3})*\\.?[png]*$";
            if (Path.matches(pattern)) {
               // The stream is opened through the file URL and decoded with the shared options
               // object.
               sourceStream = (InputStream) new URL(ListFiles[i].toURI().toURL().toString()).getContent();
               Bitmap bufferBitmap = BitmapFactory.decodeStream(sourceStream, null, opts);
               // Each decoded bitmap goes through Utils.resizeBitmap with 96 by 96. It is added at
               // the same index as its code in spinnerIconsArray.
               Utils.total_images.add(Utils.resizeBitmap(bufferBitmap, 96, 96));
               String[] segments;
               // "FK001.png" splits into "FK001" and "png". substring(2) then drops "FK", and
               // "001" is stored.
               segments = Path.split("\\.");
               segments[0] = segments[0].substring(2);
               spinnerIconsArray.add(segments[0]);

            }
         } catch (MalformedURLException e) {
            // Any URL or read error stops the whole scan with an unchecked exception. Icons read
            // before the error stay in the lists.
            throw new RuntimeException(e);
         } catch (IOException e) {
            throw new RuntimeException(e);
         }

      }
   }
	//--------------------------------------------------------------------------------------------//
public class SpinnerIconAdapter extends ArrayAdapter<String> {

   /**
    * An inner, non-static class, so it can use the activity's getLayoutInflater.
    */
   public SpinnerIconAdapter(Context ctx, int txtViewResourceId, String[] objects) {
         super(ctx, txtViewResourceId, objects);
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
      // Inflates a new row on every call and ignores convertView.
      LayoutInflater inflater = getLayoutInflater();
      View mySpinner = inflater.inflate(R.layout.spinner_image_style, parent, false);

      ImageView left_pic = (ImageView) mySpinner.findViewById(R.id.left_pic);
      // position indexes Utils.total_images, so that list must have at least as many entries as
      // the code array given to this adapter.
      left_pic.setImageBitmap(Utils.total_images.get(position));

      if (Utils.debug) {
         // Rebuilds the file name from the code, for example "FK001.png".
         Log.w("Function key icon: ", "FK" + spinnerIconsArray.get(position) + ".png");
      }

      return mySpinner;
   }
   //--------------------------------------------------------------------------------------------//
   //--------------------------------------------------------------------------------------------//
   //--------------------------------------------------------------------------------------------//
}


/**
 * Rows are positions into total_colors, so the array passed in must not have more than nine
 * entries.
 */
public class MyAdapterColor extends ArrayAdapter<String> {
	//--------------------------------------------------------------------------------------------//
	public MyAdapterColor(Context context, int textViewResourceId, String[] objects) {
		super(context, textViewResourceId, objects);
	}
	//--------------------------------------------------------------------------------------------//
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}
	//--------------------------------------------------------------------------------------------//
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		return getCustomView(pos, convertView, parent);
	}
	//--------------------------------------------------------------------------------------------//
	public View getCustomView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = getLayoutInflater();
		View mySpinner = inflater.inflate(R.layout.spinner_image_style, parent, false);
		ImageView left_pic = (ImageView) mySpinner.findViewById(R.id.left_pic);

		// Draws the colour swatch for this position. The label text is never set.
		left_pic.setImageResource(total_colors[position]);
		if (Utils.debug) {
         Log.w("################### Input widget configure color ", String.valueOf(position));
		}
		return mySpinner;
	}
	//--------------------------------------------------------------------------------------------//
}
}
