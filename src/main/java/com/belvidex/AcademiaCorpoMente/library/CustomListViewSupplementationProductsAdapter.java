/*
 * Shows supplement products grouped by key, where each key maps to the variants of one product,
 * and each group is drawn as one row. The three-argument constructor makes a catalogue: it keeps a
 * copy of the map in arraylist, and filter rebuilds the shown map from that copy by brand and
 * favourites. The four-argument constructor makes a shopping cart: its rows show the variant
 * stored in mySelectedShoppingcart, and their quantity and flavour spinners write back into that
 * map. Several listeners cast context to MainActivity and call the
 * VirtualGymSupplementationActivity fragment in R.id.container, so the adapter only works inside
 * that host.
 */
package com.belvidex.AcademiaCorpoMente.library;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.belvidex.AcademiaCorpoMente.R;
import com.belvidex.AcademiaCorpoMente.VirtualGymSupplementationActivity;
import com.belvidex.AcademiaCorpoMente.lazyImages.ImageLoaderSupplementationProducts;
import com.belvidex.AcademiaCorpoMente.navigationdrawer.MainActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

public class CustomListViewSupplementationProductsAdapter extends BaseAdapter {

    private int lastPosition = -1;
    /**
     * Maps each group key to its list of variants, in insertion order. This is the map the list
     * shows, and filter and clearListView change it in place.
     */
    LinkedHashMap<String, ArrayList<VirtualGymSupplementationActivity.ListViewItem>> items;
    LayoutInflater inflater;
    Context context;
    /**
     * The discount is a fraction of the price: 0.15 gives a factor of 1 - 0.15 = 0.85.
     */
    private Double discount;
    public ImageLoaderSupplementationProducts imageLoader;
    /**
     * This map is the unfiltered source for filter and is filled only by the catalogue
     * constructor. It is a separate map, but its variant lists are the same objects as in items.
     */
    LinkedHashMap<String, ArrayList<VirtualGymSupplementationActivity.ListViewItem>> arraylist;
    /**
     * Maps a group key, the first variant's campoRerencia as a string, to the variant chosen in
     * the cart.
     */
    LinkedHashMap<String, VirtualGymSupplementationActivity.ListViewItem> mySelectedShoppingcart;

    // List selecção
    public CustomListViewSupplementationProductsAdapter(final Activity context, final LinkedHashMap<String, ArrayList<VirtualGymSupplementationActivity.ListViewItem>> items, final Double discount) {
        this.items = items;

        this.inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        this.imageLoader = new ImageLoaderSupplementationProducts(context.getApplicationContext());
        // The image cache is cleared so this adapter's rows load their images again.
        imageLoader.clearCache();

        this.arraylist = new LinkedHashMap<>();
        this.arraylist.putAll(items);

        this.context = context;
        this.discount = discount;
    }

    // Shopping cart
    public CustomListViewSupplementationProductsAdapter(final Activity context, final LinkedHashMap<String, ArrayList<VirtualGymSupplementationActivity.ListViewItem>> items,final LinkedHashMap<String, VirtualGymSupplementationActivity.ListViewItem> selectedShoppingcart, final Double discount) {
        this.items = items;
        this.inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        this.imageLoader = new ImageLoaderSupplementationProducts(context.getApplicationContext());

        imageLoader.clearCache();

        this.context = context;
        this.mySelectedShoppingcart = selectedShoppingcart;
        this.discount = discount;

    }


    /*
     *
     * Defines the number of elements in the data
     */
    public int getCount() {
        // There is one row per group key, not one per variant.
        return this.items.size();
    }


    /**
     * Finds the key at the given position by its place in the map's insertion order, then returns
     * that key's variant list. For example, position 2 gives the list under the third key.
     */
    public ArrayList<VirtualGymSupplementationActivity.ListViewItem> getItem(int position) {
        boolean flag = true;
        String correctKey = "";
        for(int i = 0; i < items.keySet().size() && flag; i++){
            if(i == position){
                correctKey = (String) items.keySet().toArray()[i];
                break;
            }
        }

        ArrayList<VirtualGymSupplementationActivity.ListViewItem> aux = items.get(correctKey);
        return aux;
    }

    public long getItemId(int position) {
        return 0;
    }


    /**
     * Only the shown map is emptied. In catalogue mode, arraylist still holds the entries, so
     * filter can bring them back.
     */
    public void clearListView() {
        items.clear();
        this.notifyDataSetChanged();
    }

