/*
 * Builds a four-column grid of plain Views, each filled with one of twelve fixed opaque ARGB
 * colours. The adapter's items are those colour Integers, so whatever reads the item at a clicked
 * position gets the colour itself; item 7, for example, is 0xFFF44336.
 */
package com.jalvovik.digihudspeedometer;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

public class ColorPicker {

    private static final Integer[] COLORS = {
            0xFFFFFFFF, 0xFF00E676, 0xFF76FF03, 0xFFFFEB3B,
            0xFFFFC107, 0xFFFF9800, 0xFFFF5722, 0xFFF44336,
            0xFFFF4081, 0xFFE040FB, 0xFF448AFF, 0xFF18FFFF};

    // A grid of colour cells; its adapter items are the colours as Integers.
    public static GridView getColorPicker(Activity activity) {
        GridView grid = new GridView(activity);
        grid.setNumColumns(4);
        // Resource id 0 is passed because getView is overridden and never inflates a layout.
        grid.setAdapter(new ArrayAdapter<Integer>(activity, 0, COLORS) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View cell = convertView != null ? convertView : new View(getContext());
                // Each cell fills its column and is 150 pixels tall; recycled cells are only
                // recoloured.
                cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150));
                cell.setBackgroundColor(getItem(position));
                return cell;
            }
        });
        return grid;
    }
}
