/*
 * Lists shopping products, showing each item's name, quantity and place in a reused row layout.
 * Each bound row gets fixed margins, a translucent background and an entry animation.
 */
package com.belvidex.AcademiaCorpoMente.library;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvidex.AcademiaCorpoMente.R;
import com.belvidex.AcademiaCorpoMente.VirtualGymFoodPlanOldActivity;

import java.util.List;

public class CustomListViewShoppingProductsAdapter extends BaseAdapter {

    private int lastPosition = -1;
    List<VirtualGymFoodPlanOldActivity.ListViewItem> items;
    LayoutInflater inflater;
    Context context;

    public CustomListViewShoppingProductsAdapter(final Activity context, final List<VirtualGymFoodPlanOldActivity.ListViewItem> items) {
        this.items=items;

        this.inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

        this.context = context;
    }

    /*
     *
     * Defines the number of elements in the data
     */
    public int getCount() {
        // There is one row per item in the list passed to the constructor.
        return this.items.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /*
     * Renders each row, sets the data and the values in the row's UI Views
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        VirtualGymFoodPlanOldActivity.ListViewItem item =  this.items.get(position);

        View vi = convertView;
        // A row view is inflated only when no recycled view is given. The recycled view already
        // holds the same layout, so only the texts below need to change.
        if (convertView == null) {
            // Inflate each row's layout
            vi = this.inflater.inflate(R.layout.item_list_shoopping_products, null);
        }

        RelativeLayout itemRelativeLayoutProduct = (RelativeLayout) vi.findViewById(R.id.itemRelativeLayoutProduct); // layout

        final TextView txtProductName = (TextView)vi.findViewById(R.id.itemTextViewName);
        final TextView txtProductQuantity = (TextView)vi.findViewById(R.id.itemTextViewQuantity);
        final TextView txtProductLocal = (TextView)vi.findViewById(R.id.itemTextViewLocal);

        // The row's inner layout is given a margin of 35 px on all four sides on every bind.
        RelativeLayout.LayoutParams parameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int margin = 35;
        parameters.setMargins(margin, margin, margin, margin);
        itemRelativeLayoutProduct.setLayoutParams(parameters);
        // The background is set to transparent and then given alpha 140 out of 255, which is about
        // 55% opacity.
        vi.setBackgroundColor(Color.TRANSPARENT);
        vi.getBackground().setAlpha(140);
        txtProductName.setText(item.name);
        txtProductQuantity.setText(item.quantity);
        txtProductLocal.setText(item.local);
        // The animation runs on every bind, so rows animate again when they scroll back into view.
        Animation animation = AnimationUtils.loadAnimation(this.context, R.anim.up_from_bottom);
        vi.startAnimation(animation);
        lastPosition = position;
        return vi;
    }

}
