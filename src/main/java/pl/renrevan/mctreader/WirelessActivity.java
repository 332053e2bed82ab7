/*
 * Shows the wireless nodes stored in EPSOcontainer whose names start with "SDV", and lets the user
 * add or delete them. On each resume the list is reloaded from EPSOcontainer.SDVList(), filtered
 * into mNodesList and bound through a fresh WirelessNodesAdapter, so nodes added in
 * BLEScanActivity or WirelessWiFiActivity appear when the user returns. A long press opens a popup
 * whose delete entry leads to a confirmation dialog; confirming removes the node by MAC and
 * reloads the list. SetSkin runs before setContentView to pick a theme and title colors from the
 * saved skin preference.
 */
package pl.renrevan.mctreader;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import pl.renrevan.mctreader.NodesWireless.SDVWireless;

public class WirelessActivity extends AppCompatActivity {

	/**
	 * Colors chosen by SetSkin for the current skin; cRACStitletextcolor tints the action bar
	 * title.
	 */
	int cRACStitletextcolor, ccolorAccent, ctextColorSecondary;
	ActionBar actionBar;
	/**
	 * Localized title of the popup's delete item; popup clicks are matched against this text
	 * rather than an item id.
	 */
	String WirelessNodeDelete;
	ListView mListview;
	public static int inputfullnumber = 0;
	public static int outputfullnumber = 0;
	/**
	 * Filtered rows shown by the list; the adapter holds this same list object, so a long-press
	 * position indexes it directly.
	 */
	ArrayList<SDVWireless> mNodesList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs before setContentView so the chosen theme applies to the inflated layout.
		SetSkin();

		WirelessNodeDelete = getApplicationContext().getResources().getString(R.string.WirelessNodeDelete);