    /*
     * Renders each row, sets the data and the values in the row's UI Views
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is ignored, so spinner adapters,
        // listeners and visibility never carry over from another row.
        View vi = this.inflater.inflate(R.layout.item_list_supplementation_products, null);
        RelativeLayout itemRelativeLayoutProduct = (RelativeLayout) vi.findViewById(R.id.itemRelativeLayoutProduct); // layout
        final ImageView imageViewProduct = (ImageView)vi.findViewById(R.id.itemImageViewProduct);
        final ImageView itemImageViewZoom = (ImageView) vi.findViewById(R.id.itemImageViewZoom);
        final ImageView itemImageViewFavoritos = (ImageView) vi.findViewById(R.id.itemImageViewFavoritos);
        final TextView txtProductName = (TextView)vi.findViewById(R.id.itemTextViewName);
        final TextView txtProductDescription = (TextView)vi.findViewById(R.id.itemTextViewDescription);
        final TextView txtProductPrice = (TextView)vi.findViewById(R.id.itemTextViewPrice);
        final TextView txtProductflavors = (TextView)vi.findViewById(R.id.itemTextViewSabores);
        final Spinner saboresSpinner = (Spinner) vi.findViewById(R.id.itemSpinnerSabores);
        final TextView txtBrand = (TextView) vi.findViewById(R.id.itemTextViewBrand);
        final ImageView imageViewDeleteProduct = (ImageView) vi.findViewById(R.id.itemImageViewDeleteProduct);
        final TextView quantidadeTV = (TextView) vi.findViewById(R.id.itemTextViewQuantidade);
        final Spinner quantidadeSpinner = (Spinner) vi.findViewById(R.id.itemSpinnerQuantidade);

        // The row layout gets a 35 px margin on every side, and the row background is set to 140
        // out of 255 alpha, the same as the shopping list rows.
        RelativeLayout.LayoutParams parameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int margin = 35;
        parameters.setMargins(margin, margin, margin, margin);
        itemRelativeLayoutProduct.setLayoutParams(parameters);
        vi.setBackgroundColor(Color.TRANSPARENT);
        vi.getBackground().setAlpha(140);
        // In cart mode, each variant's sku is compared with the sku of the cart entry for this
        // group, and the last equal one gives the index. Without a cart, index stays 0 and the
        // first variant is shown.
        final ArrayList<VirtualGymSupplementationActivity.ListViewItem> aux = getItem(position);
        int index = 0;
        for(int ii=0;ii<aux.size() && this.mySelectedShoppingcart != null;ii++) {
            Log.d("sku",this.mySelectedShoppingcart.get(String.valueOf(aux.get(0).campoRerencia)).product_sku +" - "+aux.get(ii).product_sku);
            if (this.mySelectedShoppingcart.get(String.valueOf(aux.get(0).campoRerencia)).product_sku == aux.get(ii).product_sku) {
                index = ii;
            }
        }

        final VirtualGymSupplementationActivity.ListViewItem item = aux.get(index);


        txtProductName.setText(item.name);
        txtBrand.setText(item.brand);
        txtProductDescription.setText(item.description);
        this.imageLoader.DisplayImage(item.image, imageViewProduct);

        Animation animation = AnimationUtils.loadAnimation(this.context, R.anim.up_from_bottom);
        vi.startAnimation(animation);
        lastPosition = position;

        ArrayList<String> flavors = new ArrayList<String>();
        float pricemax = -1;

        // pricemax becomes the highest variant price: prices 19.90 and 24.50 give 24.50. flavors
        // keeps the variants' order, so spinner position i matches aux.get(i).
        float precoAnterior=Float.parseFloat(aux.get(0).price);
        for (VirtualGymSupplementationActivity.ListViewItem i : aux) {
            if (precoAnterior != Float.parseFloat(i.price)) {
                Log.d("ggg", i.name);
            }

            pricemax = (pricemax < Float.parseFloat(i.price))? Float.parseFloat(i.price) : pricemax;
            flavors.add(i.product_flavor);
        }

        // A shopping value of "1" marks a cart row, which gets the quantity and flavour spinners
        // and a delete button.
        if ("1".equals(item.shopping)){
            // shopping cart
            quantidadeSpinner.setVisibility(View.VISIBLE);
            // The spinner position is the quantity minus one, so "3" selects position 2. This
            // relies on the spinner entries starting at 1.
            quantidadeSpinner.setSelection(Integer.parseInt(item.quantidade)-1);
            quantidadeTV.setVisibility(View.VISIBLE);
            imageViewDeleteProduct.setVisibility(View.VISIBLE);
            saboresSpinner.setVisibility(View.VISIBLE);
            // The flavour spinner is hidden when there is only one variant and its flavour is
            // empty.
            if (flavors.size()==1 && flavors.get(0).equals("")) {
                saboresSpinner.setVisibility(View.GONE);
            }
            txtProductflavors.setVisibility(View.GONE);
            DecimalFormat df = new DecimalFormat("0.00");
            float price = Float.parseFloat(item.price);
            // With no discount, the raw float is printed, such as "20.0 €". With a discount of
            // 0.15 on 20.00, the code rounds 20 × 0.85 × 100 to 1700 and divides by 100, giving
            // 17.00. The old price is struck through on the first line and the new price goes on
            // the second.
            if (this.discount==0.0) {
                txtProductPrice.setText(price+" €");
            } else {
                float discount = (float)(1-this.discount);
                float priceWDiscountAux = Math.round(price*discount*(100));
                float priceWDiscount = priceWDiscountAux/100;
                String firstWord = (df.format(price)+" €");
                String secondWord = (df.format(priceWDiscount)+" €");
                SpannableStringBuilder ssb = new SpannableStringBuilder("");
                StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                ssb.append(firstWord);
                ssb.append("\n");
                ssb.append(secondWord);
                ssb.setSpan(strikethroughSpan, 0, firstWord.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                txtProductPrice.setText(ssb , TextView.BufferType.EDITABLE);
            }

            String[] saboresarray = new String[flavors.size()];
            saboresarray = flavors.toArray(saboresarray);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,android.R.layout.simple_spinner_dropdown_item,saboresarray);
            saboresSpinner.setAdapter(adapter);
            // The flavour spinner is set to the variant picked from the cart, so the flavour shown
            // matches the price and name above.
            saboresSpinner.setSelection(index);

            // muda quantidade no shoppingcart dados
            quantidadeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
                    int index = saboresSpinner.getSelectedItemPosition();
                    final VirtualGymSupplementationActivity.ListViewItem itemTemp = aux.get(index);

                    itemTemp.quantidade = (String) quantidadeSpinner.getItemAtPosition(position);
                    itemTemp.product_flavor = (String)saboresSpinner.getItemAtPosition(saboresSpinner.getSelectedItemPosition());
                    Log.d("quantidadespinner"
                            ,String.valueOf(item.campoRerencia));
                    mySelectedShoppingcart.put(String.valueOf(item.campoRerencia), itemTemp);
                    Log.d("quaqunatispinner",item.quantidade);
                    Log.d("quanSizespinner",""+mySelectedShoppingcart.size());
                    ((VirtualGymSupplementationActivity)((MainActivity)context).getSupportFragmentManager().findFragmentById(R.id.container)).updateCarrinhoDados();

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // When the flavour changes, the variant at the new position becomes the cart entry for
            // this group.
            saboresSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
                    int index = saboresSpinner.getSelectedItemPosition();
                    final VirtualGymSupplementationActivity.ListViewItem itemTemp = aux.get(index);
                    itemTemp.product_flavor = (String)saboresSpinner.getItemAtPosition(position);
                    itemTemp.quantidade = (String) quantidadeSpinner.getItemAtPosition(quantidadeSpinner.getSelectedItemPosition());
                    mySelectedShoppingcart.put(String.valueOf(item.campoRerencia), itemTemp);

                    // muda preço saborespinner
                    if (!item.price.equals(itemTemp.price)) {
                        datachanged();
                    }
                    ((VirtualGymSupplementationActivity)(((MainActivity) context).getSupportFragmentManager().findFragmentById(R.id.container))).updateCarrinhoDados();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // The delete button sends the fragment the variant that was drawn when the row was
            // bound.
            imageViewDeleteProduct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((VirtualGymSupplementationActivity)((MainActivity)context).getSupportFragmentManager().findFragmentById(R.id.container)).removerProductShoppingCart(item);
                }
            });
        } else {
            txtProductflavors.setVisibility(View.VISIBLE);
            DecimalFormat df = new DecimalFormat("0.00");

            // A catalogue row shows the highest price among the variants, with the same discount
            // formatting as cart rows.
            float price = pricemax;
            if (this.discount==0.0) {
                txtProductPrice.setText(price+" €");
            } else {
                float discount = (float)(1-this.discount);
                float priceWDiscountAux = Math.round(price*discount*(100));
                float priceWDiscount = priceWDiscountAux/100;
                String firstWord = (df.format(price)+" €");
                String secondWord = (df.format(priceWDiscount)+" €");
                SpannableStringBuilder ssb = new SpannableStringBuilder("");
                StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                ssb.append(firstWord);
                ssb.append("\n");
                ssb.append(secondWord);
                ssb.setSpan(strikethroughSpan, 0, firstWord.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                txtProductPrice.setText(ssb , TextView.BufferType.EDITABLE);
            }

            // The brackets of List.toString are stripped to give a comma-separated text: [A, B]
            // becomes "A, B".
            txtProductflavors.setText(flavors.toString().replace("[", "").replace("]", ""));

        }

        imageViewProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((VirtualGymSupplementationActivity)((MainActivity)context).getSupportFragmentManager().findFragmentById(R.id.container)).showImageDialog(item.image);
            }
        });


        // Cart rows hide the zoom and favourite icons, so only catalogue rows get their listeners.
        if ("1".equals(item.shopping)) {
            itemImageViewZoom.setVisibility(View.GONE);
            itemImageViewFavoritos.setVisibility(View.GONE);
        }else {
            if (item.favoritos.equals("1")) {
                itemImageViewFavoritos.setImageResource(R.drawable.icon_star_full);
            } else {
                itemImageViewFavoritos.setImageResource(R.drawable.icon_star_empty);
            }

            itemImageViewZoom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((VirtualGymSupplementationActivity) ((MainActivity) context).getSupportFragmentManager().findFragmentById(R.id.container)).showImageDialog(item.image);
                }
            });

            // A favourite click flips the variant's favoritos flag between "1" and "0" and swaps
            // the star icon. It then tells the fragment to add the item to favourites or remove
            // it.
            itemImageViewFavoritos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.favoritos.equals("1")) {
                        itemImageViewFavoritos.setImageResource(R.drawable.icon_star_empty);
                        item.favoritos = "0";
                        ((VirtualGymSupplementationActivity) ((MainActivity) context).getSupportFragmentManager().findFragmentById(R.id.container)).removeFromFav(item);
                    } else {
                        itemImageViewFavoritos.setImageResource(R.drawable.icon_star_full);
                        item.favoritos = "1";
                        ((VirtualGymSupplementationActivity) ((MainActivity) context).getSupportFragmentManager().findFragmentById(R.id.container)).add2Fav(item);
                    }
                }
            });
        }

        return vi;
    }

    /**
     * Rebuilds the shown map from arraylist. "Todas as Marcas" means no brand restriction, and the
     * favoritos flag keeps only groups whose first variant is marked "1". Both the brand and
     * favourite tests look only at each group's first variant. The kept lists are shallow clones,
     * so the variant objects stay shared. This method needs arraylist, which only the catalogue
     * constructor fills.
     */
    public void filter(String charText, boolean favoritos) {
        this.items.clear();
        if (charText.equals("Todas as Marcas") && !favoritos) {
            this.items.putAll(this.arraylist);
        } else if (charText.equals("Todas as Marcas") && favoritos) {
            Set<String> KeySet = this.arraylist.keySet();
            for (String s : KeySet) {
                if (this.arraylist.get(s).get(0).favoritos.equals("1")) {
                    this.items.put(s,(ArrayList<VirtualGymSupplementationActivity.ListViewItem>)(this.arraylist.get(s).clone()));
                }
            }
        } else if (!favoritos) {
            Set<String> KeySet = this.arraylist.keySet();
            for (String s : KeySet) {
                if (this.arraylist.get(s).get(0).brand.equals(charText)) {
                    this.items.put(s,(ArrayList<VirtualGymSupplementationActivity.ListViewItem>)(this.arraylist.get(s).clone()));
                }
            }
        } else {
            Set<String> KeySet = this.arraylist.keySet();
            for (String s : KeySet) {
                if (this.arraylist.get(s).get(0).brand.equals(charText) && this.arraylist.get(s).get(0).favoritos.equals("1")) {
                    this.items.put(s,(ArrayList<VirtualGymSupplementationActivity.ListViewItem>)(this.arraylist.get(s).clone()));
                }
            }
        }
        // The refresh makes the list rebind its rows from the rebuilt map.
        this.notifyDataSetChanged();
    }

    /**
     * The flavour listener calls this method to refresh the list from inside its anonymous class.
     */
    public void datachanged() {
        this.notifyDataSetChanged();
    }

}
