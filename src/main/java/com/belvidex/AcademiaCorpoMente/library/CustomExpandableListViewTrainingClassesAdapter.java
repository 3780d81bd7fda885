/*
 * Renders an expandable list where each group header is a title string and each child is a class
 * card built from a ListViewItemClasses record looked up by that title. The list view calls
 * getGroupView and getChildView as rows scroll into sight. getChildView shares adapter-wide state
 * across calls: a per-position background-color cache and a rolling alpha value, plus the last
 * observations row that was opened. Because of that shared state, the colors depend on the order
 * in which child rows are first drawn, and only one observations panel stays open at a time.
 */
package com.belvidex.AcademiaCorpoMente.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvidex.AcademiaCorpoMente.R;
import com.belvidex.AcademiaCorpoMente.VirtualGymListExercisesActivity;
import com.belvidex.AcademiaCorpoMente.lazyImages.ImageLoaderImageProf;
import com.belvidex.AcademiaCorpoMente.navigationdrawer.MainActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CustomExpandableListViewTrainingClassesAdapter extends BaseExpandableListAdapter {
    private Context _context;
    private List<String> _listDataHeader; // header titles
    // child data: header title -> classes of that group
    private HashMap<String, List<VirtualGymListExercisesActivity.ListViewItemClasses>> _listDataChild;
    /**
     * Loads professor photos into the card images; it is built once per adapter and its cache is
     * emptied on creation.
     */
    private ImageLoaderImageProf imageLoader;

    // child position -> background color already computed for it
    private HashMap<Integer, String> arrayOfColor;

/**
 * isUp - Indicate if the color is UP or DOWN
 * startValueColor - define the start value for the colors of list. 100 => 100%
 * valueColor - Current value of the color
 */
    private boolean isUp = true;
    /**
     * Alpha percentages move between this start value and 50 in steps of 20.
     */
    private int startValueColor = 90;
    /**
     * Shared across every group and child, so each new uncached position continues from whatever
     * value the previous new position left here.
     */
    private int valueColor = startValueColor;

    // Observations row and text opened last, closed when another one is toggled
    private View lastView;
    private View lastViewObs;

    /**
     * The header list and child map are stored as given, so the keys in listChildData must match
     * the header strings exactly.
     */
    @SuppressLint("UseSparseArrays")
    public CustomExpandableListViewTrainingClassesAdapter(Context context, List<String> listDataHeader,
                                                          HashMap<String, List<VirtualGymListExercisesActivity.ListViewItemClasses>> listChildData)
    {

        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
        arrayOfColor = new HashMap<>();
        lastView = null;
        lastViewObs = null;

        // The application context is used so the loader does not hold on to the hosting screen.
        imageLoader = new ImageLoaderImageProf(context.getApplicationContext());
        imageLoader.clearCache();
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Resolves the group title first and then indexes that group's list, so a title with no
        // map entry fails here.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are only unique within a group, which matches hasStableIds returning false.
        return childPosition;
    }

    /**
     * Method which populate the row card view
     *
     * @param groupPosition
     * @param childPosition
     * @param isLastChild
     * @param convertView
     * @param parent
     * @return convertView
     */
    @SuppressLint("SetTextI18n")
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Every bind re-reads the record, because a recycled convertView still shows the previous
        // row's data.
        final VirtualGymListExercisesActivity.ListViewItemClasses childText = (VirtualGymListExercisesActivity.ListViewItemClasses) getChild(groupPosition, childPosition);
        // This 1-based position is the color cache key and does not include the group, so child 2
        // of every group gets the same color once cached.
        final int positionValue = childPosition+1;
        // Only inflates when there is no view to reuse; every field below is overwritten so
        // recycled rows do not keep stale content.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.item_list_exercise_child, null);
        }
        /**
         * XML VIEWS REFERENCES
         */
        //TextView
        final TextView itemTextViewTitle = (TextView) convertView.findViewById(R.id.itemTextViewTitle);
        TextView itemTextViewData = (TextView) convertView.findViewById(R.id.itemTextViewData);
        final TextView itemTextViewObservacoesLabel = (TextView) convertView.findViewById(R.id.itemTextViewObservacoesLabel);
        final TextView txtObservacoes = (TextView) convertView.findViewById(R.id.itemTextViewObservacoes);
        TextView itemProfessor = (TextView) convertView.findViewById(R.id.itemProfessor);
        //ImageView
        ImageView itemImageViewModalidade = (ImageView) convertView.findViewById(R.id.itemImageViewModalidade);
        ImageView itemImageViewExercise = (ImageView) convertView.findViewById(R.id.itemImageViewExercise);
        ImageView fotoProfs = (ImageView) convertView.findViewById(R.id.fotoProf);
        ImageView itemImageViewInfo = (ImageView)convertView.findViewById(R.id.itemImageViewInfo);
        final ImageView itemTextViewObservacoesIV = (ImageView) convertView.findViewById(R.id.itemTextViewObservacoesIV);
        //LinearLayout
        final LinearLayout txtObservacoesLL = (LinearLayout) convertView.findViewById(R.id.itemObservacoesLL);
        //RelativeLayout
        RelativeLayout relativeLayoutBackground = (RelativeLayout) convertView.findViewById(R.id.relativeLayoutBackground);

        //[background]
        if(!arrayOfColor.containsKey(positionValue)) {
            //work out valueColor/100 * 255 and convert it to hexadecimal in order to obtain
            //the alpha of the gradient, cached per position
            if(valueColor==startValueColor){
                // Reverses direction at the ends: at 90 it heads down, at 50 it heads back up.
                isUp = false;
            } else if(valueColor==50){
                isUp = true;
            }
            // Position 1 keeps the current value, and every other new position moves it by 20.
            // Starting fresh, positions 1..6 get 90, 70, 50, 70, 90, 70.
            int sumValueColor = 20;
            if (isUp && positionValue!=1) {
                valueColor = valueColor + sumValueColor;
            } else if (!isUp && positionValue!=1){
                valueColor = valueColor - sumValueColor;
            }

            // For example, 70 gives 178.5, which rounds to 179, or hex b3; 90 gives 230, or e6; 50
            // gives 128, or 80.
            float floatColor = (float) (valueColor / 100.0 * 255.0);
            //round the floatColor to the nearest whole number.
            int decimalColor = Math.round(floatColor);
            // Values stay between 128 and 230, so the hex string is always two digits and the
            // alpha byte has a fixed width.
            String hexaColor = Integer.toHexString(decimalColor);
            // obtain the gym color to which this transparency is applied
            Resources resources = _context.getResources();
            String colorStr = resources.getString(R.string.gymColor);

            // The result is "#" plus two alpha digits plus the resource string, so
            // Color.parseColor only accepts it when gymColor is six hex digits, forming #AARRGGBB.
            String hexaColorParse = ("#" + hexaColor + colorStr).toUpperCase();
            // set the background color of the item
            relativeLayoutBackground.setBackgroundColor(Color.parseColor(hexaColorParse));
            // Caching means a scrolled-back row keeps its first color instead of advancing
            // valueColor again.
            arrayOfColor.put(positionValue, hexaColorParse);
        } else {
            // Already computed: reuse the stored color string so the alternating pattern stays
            // stable.
            String value = arrayOfColor.get(positionValue);
            relativeLayoutBackground.setBackgroundColor(Color.parseColor(value));
        }
        /**
         * Apply data to the TextView
         */
        itemTextViewTitle.setText(childText.descricaoAula);
        /**
         * Set text data
         */
        itemProfessor.setText(_context.getString(R.string.label_professor) + " " + childText.nickname);
        // Looks up a drawable named "level_" plus the lowercased code at run time; getIdentifier
        // returns 0 when no such drawable exists.
        int resId = _context.getResources().getIdentifier("level_"
                + childText.code.toLowerCase(), "drawable", _context.getPackageName());
        //Level icon for the class code
        itemImageViewExercise.setImageResource(resId);

        // hora must be "HH:mm:ss"; the end time is shown without seconds.
        SimpleDateFormat DATE_FORMAT_COMPLETE_HOUR = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat DATE_FORMAT_HOUR_MINUTS = new SimpleDateFormat("HH:mm");

        Date horaInicioAula = null;
        try {
            // If parsing fails, the exception is only printed and the row falls back to showing
            // the location alone.
            horaInicioAula = DATE_FORMAT_COMPLETE_HOUR.parse(childText.hora);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (horaInicioAula != null){
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(horaInicioAula);
            // duracao is whole minutes, for example "18:30:00" plus "45" shows "18:30 - 19:15"; a
            // non-numeric duracao throws here.
            calendar.add(Calendar.MINUTE, Integer.parseInt(childText.duracao));
            Date horaFimAula = calendar.getTime();
            String aux = childText.localAtividade + " | "
                    + DATE_FORMAT_HOUR_MINUTS.format(horaInicioAula) + " - "
                    + DATE_FORMAT_HOUR_MINUTS.format(horaFimAula);
            itemTextViewData.setText(aux);
        } else {
            String aux = childText.localAtividade;
            itemTextViewData.setText(aux);
        }
        // Parsing numFuncionario as an int drops leading zeros, so "007" builds the file name
        // 7.jpg; a non-numeric value throws.
        String imageUrl = "https://s3.amazonaws.com/VirtualGYM/images/AcademiaCorpoMente/users/employees/"
                + Integer.parseInt(childText.numFuncionario) + ".jpg";
        imageLoader.DisplayImage(imageUrl, fotoProfs);

        /**
         * Setup OnClickListener for the items
         */
        itemImageViewInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Show the info of the fragment in the container
                MainActivity context = ((MainActivity)_context);
                VirtualGymListExercisesActivity fragment = (VirtualGymListExercisesActivity) context
                        .getSupportFragmentManager().findFragmentById(R.id.container);
                fragment.startInfo();
            }
        });
        // An empty observation hides the whole toggle row; otherwise the row is shown but the text
        // stays collapsed.
        if (childText.observacoes.equals("")){
            txtObservacoesLL.setVisibility(View.GONE);
            txtObservacoes.setVisibility(View.GONE);
        } else {
            txtObservacoesLL.setVisibility(View.VISIBLE);
            /**
             * Set text for observation of the class
             */
            txtObservacoes.setText(childText.observacoes);
        }
        // Every bind resets the collapsed state, because a recycled view may have been left open
        // by another record.
        itemTextViewObservacoesLabel.setText(_context.getString(R.string.label_open_obs));
        itemTextViewObservacoesIV.setImageResource(R.drawable.icon_arrow_down);
        txtObservacoes.setVisibility(View.GONE);

        txtObservacoesLL.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A label containing "Ver" is treated as the closed state, so the click opens the
                // panel; any other label text closes it.
                if (itemTextViewObservacoesLabel.getText().toString().contains("Ver")){
                    itemTextViewObservacoesLabel.setText(_context.getString(R.string.label_close_obs));
                    itemTextViewObservacoesIV.setImageResource(R.drawable.icon_arrow_up);
                    txtObservacoes.setVisibility(View.VISIBLE);
                } else {
                    itemTextViewObservacoesLabel.setText(_context.getString(R.string.label_open_obs));
                    itemTextViewObservacoesIV.setImageResource(R.drawable.icon_arrow_down);
                    txtObservacoes.setVisibility(View.GONE);
                }

                // When a different row was opened before, its text is hidden and its label and
                // arrow are reset, so at most one panel stays open.
                if(lastView != null && lastView!=txtObservacoesLL) {
                    // Set the visibility of lastObservation to GONE
                    lastViewObs.setVisibility(View.GONE);
                    final TextView lastTxtObservacoesLabel = (TextView) lastView.findViewById(R.id.itemTextViewObservacoesLabel);
                    final ImageView lastTxtObservacoesIV = (ImageView) lastView.findViewById(R.id.itemTextViewObservacoesIV);
                    lastTxtObservacoesLabel.setText(_context.getString(R.string.label_open_obs));
                    lastTxtObservacoesIV.setImageResource(R.drawable.icon_arrow_down);
                }
                // Remembers this row even when the click just closed it, so the next click
                // elsewhere resets it again, which is harmless.
                lastView = txtObservacoesLL;
                lastViewObs = txtObservacoes;
            }
        });

        return convertView;
    }

    /**
     * Only changes the margins when the view's layout params support them; other views are left
     * untouched.
     */
    private void setMargins (View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Same lookup as getChild, so a header without a matching map entry fails here too.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Method which populate the group header row.
     * @param groupPosition
     * @param isExpanded
     * @param convertView
     * @param parent
     * @return convertView
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The header text comes straight from _listDataHeader and is shown in upper case.
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The group layout is inflated only when there is no recycled view; the spacer and
            // arrows below are always set again.
            convertView = infalInflater.inflate(R.layout.item_list_exercise_group, null);
        }
        final TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);

        final ImageView imageViewUp = (ImageView) convertView.findViewById(R.id.imageViewUp);
        final ImageView imageViewDown = (ImageView) convertView.findViewById(R.id.imageViewDown);
        final LinearLayout linearLayoutMarginTopGroup = (LinearLayout) convertView.findViewById(R.id.linearLayoutMarginTopGroup);

        /**
         * The first group does not need the top margin,
         * so hide linearLayoutMarginTopGroup for it
         */
        if (groupPosition==0){
            linearLayoutMarginTopGroup.setVisibility(View.GONE);
        }
        else if (groupPosition >= 1){
            linearLayoutMarginTopGroup.setVisibility(View.VISIBLE);
        }
        //[BOX_ICON]
        //Show the status of the group (collapsed, expanded)
        if (isExpanded){
            imageViewUp.setVisibility(View.VISIBLE);
            imageViewDown.setVisibility(View.GONE);
        } else {
            imageViewUp.setVisibility(View.GONE);
            imageViewDown.setVisibility(View.VISIBLE);
        }
        lblListHeader.setText(headerTitle.toUpperCase());
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Positions double as ids, so they are not stable when the data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
