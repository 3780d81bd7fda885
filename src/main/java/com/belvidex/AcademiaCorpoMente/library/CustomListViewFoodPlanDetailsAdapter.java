/*
 * Binds food-plan detail rows, each showing one food's protein, lipid and carbohydrate amounts
 * with a checkbox that includes or excludes that food from the macro totals. Unchecked rows are
 * remembered by position in a set, so a recycled view is restored to the right state. Toggling a
 * box adds or subtracts that food's macros from the running sums kept in every item. It then asks
 * the hosting activity to redraw its chart with the new sums, so the context must be that
 * activity.
 */
package com.belvidex.AcademiaCorpoMente.library;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.belvidex.AcademiaCorpoMente.R;
import com.belvidex.AcademiaCorpoMente.VirtualGymFoodPlanDetailsActivity;
import com.belvidex.AcademiaCorpoMente.VirtualGymFoodPlanDetailsActivity.ListViewItem;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CustomListViewFoodPlanDetailsAdapter extends BaseAdapter {

    List<ListViewItem>  items;
    LayoutInflater      inflater;
    Context             context;
    View                lastView;
    View                lastViewObs;
    private ProgressDialog progressDialog;
    /**
     * Positions whose checkbox is off; a position absent from the set counts as checked, so every
     * row starts checked.
     */
    private Set<Integer> uncheckedPositions = new HashSet<Integer>();

    public CustomListViewFoodPlanDetailsAdapter(Activity context, List<ListViewItem> items ) {
        this.items = items;
        this.inflater   = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        this.context    = context;
        this.lastView   = null;
        this.lastViewObs   = null;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView( final int position, View convertView, ViewGroup parent ) {
        final ListViewItem              item            = items.get( position );
        View                            vi              = convertView;


        if( convertView == null ) {
            vi = inflater.inflate( R.layout.item_list_food_plan_details, null );
        }


            CheckBox checkBox1 = (CheckBox) vi.findViewById(R.id.checkBoxMacroNutrientes);
            // The old listener is removed before setChecked; otherwise restoring a recycled row's
            // state would fire the previous row's listener and change the sums.
            checkBox1.setOnCheckedChangeListener(null);
            checkBox1.setChecked(!uncheckedPositions.contains(position));

            TextView    textviewItemQuantidadeProt  = (TextView)vi.findViewById(R.id.textviewItemQuantidadeProt);
            TextView    textviewItemQuantidadeLip  = (TextView)vi.findViewById(R.id.textviewItemQuantidadeLip);
            TextView    textviewItemQuantidadeHC  = (TextView)vi.findViewById(R.id.textviewItemQuantidadeHC);

            TextView    itemTextViewName            = (TextView)vi.findViewById(R.id.itemTextViewName);
            TextView    itemTextViewCalorias        = (TextView)vi.findViewById(R.id.textviewItemCalorias);
            TextView    itemTextViewQauntidade      = (TextView)vi.findViewById(R.id.itemTextViewQauntidade);

            // With a single item the box is hidden, so that item cannot be excluded from the
            // totals.
            if(getCount() == 1){
                checkBox1.setVisibility(View.GONE);
            }else{
                checkBox1.setVisibility(View.VISIBLE);
            }

            checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                // Each item carries the totals, and each toggle shifts all of them by this item's
                // values; e.g. a protein sum of 30 with this item at 10 becomes 20 on uncheck and
                // 30 again on recheck. The macro strings must parse as floats, or Float.valueOf
                // throws.
                if(isChecked) uncheckedPositions.remove(position); else uncheckedPositions.add(position);
                if(isChecked){
                    for(ListViewItem lv:items){
                        lv.setSumMacroProteinas(lv.sumMacroProteinas + Float.valueOf(item.macroProteinas));
                        lv.setSumMacroLipidos(lv.sumMacroLipidos + Float.valueOf(item.macroLipidos));
                        lv.setSumMacroHC(lv.sumMacroHC + Float.valueOf(item.macroHC));
                    }
                }else if(!isChecked){
                    for(ListViewItem lv:items){
                        lv.setSumMacroProteinas(lv.sumMacroProteinas - Float.valueOf(item.macroProteinas));
                        lv.setSumMacroLipidos(lv.sumMacroLipidos - Float.valueOf(item.macroLipidos));
                        lv.setSumMacroHC(lv.sumMacroHC - Float.valueOf(item.macroHC));
                    }
                }

                    // The cast requires the Activity passed to the constructor to be
                    // VirtualGymFoodPlanDetailsActivity; the chart is fed the updated sums read
                    // from this row's item.
                    VirtualGymFoodPlanDetailsActivity listExec = (VirtualGymFoodPlanDetailsActivity)context;
                    listExec.getChartsData(Constants.URL_GERAL_CHARTS_MACRO_NUTRIENTES,item.getSumMacroProteinas(), item.getSumMacroLipidos(), item.getSumMacroHC());
                }
            });

            // Macro amounts are shown with the unit abbreviation appended directly, with no space;
            // calories are shown as given.
            textviewItemQuantidadeLip.setText(item.macroLipidos + item.abreviatura);
            textviewItemQuantidadeHC.setText(item.macroHC + item.abreviatura);
            textviewItemQuantidadeProt.setText(item.macroProteinas +  item.abreviatura);


            itemTextViewName.setText(item.nomeAlimento);
            itemTextViewQauntidade.setText(item.quantidade + " " + item.abreviaturaReceita);

            itemTextViewCalorias.setText(item.calorias);

        return vi;
    }

}
