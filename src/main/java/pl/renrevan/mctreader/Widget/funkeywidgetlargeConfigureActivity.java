/*
 * Runs the configuration screen for a home-screen widget, where the user picks an icon, a
 * background color and a function key, then stores those choices in shared preferences keyed by
 * the widget id. onCreate loads icon bitmaps from a folder on external storage into static lists,
 * fills three spinners, and reads the widget id from the launching intent. Choosing a function key
 * sets choose_in and copies that key's description into the text field. The add button saves
 * title, key, color and icon, asks funkeywidgetlarge to redraw the widget and returns RESULT_OK,
 * while onPause saves key, color and icon again.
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

public class funkeywidgetlargeConfigureActivity extends Activity {

	private static final String PREFS_NAME = "pl.renrevan.mctreader.Widget.funkeywidget";
	private static final String PREF_PREFIX_KEY = "appwidget_";
	private static final String PREF_PREFIX_KEY_FUNKEYNUMBER = "appwidget_funkeynumber";
	private static final String PREF_PREFIX_KEY_FUNKEYCOL = "appwidget_funkeycol";
	private static final String PREF_PREFIX_KEY_FUNKEYICO = "appwidget_funkeyico";
	/**
	 * Icon names, the three characters after "FK" (e.g. "001"), built in the same order as
	 * Utils.total_images so one spinner position indexes both lists.
	 */
	static ArrayList<String> spinnerIconsArray = new ArrayList<String>();
	static ArrayList<String> iconNamesArray = new ArrayList<String>();
	/**
	 * Folder scanned by populateIconsFromDirectory for FKnnn.png icon files.
	 */
	private static File mFolderRACSPointIcons = new File(Environment.getExternalStorageDirectory().getPath() + "/RACSPointIcons");
	EditText mAppWidgetText;														// comment for function key
	List<Integer> functionkey_list = new ArrayList<>();								// list with defined function keys
	List<String> array_list = new ArrayList<>();									// description with defined function keys
	List<String> array_listcomment = new ArrayList<>();								// comment for defined function keys
	/**
	 * Only the count of these labels matters, since MyAdapterColor draws total_colors[position];
	 * the two arrays must keep the same length, nine here.
	 */
	String[] spinnerValuesColors = {"Blur", "NFS", "GTA IV", "Racing", "Blur", "NFS", "GTA IV", "Racing", ""};
	int[] total_colors = {R.drawable.viso_transparent,R.drawable.viso_white,R.drawable.viso_orange,R.drawable.viso_pink,
			R.drawable.viso_red,R.drawable.viso_green,R.drawable.viso_turquoise,R.drawable.viso_blue,R.drawable.viso_darkblue};
	/**
	 * Selected position in total_colors, kept as a string because it is stored with putString.
	 */
	String choose_color = "0";
	/**
	 * Icon name as held in spinnerIconsArray; replaced by the add button from the icon spinner's
	 * selection.
	 */
	String selected_icon = "001";
	String[] spinnerinputlist = {" "};												// list with description input numbers
	String[] inlist = {" "};														// list with input numbers	
	String choose_in = "1";															// current selected function key
	/**
	 * Stays INVALID_APPWIDGET_ID unless the launching intent carries an id, in which case onCreate
	 * finishes early.
	 */
	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reporting canceled first means leaving the dialog without confirming tells the widget
		// host not to place the widget.
		setResult(RESULT_CANCELED);	
		String skintype = settings.getPref("skintype",getApplicationContext());	
		// The theme is applied before setContentView so the inflated layout uses it; unknown skin
		// names leave the default theme.
		if (settings.isEmptyString(skintype)) skintype = "Light";
	    if(skintype.equals("Dark")) {setTheme(R.style.RACSDialog_dark);}
	    if(skintype.equals("Light")) {setTheme(R.style.RACSDialog);}
	    if(skintype.equals("Blue")) {setTheme(R.style.RACSDialog_blue);}	
	    if(skintype.equals("Green")) {setTheme(R.style.RACSDialog_green);}	
	   	    	    
		setContentView(R.layout.funkeywidgetlarge_configure);
		mAppWidgetText = (EditText)findViewById(R.id.appwidget_text);				// text on widget (comment for function key)
		findViewById(R.id.add_button).setOnClickListener(mOnClickListener);
		// Must run before the icon adapter is built, because it rebuilds spinnerIconsArray and
		// Utils.total_images, which the adapter reads.
		populateIconsFromDirectory(this);
		
		Spinner s = (Spinner) findViewById(R.id.spinner_show_icons_id);
		String[] items = Utils.toArray(spinnerIconsArray);
		s.setAdapter(new SpinnerIconAdapter(this, R.layout.spinner_image_style, items));
		
        // Keys 1 to 255 index F_enable and F_desc directly, but funuse from index 0, hence i-1.
        // The three lists grow together, so row k maps to functionkey_list.get(k); if only F3 and
        // F7 qualify, array_list is ["F3","F7"] and functionkey_list is [3,7].
        for (int i=1;i<256;i++) {
		if (EPSOcontainer.F_enable[i]) {
		if (iowidgetchange.funuse[i-1]==false) {									// add only unused function keys (not used in I/O widget)
		array_list.add("F"+String.valueOf(i)); 										// function key number description
		functionkey_list.add(i);													// function key number
		array_listcomment.add(EPSOcontainer.F_desc[i]);	 							// function key comment
		}}}
        
        spinnerinputlist = array_list.toArray(new String[array_list.size()]);
	    	   		
		Spinner s2 = (Spinner) findViewById(R.id.spinner_color);
	    s2.setAdapter(new MyAdapterColor(this, R.layout.spinner_image_style, spinnerValuesColors));
		// Touching the spinner hides the soft keyboard left open by the text field; returning
		// false lets the spinner still handle the touch and open its list.
		s2.setOnTouchListener( new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
				return false;
				}});
		
	    ArrayAdapter<String> spinnerarrayadapter = new ArrayAdapter<String>(this, R.layout.spinner_style, spinnerinputlist);
		Spinner s1 = (Spinner) findViewById(R.id.spinnerfunkeylist);
		s1.setAdapter(spinnerarrayadapter);
		s1.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
				return false;
				}});
		s1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
			 // With ArrayAdapter the id equals the position, so picking row 1 in the F3/F7 example
			 // gives choose_in "7"; commentupdate then overwrites any typed text with F_desc[7].
			 choose_in = String.valueOf(functionkey_list.get((int) id));
			 commentupdate();
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			 choose_in = String.valueOf(functionkey_list.get(0));
			}});
	   	
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			mAppWidgetId = extras.getInt(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		// Without a valid id there is no widget to configure, so the activity closes with the
		// canceled result set above.
		if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
			return;
		}

	// Fills the text field for the default choose_in "1" until the key spinner reports its first
	// selection.
	commentupdate();
		
	}
	/**
	 * Parses choose_in back to an int and uses it as a 1-based index into F_desc, matching the
	 * numbers stored in functionkey_list.
	 */
	private void commentupdate() {
		runOnUiThread(new Runnable() {
	     @Override
		 public void run() {
			int selected_f = Integer.parseInt(choose_in);
	    	mAppWidgetText.setText(EPSOcontainer.F_desc[selected_f]);
	     	}
	   });
	}	
	
	@Override
	public void onPause() {
		// Pausing writes the key, color and icon fields under this widget id. The title is written
		// only by the add button.
		saveFNumberPref(funkeywidgetlargeConfigureActivity.this, mAppWidgetId, choose_in);
		saveFColPref(funkeywidgetlargeConfigureActivity.this, mAppWidgetId, choose_color);
		saveFIcoPref(funkeywidgetlargeConfigureActivity.this, mAppWidgetId, selected_icon);
		super.onPause();
	}

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {

		final Context context = funkeywidgetlargeConfigureActivity.this;
		// The choices are the spinners' selected rows; no row leaves the icon unselected.
		int icon = ((Spinner) findViewById(R.id.spinner_show_icons_id)).getSelectedItemPosition();
		// The color is taken as the spinner position, which is the index into total_colors.
		if (icon >= 0) selected_icon = spinnerIconsArray.get(icon);
		choose_color = String.valueOf(((Spinner) findViewById(R.id.spinner_color)).getSelectedItemPosition());
	 
		// The icon is checked before anything is saved, so this branch leaves the dialog open with
		// nothing written.
		if (selected_icon.equals("-1")){
			Toast.makeText(context, getResources().getString(R.string.fk_icon_not_selected_message), Toast.LENGTH_LONG).show();
		} else {
		String widgetText = mAppWidgetText.getText().toString();
		if (Utils.isEmptyString(widgetText)) widgetText = "";						 

		// All four values are committed before updateAppWidget so that the redraw can read the new
		// choices from preferences.
		saveTitlePref(context, mAppWidgetId, widgetText);
		saveFNumberPref(context, mAppWidgetId, choose_in);
		saveFColPref(context, mAppWidgetId, choose_color);
		saveFIcoPref(context, mAppWidgetId, selected_icon);

		final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		funkeywidgetlarge.updateAppWidget(context, appWidgetManager, mAppWidgetId);

		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		// Returning the widget id with RESULT_OK tells the host that configuration succeeded.
		setResult(RESULT_OK, resultValue);
		finish();
		}
		}
	};

	/**
	 * Each key is a prefix plus the widget id: for widget 42 the title goes under "appwidget_42"
	 * and the key number under "appwidget_funkeynumber42". commit writes synchronously before
	 * returning.
	 */
	static void saveTitlePref(Context context, int appWidgetId, String text) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
		prefs.putString(PREF_PREFIX_KEY + appWidgetId, text);
		prefs.commit();
	}
	static void saveFNumberPref(Context context, int appWidgedId, String finput) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
		prefs.putString(PREF_PREFIX_KEY_FUNKEYNUMBER + appWidgedId, finput);
		prefs.commit();
	}
	static void saveFColPref(Context context, int appWidgedId, String colorinp) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
		prefs.putString(PREF_PREFIX_KEY_FUNKEYCOL + appWidgedId, colorinp);
		prefs.commit();
	}
	static void saveFIcoPref(Context context, int appWidgedId, String icoinp) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
		prefs.putString(PREF_PREFIX_KEY_FUNKEYICO + appWidgedId, icoinp);
		prefs.commit();
	}
	/**
	 * Falls back to the appwidget_text string resource when no title was ever saved for this id.
	 */
	static String loadTitlePref(Context context, int appWidgetId) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, 0);
		String titleValue = prefs.getString(PREF_PREFIX_KEY + appWidgetId, null);
		if (titleValue != null) {
			return titleValue;
		} else {
			return context.getString(R.string.appwidget_text);
		}
	}

	/**
	 * Removes only the title entry; each delete method clears one key for the given id.
	 */
	static void deleteTitlePref(Context context, int appWidgetId) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
		prefs.remove(PREF_PREFIX_KEY + appWidgetId);
		prefs.commit();
	}
	static void deleteFNumberPref(Context context, int appWidgetId) {
		SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME, 0).edit();
		prefs.remove(PREF_PREFIX_KEY_FUNKEYNUMBER + appWidgetId);
		prefs.commit();
	}
	
	/**
	 * Draws every row, in both the closed spinner and its drop-down, as an image from
	 * Utils.total_images at the same position; a new row is inflated on each call and convertView
	 * is not reused.
	 */
	public class SpinnerIconAdapter extends ArrayAdapter<String>{

		    public SpinnerIconAdapter(Context context, int textViewResourceId,
		            String[] objects) {
		        super(context, textViewResourceId, objects);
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
		    public View getCustomView(int position, View convertView, ViewGroup parent) {
		        LayoutInflater inflater = getLayoutInflater();
		        View row = inflater.inflate(R.layout.spinner_image_style, parent, false);
		        ImageView left_pic = (ImageView) row.findViewById(R.id.left_pic);
		        left_pic.setImageBitmap(Utils.total_images.get(position));
			   	if (Utils.debug) Log.w("Function key icon: ", "FK"+spinnerIconsArray.get(position)+".png");
		    return row;
		    }
	   }
	/**
	 * Draws each row as the drawable total_colors[position], so the label strings passed in only
	 * set the row count.
	 */
	public class MyAdapterColor extends ArrayAdapter<String>{

		    public MyAdapterColor(Context context, int textViewResourceId,
		            String[] objects) {
		        super(context, textViewResourceId, objects);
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
		    public View getCustomView(int position, View convertView, ViewGroup parent) {
		        LayoutInflater inflater = getLayoutInflater();
		        View row = inflater.inflate(R.layout.spinner_image_style, parent, false);
		        ImageView left_pic = (ImageView) row.findViewById(R.id.left_pic);
		        left_pic.setImageResource(total_colors[position]);  
			   	if (Utils.debug) Log.w("################### Input widget configure color ", String.valueOf(position));
		    return row;
		    }
	   }
	
//// Populate icons for display in dialog
 public static void populateIconsFromDirectory(Context cur) {
	Bitmap tempBitmap;
	// Both lists are replaced rather than appended to, so calling this again does not duplicate
	// icons.
	Utils.total_images = new ArrayList<Bitmap>();
	spinnerIconsArray = new ArrayList<String>(); 
	BitmapFactory.Options options = new BitmapFactory.Options();
	
	// mkdir's result is not checked; if the folder still does not exist, listFiles returns null
	// and the method returns further down.
	if (!mFolderRACSPointIcons.exists()) mFolderRACSPointIcons.mkdir();      //create folder if not exist
	
	if(mFolderRACSPointIcons.isDirectory()){
	    File[] iconFiles = mFolderRACSPointIcons.listFiles();
	// An empty folder is seeded with two icons copied from the app's drawables, FK001 and FK002,
	// so the spinner has entries.
	if (iconFiles != null && iconFiles.length == 0) {
	String funkey001 = Environment.getExternalStorageDirectory().getPath() + "/RACSPointIcons/FK001.png";
	String funkey002 = Environment.getExternalStorageDirectory().getPath() + "/RACSPointIcons/FK002.png";
	Utils.drawableToFile(cur, funkey001, R.drawable.funkey_on_large);
	Utils.drawableToFile(cur, funkey002, R.drawable.funkey_off_large);
	}
     }
	File[] files = mFolderRACSPointIcons.listFiles();
	if (files == null) return;	// the folder cannot be listed (e.g. no storage): no icons
	// Sorting by name fixes the spinner order, e.g. FK001 before FK002, and keeps names and
	// bitmaps aligned.
	Utils.sortFilesAlphabeticallyByName(files);
	
	for(int i = 0; i < files.length; i++) {       
	try {
        URL urls = files[i].toURI().toURL();
        String s = urls.toString(); 
    	// The name is the URL's last part: "file:/storage/emulated/0/RACSPointIcons/FK001.png"
    	// gives "FK001.png", whatever the depth of the storage root.
    	String fileName = s.substring(s.lastIndexOf('/') + 1);    
    	String regex = "^([F][K])([0-9]{3})*\\.?[png]*$";									// use only file name: FK001.png  
              if (fileName.matches(regex)) {                                   			// use *.png file type format
              // Reads the file through its file: URL stream and decodes it with default options.
              tempBitmap =  BitmapFactory.decodeStream((InputStream)urls.getContent(), null, options); // decode bitmap from file
              // Every icon is scaled to 96 by 96 pixels before being stored for the spinner.
              Utils.total_images.add(Utils.resizeBitmap(tempBitmap,96,96));
              // "FK012.png" split on the dot gives "FK012", and substring(2) gives "012".
              String icnm = fileName.split("\\.")[0].substring(2);
              spinnerIconsArray.add(icnm); 
              }
	      } catch (MalformedURLException ex) {
	        // Any I/O error is rethrown unchecked, which stops the whole icon load.
	        throw new RuntimeException(ex);
	      } catch (IOException ex) {
	        throw new RuntimeException(ex);
	      }
	    }
	 }
}