		setContentView(R.layout.activity_wireless);
		mListview = (ListView) findViewById(R.id.listViewWirelessDB);
		// Returning true consumes the long press, so no ordinary item click fires after the popup
		// opens.
		mListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				showPopupMenu(view, position);
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloading here, not only in onCreate, refreshes the list after returning from the scan
		// or WiFi screens that add nodes.
		updatelist();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_wireless, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_add_bt) {

			// Bluetooth nodes need BLE; without it a toast is shown and the scan screen is not
			// opened.
			if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
				Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(this, BLEScanActivity.class);
				startActivity(intent);
			}
			return true;
		}

		// Opens the WiFi add screen; the item is then passed on to the superclass handler.
		if (id == R.id.action_add_wifi) {

			Intent intent = new Intent(this, WirelessWiFiActivity.class);
			startActivity(intent);
		}

		return super.onOptionsItemSelected(item);
	}

	public void showPopupMenu(View v, int position) {

		PopupMenu popupMenu = new PopupMenu(this, v);
		MenuInflater menuInflater = popupMenu.getMenuInflater();
		menuInflater.inflate(R.menu.menu_wireless_popup, popupMenu.getMenu());
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Any other popup item is ignored but still reported as handled.
				if (item.getTitle().equals(WirelessNodeDelete)) DeleteNodeDialog(position);
				return true;
			}
		});
		popupMenu.show();
	}

	/**
	 * position indexes mNodesList, which is the same list the adapter shows, so it names the
	 * row that was long-pressed.
	 */
	void DeleteNodeDialog(final int position) {

		AlertDialog.Builder deletedialog = new AlertDialog.Builder(this);

		deletedialog.setTitle("confirm delete");
		// The node is captured now, so the OK handler deletes this node even though the list is
		// rebuilt afterwards.
		final SDVWireless x = mNodesList.get(position);
		deletedialog.setMessage(x.Name() + " " + x.Mac());
		deletedialog.setPositiveButton(this.getString(R.string.dialogok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Deletion is keyed by MAC address; updatelist then rereads the store so the
				// removed row disappears.
				EPSOcontainer.SDVDel(x.Mac());
				updatelist();
				dialog.dismiss();
			}
		});

		deletedialog.setNegativeButton(this.getString(R.string.dialogcancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		AlertDialog alert = deletedialog.create();
		alert.show();
	}

	private void SetSkin() {
		// An empty preference falls back to Dark; a value matching none of the five names leaves
		// the theme, colors and actionBar as they were.
		String skintype = settings.getPref("skintype", getApplicationContext());
		if (settings.isEmptyString(skintype)) skintype = "Dark";

		// Each branch sets the theme, fetches the support action bar, paints its background and
		// recolors the whole title with a ForegroundColorSpan covering 0 to its length.
		if (skintype.equals("Dark")) {
			setTheme(R.style.AppTheme_Dark);
			cRACStitletextcolor = getResources().getColor(R.color.RACStitletextcolordark);
			ctextColorSecondary = getResources().getColor(R.color.RACStitletextcolorlight);
			actionBar = getSupportActionBar();
			actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.RACSbackroundtitledark)));
			Spannable title = new SpannableString(actionBar.getTitle());
			title.setSpan(new ForegroundColorSpan(cRACStitletextcolor), 0, title.length(), 0);
			actionBar.setTitle(title);

			ccolorAccent = getResources().getColor(R.color.colorAccentdark);
		}

		if (skintype.equals("Light")) {
			setTheme(R.style.AppTheme);
			cRACStitletextcolor = getResources().getColor(R.color.RACStitletextcolorlight);
			ctextColorSecondary = getResources().getColor(R.color.RACStitletextcolordark);
			actionBar = getSupportActionBar();
			actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.RACSbackroundtitlelight)));
			Spannable title = new SpannableString(actionBar.getTitle());
			title.setSpan(new ForegroundColorSpan(cRACStitletextcolor), 0, title.length(), 0);
			actionBar.setTitle(title);

			ccolorAccent = getResources().getColor(R.color.colorAccentlight);
		}


		if (skintype.equals("Blue")) {
			setTheme(R.style.AppTheme_Blue);
			cRACStitletextcolor = getResources().getColor(R.color.RACStitletextcolorblue);
			ctextColorSecondary = getResources().getColor(R.color.RACStitletextcolorsecondaryblue);
			actionBar = getSupportActionBar();
			actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.RACSbackroundtitleblue)));
			Spannable title = new SpannableString(actionBar.getTitle());
			title.setSpan(new ForegroundColorSpan(cRACStitletextcolor), 0, title.length(), 0);
			actionBar.setTitle(title);

			ccolorAccent = getResources().getColor(R.color.colorAccentblue);
		}
		if (skintype.equals("Green")) {
			setTheme(R.style.AppTheme_Green);
			cRACStitletextcolor = getResources().getColor(R.color.RACStitletextcolorgreen);
			ctextColorSecondary = getResources().getColor(R.color.RACStitletextcolorsecondarygreen);
			actionBar = getSupportActionBar();
			actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.RACSbackroundtitlegreen)));
			Spannable title = new SpannableString(actionBar.getTitle());
			title.setSpan(new ForegroundColorSpan(cRACStitletextcolor), 0, title.length(), 0);
			actionBar.setTitle(title);

			ccolorAccent = getResources().getColor(R.color.colorAccentgreen);
		}
		if (skintype.equals("LightBlue")) {
			setTheme(R.style.AppThemeLightBlue);
			cRACStitletextcolor = getResources().getColor(R.color.RACStitletextcolorlightblue);
			ctextColorSecondary = getResources().getColor(R.color.RACStitletextcolordark);
			actionBar = getSupportActionBar();
			actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.RACSbackroundtitlelightblue)));
			Spannable title = new SpannableString(actionBar.getTitle());
			title.setSpan(new ForegroundColorSpan(cRACStitletextcolor), 0, title.length(), 0);
			actionBar.setTitle(title);

			ccolorAccent = getResources().getColor(R.color.colorAccentlight);
		}
	}

	/**
	 * Rebuilds mNodesList in place from the store, keeping only names with the "SDV" prefix (for
	 * example "SDV12" is kept and "XYZ1" dropped), then binds a new adapter so the view shows the
	 * fresh contents.
	 */
	void updatelist() {
		List<SDVWireless> db = EPSOcontainer.SDVList();
		mNodesList.clear();
		for (SDVWireless x : db) {
			if (x.Name().startsWith("SDV")) mNodesList.add(x);
		}
		WirelessNodesAdapter adapter = new WirelessNodesAdapter(this, mNodesList);
		mListview.setAdapter(adapter);
	}
}
