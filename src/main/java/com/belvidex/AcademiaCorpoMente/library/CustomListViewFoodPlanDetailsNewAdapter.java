/*
 * Binds the newer food-plan detail list, where each row is one object that may carry a food, a
 * recipe, a supplement or free-text notes. getView picks the icon, labels and visibility from
 * whichever of those references are non-null, with no string parsing.
 */
package com.belvidex.AcademiaCorpoMente.library;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvidex.AcademiaCorpoMente.R;
import com.belvidex.AcademiaCorpoMente.VirtualGymFoodPlanDetailsNewActivity;

import java.util.ArrayList;

public class CustomListViewFoodPlanDetailsNewAdapter extends BaseAdapter {

    ArrayList<VirtualGymFoodPlanDetailsNewActivity.ListViewItemRef>  items;
    LayoutInflater      inflater;
    Context             context;
    View                lastView;
    View                lastViewObs;
    String              observacoes;

    public CustomListViewFoodPlanDetailsNewAdapter(Activity context, ArrayList<VirtualGymFoodPlanDetailsNewActivity.ListViewItemRef> items ) {
        this.items      = items;
        this.inflater   = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        this.context    = context;
        this.lastView   = null;
        this.lastViewObs   = null;
    }

    public void setObservacoes(String observacoes){
        this.observacoes = observacoes;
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
        final VirtualGymFoodPlanDetailsNewActivity.ListViewItemRef              item            = items.get( position );
        View                            vi              = convertView;


        // A recycled row keeps its old texts; only the fields set by a matching case below are
        // refreshed.
        if( convertView == null ) {
            vi = inflater.inflate( R.layout.item_list_food_plan_child_new, null );
        }

        TextView txtListChildNome           = (TextView)vi.findViewById(R.id.lblListItemNome);
        TextView txtListChildQuantidade     = (TextView)vi.findViewById(R.id.lblListItemQuantidade);
        TextView txtListChildCalorias       = (TextView)vi.findViewById(R.id.lblListItemCalorias);
        ImageView imageViewTipo               = (ImageView)vi.findViewById(R.id.imageViewTipo);
        LinearLayout linearLayoutImage      = (LinearLayout)vi.findViewById(R.id.linearLayoutImage);

        // The four checks are independent rather than else-if, so when several references are
        // non-null the later case overwrites the earlier one, and notes override all the others.
        if(item.aliment != null){
            txtListChildNome.setText(item.aliment.nomeAlimento);
            // Shows the quantity and then the idUnidades field, separated by a space.
            txtListChildQuantidade.setText("ALIMENTO - " + item.aliment.quantidade + " " + item.aliment.idUnidades);
            imageViewTipo.setBackgroundResource(R.drawable.food_plan_icon_plano_alimentar);
            txtListChildCalorias.setText(item.aliment.calorias + " KCAL");
            txtListChildCalorias.setVisibility(View.VISIBLE);
            linearLayoutImage.setVisibility(View.VISIBLE);
        }
        // Recipes show a fixed 'RECEITA' label in place of a quantity, plus their calories.
        if(item.receit != null){
            txtListChildNome.setText(item.receit.nomeReceita);
            txtListChildQuantidade.setText("RECEITA");
            imageViewTipo.setBackgroundResource(R.drawable.shopping_list_icon_plano_alimentar);
            txtListChildCalorias.setText(item.receit.calorias + " KCAL");
            txtListChildCalorias.setVisibility(View.VISIBLE);
            linearLayoutImage.setVisibility(View.VISIBLE);
        }
        // Supplements carry no calories, so both the calorie label and the image block are removed
        // from the layout with GONE.
        if(item.suplement != null){
            txtListChildNome.setText(item.suplement.title);
            txtListChildQuantidade.setText("SUPLEMENTO");
            imageViewTipo.setBackgroundResource(R.drawable.supplement_icon_plano_alimentar);
            txtListChildCalorias.setVisibility(View.GONE);
            linearLayoutImage.setVisibility(View.GONE);
        }

        // A notes row shows only fixed labels and the text icon; the notes themselves are not
        // written into the row here. The calorie label is hidden while the image block is shown.
        if(item.observacoes != null){
            txtListChildNome.setText("Texto Livre");
            txtListChildQuantidade.setText("Mais informações");
            imageViewTipo.setBackgroundResource(R.drawable.text_icon_gray_plano_alimentar);
            txtListChildCalorias.setVisibility(View.GONE);
            linearLayoutImage.setVisibility(View.VISIBLE);
        }


        return vi;
    }

}
