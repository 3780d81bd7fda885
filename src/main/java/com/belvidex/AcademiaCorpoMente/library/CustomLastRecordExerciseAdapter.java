/*
 * Fills a list of exercise records, where each row shows the recorded value with its unit and an
 * icon chosen from the record's icon name. Row views are recycled through a ViewHolder stored in
 * the view tag. Tapping a row shows the record's description as a short toast.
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
import android.widget.Toast;

import com.belvidex.AcademiaCorpoMente.R;

import java.util.List;

public class CustomLastRecordExerciseAdapter extends BaseAdapter
{
    private Context context;
    private LayoutInflater layoutinflater;
    private List<SubPlanoTreino.Record> listItem;
    /**
     * Caches the two child views of a row so a recycled row skips its findViewById lookups.
     */
    static class ViewHolder {
        TextView textViewValue;
        ImageView imageViewIcon;
    }

    /**
     * Package-private, so only code in this package can create it; the list is kept as given, not
     * copied.
     */
    CustomLastRecordExerciseAdapter(Context context, List<SubPlanoTreino.Record> listItem) {
        this.context = context;
        layoutinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listItem = listItem;
    }

    public int getCount() {
        return listItem.size();
    }

    public Object getItem(int position) {
        // Returns the position itself, not the record, so callers cannot get the Record through
        // getItem.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("SetTextI18n")
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view;
        // Taken before the recycle check because both paths need the record.
        final SubPlanoTreino.Record item = listItem.get(position);
        ViewHolder listViewHolder;

        // The tag is only set when a view is inflated here, and a recycled view is expected to
        // carry that holder.
        if (convertView == null) {
            listViewHolder = new ViewHolder();

            //initiate layout for each item
            view = layoutinflater.inflate(R.layout.list_item_record_value, parent, false);

            //view holder View references
            listViewHolder.textViewValue = (TextView) view.findViewById(R.id.textViewValue);
            listViewHolder.imageViewIcon = (ImageView) view.findViewById(R.id.imageViewIcon);

            //this will remember the layoutComponents a certain view has
            view.setTag(listViewHolder);
        } else {
            view = convertView;
            listViewHolder = (ViewHolder) view.getTag();
        }

        //Set text to each TextView of ListView item
        listViewHolder.textViewValue.setText(item.registo + " " + item.abreviatura);

        //Set image to the imageView from the icon name.
        if(item.iconName.equals("icon_distancia")) {
            // Only these exact icon names map to drawables; any other name, including a
            // differently cased one, falls back to icon_default.
            listViewHolder.imageViewIcon.setImageResource(R.drawable.icon_distancia);
        } else if(item.iconName.equals("food_plan_icon")) {
            listViewHolder.imageViewIcon.setImageResource(R.drawable.food_plan_icon);
        } else if(item.iconName.equals("icon_freq_card")) {
            listViewHolder.imageViewIcon.setImageResource(R.drawable.icon_freq_card);
        } else if(item.iconName.equals("icon_reps_tf")) {
            listViewHolder.imageViewIcon.setImageResource(R.drawable.icon_reps_tf);
        } else if(item.iconName.equals("icon_carga_rm")) {
            listViewHolder.imageViewIcon.setImageResource(R.drawable.icon_carga_rm);
        } else if(item.iconName.equals("icon_carga")) {
            listViewHolder.imageViewIcon.setImageResource(R.drawable.icon_carga);
        } else {
            listViewHolder.imageViewIcon.setImageResource(R.drawable.icon_default);
        }

        // The listener is set again on every bind so a recycled view shows the description of its
        // current record.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context, item.descricao, Toast.LENGTH_SHORT).show();
            }
        });

        return view;
    }
}
