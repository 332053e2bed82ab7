/*
 * Binds a list of SDVWireless nodes to ListView rows, each showing name, type, comment and MAC
 * after localized labels. The adapter keeps the caller's list reference, so the row count and
 * contents follow that list.
 */
package pl.renrevan.mctreader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import pl.renrevan.mctreader.NodesWireless.SDVWireless;

public class WirelessNodesAdapter extends BaseAdapter {

	Context context;

	List<SDVWireless> mNodesList;
	String[] defico;
	/**
	 * Static, so each new adapter replaces the inflater used by all instances.
	 */
	private static LayoutInflater inflater = null;

	public WirelessNodesAdapter(Context context, List<SDVWireless> nodelist) {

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
		// Row ids are just positions, so they change when the list is rebuilt.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// A recycled row is reused as it is; a new row is inflated only when none is offered, and
		// the text fields below are always overwritten.
		if (convertView == null)
			vi = inflater.inflate(R.layout.wirelessnodes_row, null);

		TextView name = (TextView) vi.findViewById(R.id.Wifilistrow_Name);
		TextView comment = (TextView) vi.findViewById(R.id.Wifilistrow_Comment);
		TextView type = (TextView) vi.findViewById(R.id.Wifilistrow_Type);
		TextView mac = (TextView) vi.findViewById(R.id.Wifilistrow_MAC);

		name.setText(context.getResources().getString(R.string.nodeName) + ": " + mNodesList.get(position).Name());
		type.setText(context.getResources().getString(R.string.nodeType) + ": " + mNodesList.get(position).Type());
		comment.setText(context.getResources().getString(R.string.nodeComment) + ": " + mNodesList.get(position).Comment());
		mac.setText(context.getResources().getString(R.string.nodeMac) + ": " + mNodesList.get(position).Mac());
		return vi;
	}
}
