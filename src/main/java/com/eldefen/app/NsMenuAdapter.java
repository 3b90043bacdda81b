/*
 * List adapter of the home screen's drawer: one row per section header (its title) and one per
 * entry (icon and title), in the order they are added, so a row's position is the click position
 * HomeActivityAll handles (after the logo header view the ListView adds in front).
 */
package com.eldefen.app;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class NsMenuAdapter extends ArrayAdapter<NsMenuItemModel> {

    public NsMenuAdapter(Context context) {
        super(context, 0);
    }

    public void addHeader(int title) {
        add(new NsMenuItemModel(title, 0, true));
    }

    public void addItem(NsMenuItemModel itemModel) {
        add(itemModel);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).isHeader ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        return !getItem(position).isHeader;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NsMenuItemModel item = getItem(position);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (item.isHeader) {
            TextView header = (TextView) (convertView != null ? convertView
                    : inflater.inflate(R.layout.ns_menu_row_header, parent, false));
            // A title id of 0 (a name getIdentifier did not find) shows an empty row.
            header.setText(item.title != 0 ? getContext().getString(item.title) : "");
            return header;
        }
        View row = convertView != null ? convertView : inflater.inflate(R.layout.ns_menu_row, parent, false);
        ((TextView) row.findViewById(R.id.menurow_title)).setText(item.title != 0 ? getContext().getString(item.title) : "");
        ((ImageView) row.findViewById(R.id.menurow_icon)).setImageResource(item.iconRes);
        TextView counter = (TextView) row.findViewById(R.id.menurow_counter);
        counter.setText(item.counter > 0 ? String.valueOf(item.counter) : "");
        return row;
    }
}
