/*
 * Backs an Android list of PtPeriod rows, each showing reformatted dates, a reservation or payment
 * count, an active or inactive marker and an alpha-shaded background. The constructor uses the
 * caller's list as the visible list and copies it into allItems, the full set that both filter
 * overloads start from. The filters clear and refill the visible list in place, then call
 * notifyDataSetChanged so the view redraws. Row colours depend on the order in which rows are
 * first drawn and are keyed by position, so they stay the same through scrolling and filtering.
 */
package com.belvidex.AcademiaCorpoMente.library.ptInfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvidex.AcademiaCorpoMente.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class CustomListPeriodsAdapter extends BaseAdapter {

    /**
     * Finds the row's child views once per inflated row; recycled rows get them back through the
     * view tag instead of searching again.
     */
    public static class ViewHolder {
        private TextView textViewState,textViewVagas,textViewPeriodDates;
        private View viewStateColor;
        private LinearLayout linearLayoutInfo;
        private ImageButton imageButtonExpand;
        private ImageView imageViewArrow;

        ViewHolder(View row) {
            textViewPeriodDates = (TextView)row.findViewById(R.id.textViewPeriodDates);
            textViewState = (TextView)row.findViewById(R.id.textViewState);
            textViewVagas = (TextView)row.findViewById(R.id.textViewVagas);
            viewStateColor = row.findViewById(R.id.viewStateColor);
            imageViewArrow = (ImageView) row.findViewById(R.id.imageViewArrow);

        }
    }


    /**
     * Alpha percentages: valueColor steps by sumValueColor between endValueColor and
     * startValueColor, with isUp as the direction, so it only ever holds 50, 70 or 90.
     */
    int endValueColor = 50;
    private boolean isUp = true;
    int startValueColor = 90;
    int valueColor = startValueColor;
    int sumValueColor = 20;
    /**
     * items is the same list object the constructor received, so filtering also changes the
     * caller's list; allItems is the unfiltered copy.
     */
    private List<PtPeriod> items;
    private List<PtPeriod> allItems;
    private final Context context;

    /**
     * Keyed by position plus two; holds the colour string already used for that row.
     */
    private HashMap<Integer,String> arrayOfColor;
    @SuppressLint("UseSparseArrays")
    public CustomListPeriodsAdapter(Context activity, List<PtPeriod> items){
        this.context = activity;
        this.items = items;
        allItems = new ArrayList<>();
        allItems.addAll(items);
        arrayOfColor = new HashMap<>();
    }
    @Override
    public int getCount() {

        return items.size();
    }

    @Override
    public PtPeriod getItem(int position) {

        return items.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat dateFormat2 = new SimpleDateFormat("dd-MM-yyyy");
    @Override
    @SuppressLint({"SetTextI18n", "SimpleDateFormat"})
    public View getView(int position, View convertView, ViewGroup parent) {
        PtPeriod item = items.get(position);
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.item_list_periods, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else{
            holder = (ViewHolder)convertView.getTag();
        }

       // Row backgrounds alternate the alpha of the gym colour between the start and end values; each row's colour is cached
       if(!arrayOfColor.containsKey(position+2)) {
           // The first new row finds 90 and turns downward, so rows drawn for the first time get
           // 70, 50, 70, 90, 70, 50 and so on.
           if (valueColor == startValueColor) {
               isUp = false;
           } else if (valueColor == endValueColor) {
               isUp = true;
           }

           // position is never negative, so position + 2 is never 1 and each new row moves one
           // step.
           if (isUp && position + 2 != 1)
               valueColor += sumValueColor;
           else if (!isUp && position + 2 != 1)
               valueColor -= sumValueColor;

           // Converts the percentage to an alpha byte: 50 gives 127.5, which rounds to 128, hex
           // 80. Every reachable value is at least 128, so the hex string is always two digits.
           float floatColor = (float) ((double) valueColor / 100 * 255);
           int decimalColor = Math.round(floatColor);
           String hexaColor = Integer.toHexString(decimalColor);
           String colorStr = context.getResources().getString(R.string.gymColor);
           // Puts the alpha in front of the gymColor resource to form #AARRGGBB, so that resource
           // is expected to hold RRGGBB digits. Color.parseColor throws IllegalArgumentException
           // on text it cannot read.
           String hexaColorParse = ("#" + hexaColor + colorStr).toUpperCase();

           convertView.setBackgroundColor(Color.parseColor(hexaColorParse));
           arrayOfColor.put(position + 2, hexaColorParse);
       }else{
           String value = arrayOfColor.get(position+2);
           convertView.setBackgroundColor(Color.parseColor(value));
       }
        try {

            String dateInicialFormated = dateFormat2.format(dateFormat.parse(item.dataInicial));
            String dateFinalFormated = dateFormat2.format(dateFormat.parse(item.dataFinal));

            holder.textViewPeriodDates.setText(dateInicialFormated + " / "+ dateFinalFormated );
        } catch (ParseException e) {
            holder.textViewPeriodDates.setText(item.dataInicial + " / "+ item.dataFinal );
        }

        // This is the default text; the type check below replaces it for other period types.
        holder.textViewVagas.setText(item.totalReservations + "/" +item.totalSessions);
        // Any value other than 0 shows as active here, while the filters count only 1 as active.
        if(item.active == 0){
            holder.viewStateColor.setBackgroundColor(context.getResources().getColor(R.color.cancelStatus));
            holder.textViewState.setText(context.getString(R.string.inativated));
        }else{
            holder.viewStateColor.setBackgroundColor(context.getResources().getColor(R.color.confirmStatus));
            holder.textViewState.setText(context.getString(R.string.active));
        }

        // Both branches set visibility because recycled rows keep the previous row's state.
        if(item.fk_idTipoPeriodoReserva!=1){
            holder.textViewVagas.setText(String.valueOf(item.numTotalPagamentos));
            holder.imageViewArrow.setVisibility(View.GONE);
        }else{
            holder.imageViewArrow.setVisibility(View.VISIBLE);
        }


        return convertView;

    }

    /**
     * Both flags keep every period, one flag keeps periods with active 1 or 0, and neither flag
     * leaves the list empty.
     */
    public void filter(Boolean ative, Boolean inative){

        items.clear();
        if(ative && inative){
            items.addAll(allItems);
        }else{
            for (PtPeriod ptPeriod : allItems) {
                if(ative){
                    if(ptPeriod.active == 1){
                        items.add(ptPeriod);
                    }
                }
                if( inative){
                    if(ptPeriod.active == 0){
                        items.add(ptPeriod);
                    }
                }
            }
        }
        this.notifyDataSetChanged();
    }

    // Keeps periods whose months (from the start month through the end month) include the given month
    public void filter(Boolean fitroAtive, Boolean fitroInative, Integer filterMounth, Integer filterYear) {
        // Unlike the other overload, this one applies the month check even when both flags are
        // set. A period whose dates fail to parse is kept whatever the month.
        Calendar dataInicial, dataFinal, data;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        items.clear();
        for (PtPeriod ptPeriod : allItems) {

            if(fitroAtive) {
                if (ptPeriod.active == 1) {
                    dataInicial = Calendar.getInstance();
                    dataFinal = Calendar.getInstance();
                    data = Calendar.getInstance();

                    // Calendar months are zero-based, so filterMounth runs from 1 to 12. data
                    // keeps the current time of day from getInstance, which puts day 1 of the
                    // start month after the period start, which sits at midnight.
                    data.set(filterYear, filterMounth - 1, 1);
                    try {
                        dataInicial.setTime(dateFormat.parse(ptPeriod.dataInicial));
                        dataInicial.set(Calendar.DAY_OF_MONTH, 1);
                        dataFinal.setTime(dateFormat.parse(ptPeriod.dataFinal));
                        // Moves the end to day 1 of the following month so that the range end is
                        // exclusive. Calendar is lenient by default, so December rolls over to
                        // January. For example, a period from month 3 to month 5 matches filter
                        // months 3, 4 and 5 but not 6.
                        dataFinal.set(Calendar.MONTH, dataFinal.get(Calendar.MONTH) + 1);
                        dataFinal.set(Calendar.DAY_OF_MONTH, 1);

                        if (data.after(dataInicial) && data.before(dataFinal)) {
                            items.add(ptPeriod);
                        }

                    } catch (ParseException e) {
                        items.add(ptPeriod);
                    }
                }
            }

            if(fitroInative) {
                if (ptPeriod.active == 0) {
                    dataInicial = Calendar.getInstance();
                    dataFinal = Calendar.getInstance();
                    data = Calendar.getInstance();

                    // Day 2 lies in the same month and falls after the midnight start at any time
                    // of day.
                    data.set(filterYear, filterMounth - 1, 2);
                    try {
                        dataInicial.setTime(dateFormat.parse(ptPeriod.dataInicial));
                        dataInicial.set(Calendar.DAY_OF_MONTH, 1);
                        dataFinal.setTime(dateFormat.parse(ptPeriod.dataFinal));
                        dataFinal.set(Calendar.MONTH, dataFinal.get(Calendar.MONTH) + 1);
                        dataFinal.set(Calendar.DAY_OF_MONTH, 1);

                        if (data.after(dataInicial) && data.before(dataFinal)) {
                            items.add(ptPeriod);
                        }

                    } catch (ParseException e) {
                        items.add(ptPeriod);
                    }
                }
            }
        }

        this.notifyDataSetChanged();
    }
}
