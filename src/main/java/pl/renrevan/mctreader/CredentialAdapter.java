/*
 * Lists credential strings one per row in credential_item's name field, and reuses recycled rows
 * through a ViewHolder stored as the view's tag.
 */
package pl.renrevan.mctreader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import pl.renrevan.mctreader.soap.ArrayOfCredentialData;

public class CredentialAdapter extends ArrayAdapter<String> {

    private int layoutResource;
    ArrayOfCredentialData arrayOfCredentialData;

    public CredentialAdapter(Context context, int layoutResource, String[] credentials, ArrayOfCredentialData credentialData) {
        super(context, layoutResource, credentials);
        this.layoutResource = layoutResource;
        this.arrayOfCredentialData = credentialData;
    }

    /**
     * With this constructor arrayOfCredentialData stays null; getView reads only the string array.
     */
    public CredentialAdapter(Context context, int layoutResource, String[] credentials) {
        super(context, layoutResource, credentials);
        this.layoutResource = layoutResource;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        String credential = getItem(position);

        ViewHolder viewHolder = null;

        if (convertView == null) {

            viewHolder = new ViewHolder();

            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            // Rows always come from credential_item, whatever layoutResource was passed. Only a
            // fresh row is inflated; a recycled row's holder comes from its tag.
            convertView = layoutInflater.inflate(R.layout.credential_item,null);

            viewHolder.name = (TextView) convertView.findViewById(R.id.credential_item_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        viewHolder.name.setText(credential);
        return convertView;
    }

    private static class ViewHolder {
        TextView name;
    }
}
