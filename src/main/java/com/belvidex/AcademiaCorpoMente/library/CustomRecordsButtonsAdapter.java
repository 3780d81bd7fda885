/*
 * Renders a row of record buttons, one per EvolucaosPlanoTreino, each with an icon picked from the
 * item's icon name and a description text. One position at a time is active: it gets a red
 * background and visible text, while the others get an outlined background with the text hidden. A
 * button is selected by the first getView call or by a tap. Selecting stores its position, redraws
 * the list and hands prevAdapter.preencherLabels the records stored in the shared map under the
 * item's relation id, together with the two labels and the item's abbreviation.
 */
package com.belvidex.AcademiaCorpoMente.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvidex.AcademiaCorpoMente.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CustomRecordsButtonsAdapter extends BaseAdapter {

    /**
     * Backing list; its size is the button count and getView reads it by position.
     */
    private List<EvolucaosPlanoTreino> listItem;
    private Context context;
    private LayoutInflater layoutinflater;
    /**
     * Position of the active button; starts at 0, is then set to the first rendered position and
     * afterwards to each tapped position.
     */
    private int ativePos = 0;
    /**
     * Stays true until the first getView call has chosen a button and filled the labels; after
     * that only clicks change the selection.
     */
    private boolean first = true;
    private final TextView label1;
    private final TextView label2;
    /**
     * Records keyed by the string form of an item's idRelacaoEvolucaoGruposTreino; a key with no
     * entry makes get return null, and that null is what gets passed to preencherLabels.
     */
    private final HashMap<String, ArrayList<String>> allEvolutionsRecords;
    private CustomListViewHistoryTrainingPlanAdapter prevAdapter;

    public CustomRecordsButtonsAdapter(Context context, List<EvolucaosPlanoTreino> listItems, CustomListViewHistoryTrainingPlanAdapter prevAdapter, TextView label1, TextView label2, HashMap<String, ArrayList<String>> allEvolutionsRecords) {
        this.context = context;
        layoutinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listItem = listItems;
        this.prevAdapter = prevAdapter;
        this.label1 = label1;
        this.label2 = label2;
        this.allEvolutionsRecords = allEvolutionsRecords;
    }

    @Override
    public int getCount() {
        return listItem.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressLint("SetTextI18n")
    public View getView(final int position, View convertView, ViewGroup parent) {
        final EvolucaosPlanoTreino item = listItem.get(position);
        ViewHolder listViewHolder;

        // A recycled row already carries its holder in the tag, so findViewById runs once per
        // inflated row rather than on every bind.
        if (convertView == null) {
            listViewHolder = new ViewHolder();
            convertView = layoutinflater.inflate(R.layout.list_item_button_records, parent, false);
            listViewHolder.textViewValue = (TextView) convertView.findViewById(R.id.textViewValue);
            listViewHolder.imageViewIcon = (ImageView) convertView.findViewById(R.id.imageViewIcon);
            convertView.setTag(listViewHolder);
        } else {
            listViewHolder = (ViewHolder) convertView.getTag();
        }

        // Icon names are matched exactly and case-sensitively; any other name, e.g. "icon_peso",
        // falls back to icon_default.
        if (item.iconName.equals("icon_distancia")) {
            listViewHolder.imageViewIcon.setImageResource(R.drawable.icon_distancia);
        } else if (item.iconName.equals("food_plan_icon")) {
            listViewHolder.imageViewIcon.setImageResource(R.drawable.food_plan_icon);
        } else if (item.iconName.equals("icon_freq_card")) {
            listViewHolder.imageViewIcon.setImageResource(R.drawable.icon_freq_card);
        } else if (item.iconName.equals("icon_reps_tf")) {
            listViewHolder.imageViewIcon.setImageResource(R.drawable.icon_reps_tf);
        } else if (item.iconName.equals("icon_carga_rm")) {
            listViewHolder.imageViewIcon.setImageResource(R.drawable.icon_carga_rm);
        } else if (item.iconName.equals("icon_carga")) {
            listViewHolder.imageViewIcon.setImageResource(R.drawable.icon_carga);
        } else {
            listViewHolder.imageViewIcon.setImageResource(R.drawable.icon_default);
        }
        listViewHolder.textViewValue.setText(item.descricaoEvolucao);

        // Both states are set on every bind because a recycled view keeps the background and
        // visibility of the row it showed before.
        if (position == ativePos) {
            listViewHolder.imageViewIcon.setBackgroundResource(R.drawable.shape_red);
            listViewHolder.textViewValue.setVisibility(View.VISIBLE);
        } else {
            listViewHolder.imageViewIcon.setBackgroundResource(R.drawable.shape_without_solid);
            listViewHolder.textViewValue.setVisibility(View.GONE);
        }

        // The first rendered button becomes the active one and fills the labels
        if (first) {
            ativePos = position;
            // This row has already been styled against the old ativePos, so the list is redrawn to
            // restyle every row for the new active position.
            notifyDataSetChanged();

            prevAdapter.preencherLabels(allEvolutionsRecords.get(item.idRelacaoEvolucaoGruposTreino.toString()), label1, label2, item.abreviatura);

            first = false;
        }

        // The listener captures this bind's position and item, so it is replaced on every bind to
        // keep a recycled view tied to the row it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ativePos = position;
                notifyDataSetChanged();

                prevAdapter.preencherLabels(allEvolutionsRecords.get(item.idRelacaoEvolucaoGruposTreino.toString()), label1, label2, item.abreviatura);
            }
        });

        return convertView;
    }

    /**
     * Caches the text and icon views of one inflated row in that row's tag.
     */
    static class ViewHolder {
        TextView textViewValue;
        ImageView imageViewIcon;
    }
}
