/*
 * List adapter over a list of NodeWifi that fills one wifilist_row per node. The list is held by
 * reference, so changes to it show up after the owner calls notifyDataSetChanged.
 */
package pl.renrevan.mctreader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import pl.renrevan.mctreader.NodesWireless.NodeWifi;

/**
 * Shows one row per node found by the Wi-Fi scan: IP, MAC, type and comment, each after its label.
 */
public class WifiNodesAdapter extends BaseAdapter {

	Context context;

	List<NodeWifi> mNodesList;
	/**
	 * Static, so every new adapter replaces it. All adapters then inflate with the last context
	 * given.
	 */
	private static LayoutInflater inflater = null;

	public WifiNodesAdapter(Context context, List<NodeWifi> nodelist) {

		this.context = context;
		mNodesList = nodelist;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public int getCount() {
		return mNodesList.size();
	}

	public Object getItem(int position) {
		return mNodesList.get(position);
	}

	public long getItemId(int position) {
		// The id is the position, so ids are not stable once the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// Reuses a recycled row when the list offers one. The row is inflated without a parent, so
		// the root's layout parameters are not applied.
		if (convertView == null)
			vi = inflater.inflate(R.layout.wifilist_row, null);

		TextView ip = (TextView) vi.findViewById(R.id.Wifilistrow_IP);
		TextView mac = (TextView) vi.findViewById(R.id.Wifilistrow_MAC);
		TextView type = (TextView) vi.findViewById(R.id.Wifilistrow_Type);
		TextView comment = (TextView) vi.findViewById(R.id.Wifilistrow_Comment);

		// Each line is the localized label, ": " and the node's value, so a null value shows as
		// "null".
		ip.setText(context.getResources().getString(R.string.nodeIP) + ": " + mNodesList.get(position).CurrentIP());
		mac.setText(context.getResources().getString(R.string.nodeMac) + ": " + mNodesList.get(position).MACaddress());
		type.setText(context.getResources().getString(R.string.nodeType) + ": " + mNodesList.get(position).Type());
		comment.setText(context.getResources().getString(R.string.nodeComment) + ": " + mNodesList.get(position).Comment());
		return vi;
	}
}
