/*
 * List adapter that shows one shopping row per item, with the food name, the quantity followed by
 * its unit abbreviation, and the place. It keeps a reference to the list it was given and inflates
 * a row layout only when no recycled view is passed in.
 */
package com.belvidex.AcademiaCorpoMente.library;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belvidex.AcademiaCorpoMente.R;
import com.belvidex.AcademiaCorpoMente.VirtualGymShoppingList;

import java.util.List;

/**
 * CustomListViewShoppingListNewAdapter lista de compras do plano alimentar: alimento, quantidade e local.
 */
public class CustomListViewShoppingListNewAdapter extends BaseAdapter {

    List<VirtualGymShoppingList.ListViewItem> items;
    LayoutInflater inflater;

    public CustomListViewShoppingListNewAdapter(final Activity context, final List<VirtualGymShoppingList.ListViewItem> items) {
        this.items = items;
        // The inflater is fetched once from the activity and reused for every row.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position.
        return position;
    }

    /*
     * Renders each row, sets the data and the values in the row's UI Views
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        VirtualGymShoppingList.ListViewItem item = this.items.get(position);

        View vi = convertView;
        // Rows are reused, so the three texts are set again on every call.
        if (convertView == null) {
            vi = this.inflater.inflate(R.layout.item_list_shoopping_products, null);
        }

        TextView txtProductName = (TextView) vi.findViewById(R.id.itemTextViewName);
        TextView txtProductQuantity = (TextView) vi.findViewById(R.id.itemTextViewQuantity);
        TextView txtProductLocal = (TextView) vi.findViewById(R.id.itemTextViewLocal);

        txtProductName.setText(item.nomeAlimento);
        // Quantity and abbreviation are joined with a space: 250 and "g" give "250 g"; a null
        // field appears as the text "null".
        txtProductQuantity.setText(item.quantidade + " " + item.abreviatura);
        txtProductLocal.setText(item.local);

        return vi;
    }

}
