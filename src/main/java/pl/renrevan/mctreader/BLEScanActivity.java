/*
 * Finds nearby Bluetooth LE devices and lists each one with its name, address and last signal
 * strength. onCreate closes the screen when LE support or a Bluetooth adapter is missing.
 * Otherwise onResume starts a scan and onPause stops it, and scanLeDevice is the one place that
 * starts a scan, stops it and schedules the automatic stop. Results arrive in mLeScanCallback,
 * which moves to the UI thread and updates two parallel lists, mDevices and mRssi, that
 * DeviceAdapter reads by the same position. mScanning decides which menu item, scan or stop, is
 * shown.
 */
package pl.renrevan.mctreader;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Scans for Bluetooth LE devices for a while and lists the ones found; the menu starts and stops
 * the scan.
 */
public class BLEScanActivity extends AppCompatActivity {

    /**
     * Scan length in milliseconds: 10000 ends the scan 10 seconds after it starts.
     */
    private static final long SCAN_PERIOD = 10000;

    BluetoothAdapter mBluetoothAdapter;
    boolean mScanning;
    Handler mHandler = new Handler();
    ListView mListview;
    ArrayList<BluetoothDevice> mDevices = new ArrayList<>();
    /**
     * RSSI in dBm for the device at the same index in mDevices; the two lists are only changed
     * together.
     */
    ArrayList<Integer> mRssi = new ArrayList<>();
    DeviceAdapter mAdapter = new DeviceAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blescan);

        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter is only called when the system returned a manager; a null from either step
        // leads to the toast and finish below.
        mBluetoothAdapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Only asks the user to turn Bluetooth on; the screen carries on whatever the answer.
        if (!mBluetoothAdapter.isEnabled())
            startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));

        mListview = (ListView) findViewById(android.R.id.list);
        mListview.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check covers the case where onCreate finished the screen before an adapter was
        // found.
        if (mBluetoothAdapter != null) scanLeDevice(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mBluetoothAdapter != null) scanLeDevice(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_blescan, menu);
        menu.findItem(R.id.menu_scan).setVisible(!mScanning);
        menu.findItem(R.id.menu_stop).setVisible(mScanning);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_scan) {
            // Clearing both lists and notifying the adapter empties the shown list before the new
            // scan fills it again.
            mDevices.clear();
            mRssi.clear();
            mAdapter.notifyDataSetChanged();
            scanLeDevice(true);
            return true;
        }
        if (id == R.id.menu_stop) {
            scanLeDevice(false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    Runnable mStopScan = new Runnable() {
        @Override
        public void run() {
            scanLeDevice(false);
        }
    };

    void scanLeDevice(boolean enable) {
        // Removing any pending stop first gives a restarted scan a full SCAN_PERIOD, and leaves no
        // timer behind after a manual stop.
        mHandler.removeCallbacks(mStopScan);
        if (enable) {
            // The scan stops by itself after SCAN_PERIOD.
            mHandler.postDelayed(mStopScan, SCAN_PERIOD);
            mScanning = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
        // Rebuilds the menu so that onCreateOptionsMenu shows scan or stop to match mScanning.
        invalidateOptionsMenu();
    }

    BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
            // The callback need not run on the UI thread, and the lists and adapter are only
            // touched there, so the work is posted to it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // indexOf compares with BluetoothDevice.equals, so a device seen again only
                    // has its RSSI replaced. For example, a second report of -60 for the device at
                    // index 2 sets mRssi[2] to -60 and adds no row.
                    int i = mDevices.indexOf(device);
                    if (i < 0) {
                        mDevices.add(device);
                        mRssi.add(rssi);
                    } else mRssi.set(i, rssi);
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    };

    class DeviceAdapter extends BaseAdapter {

        public int getCount() {
            return mDevices.size();
        }

        public Object getItem(int position) {
            return mDevices.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View vi = convertView;
            if (convertView == null)
                vi = getLayoutInflater().inflate(R.layout.ble_listitem_device, null);

            TextView name = (TextView) vi.findViewById(R.id.BLEdevice_name);
            TextView address = (TextView) vi.findViewById(R.id.BLEdevice_address);
            TextView memo = (TextView) vi.findViewById(R.id.BLEdevice_memo);

            BluetoothDevice device = mDevices.get(position);
            String deviceName = device.getName();
            // A device with no name, or an empty one, shows the unknown_device text.
            if (deviceName != null && deviceName.length() > 0) name.setText(deviceName);
            else name.setText(R.string.unknown_device);
            address.setText(device.getAddress());
            // Shows, for example, "RSSI -72 dBm".
            memo.setText("RSSI " + mRssi.get(position) + " dBm");
            return vi;
        }
    }
}
