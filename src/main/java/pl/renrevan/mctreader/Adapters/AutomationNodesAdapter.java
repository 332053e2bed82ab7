/*
 * Builds list rows for a list of AutomationNodes, each row showing the node's Name() in the
 * Anlistrow_Name view of automationnodes_row. The list is held by reference, so a caller that
 * changes it must then call notifyDataSetChanged. getView reuses a recycled row when the ListView
 * offers one and inflates a new one otherwise.
 */
package pl.renrevan.mctreader.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import pl.renrevan.mctreader.AutomationNodes;
import pl.renrevan.mctreader.R;

/**
 * Shows one row per automation node: its name.
 */
public class AutomationNodesAdapter extends BaseAdapter {

    Context context;

    List<AutomationNodes> mNodesList;
    /**
     * Static, so every instance shares one inflater, and each constructor replaces it with one
     * from its own context.
     */
    private static LayoutInflater inflater = null;

    public AutomationNodesAdapter(Context context, List<AutomationNodes> nodelist) {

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
        // The row id is just the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(R.layout.automationnodes_row, null);

        TextView name = (TextView) vi.findViewById(R.id.Anlistrow_Name);
        name.setText(mNodesList.get(position).Name());
        return vi;
    }
}
