/*
 * List adapter for the font dialog. It shows each fontname's name field in a simple_list_item_1
 * row and reuses recycled rows, rather than relying on ArrayAdapter's toString text.
 */
package com.jalvovik.digihudspeedometer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class fontsAdapter extends ArrayAdapter<fontname> {

    public fontsAdapter(Context context, ArrayList<fontname> fontnames) {
        super(context, android.R.layout.simple_list_item_1, fontnames);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated in the dialog's context, so they take the dialog's text colour.
        TextView row = (TextView) (convertView != null ? convertView : LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_1, parent, false));
        // Only the name field is shown, so fontname needs no toString.
        row.setText(getItem(position).name);
        return row;
    }
}
