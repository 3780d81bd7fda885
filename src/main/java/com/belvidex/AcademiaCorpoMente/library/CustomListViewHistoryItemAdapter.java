/*
 * Feeds a list view of history entries. Each row shows a reformatted finish date, an icon and
 * title chosen by the entry type, and a background whose alpha walks down and up between two
 * levels. The constructor keeps the caller's list as the displayed items and a private copy as the
 * full source. filter rebuilds the displayed list from that copy, keeping one month, resets the
 * shading walk and calls notifyDataSetChanged so the list redraws. Shades are memoized per 1-based
 * position, so a row keeps its color when scrolled back into view, and taps call back into the
 * history fragment held in the MainActivity container.
 */
package com.belvidex.AcademiaCorpoMente.library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvidex.AcademiaCorpoMente.R;
import com.belvidex.AcademiaCorpoMente.VirtualGymListHistoryActivity;
import com.belvidex.AcademiaCorpoMente.navigationdrawer.MainActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CustomListViewHistoryItemAdapter extends BaseAdapter { 
	
    private int lastPosition = -1;
    /**
     * Alpha percentages for row shading: valueColor steps by sumValueColor between startValueColor
     * (90) and endValueColor (50). filter puts these defaults back.
     */
    int endValueColor = 50, startValueColor = 90, valueColor = startValueColor, sumValueColor = 20;
    private boolean isUp = true;
    List<VirtualGymListHistoryActivity.HistoryItem> items; 
	LayoutInflater inflater; 
	Context context;
	/**
	 * Full source copy that filter reads from while it clears and refills items.
	 */
	List<VirtualGymListHistoryActivity.HistoryItem> arraylist;
	/**
	 * Maps a 1-based position to the "#AARRGGBB" string already chosen for it.
	 */
	private HashMap<Integer,String> arrayOfColor; 
	
	@SuppressLint("UseSparseArrays")
	public CustomListViewHistoryItemAdapter(Activity activity, List<VirtualGymListHistoryActivity.HistoryItem> itens) {
	    items = itens;
	    inflater = ( LayoutInflater )activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    context=activity;

	    arraylist = new ArrayList<VirtualGymListHistoryActivity.HistoryItem>();
	    // The copy is required because items is the caller's list itself, and filter clears it.
	    // Without the copy every entry would be lost on the first filter.
	    arraylist.addAll(itens);
	    
	    arrayOfColor = new HashMap<Integer,String>();
	    
	}
	 
    public int getCount() {
        return items.size();
    } 
 
    public Object getItem(int position) {
        return null;
    } 
 
    public long getItemId(int position) {
        return 0;
    } 
 
    public View getView(int position, View convertView, ViewGroup parent) {
     
        final VirtualGymListHistoryActivity.HistoryItem item = items.get(position);
		final TextView txtTitle;
		
		final int positionValue = position + 1;
		
		View vi = convertView;
		
        // A recycled row keeps the previous row's text, color and listener, so every child view is
        // rebound below.
        if(convertView == null)
        	vi = inflater.inflate(R.layout.item_list_history, null);
             
        RelativeLayout layout = (RelativeLayout) vi.findViewById(R.id.itemRelativeLayoutExercises);
        final ImageView imageExercise = (ImageView) vi.findViewById(R.id.itemImageViewExercise);
        txtTitle = (TextView) vi.findViewById(R.id.itemTextViewTitle);
        final TextView itemTextViewData = (TextView) vi.findViewById(R.id.itemTextViewData);
        
        // Parses the stored "yyyy-MM-dd HH:mm:ss" finish time and shows it as weekday, day, month
        // and year in the default locale. On a parse error the date view keeps its old text, which
        // on a recycled row is another entry's date.
        SimpleDateFormat  DATE_FORMAT = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
	    SimpleDateFormat  DATE_FORMAT2 = new SimpleDateFormat ("EEEE '-' dd 'de' MMMM 'de' yyyy");
	    Date fdd;
	    
	    try {			
	    	fdd = DATE_FORMAT.parse(item.data_finalizacao2);			
	    	itemTextViewData.setText(DATE_FORMAT2.format(fdd));
	    } catch (ParseException e) {
	    	e.printStackTrace();
	    }
	    
	    // Trace for first-time positions: 1 gives 90, because 90 equals start, so isUp turns false
	    // but position 1 skips the step. Then 2 gives 70, 3 gives 50, 4 flips isUp at the end
	    // value and gives 70, and 5 gives 90. The walk follows the order rows are first drawn, not
	    // their index.
	    if(!arrayOfColor.containsKey(positionValue)){	    	
	        if(valueColor == startValueColor)	isUp = false;
	        else if(valueColor == endValueColor)	isUp = true;
	        
	    	if(isUp && positionValue != 1)	valueColor+=sumValueColor;
	    	else if(!isUp && positionValue != 1)	valueColor-=sumValueColor;
	    	
			// Percent to a 0-255 alpha byte: 90 becomes 229.5, rounds to 230 and gives hex "e6";
			// 50 becomes 127.5, rounds to 128 and gives "80".
			float floatColor = (float)(valueColor/100.0*255.0);	
	        int decimalColor = Math.round(floatColor);
	    	String hexaColor = Integer.toHexString(decimalColor);
	    	// The result goes to Color.parseColor, so this resource must supply the RGB hex digits
	    	// that follow the two alpha digits.
	    	String colorStr = context.getResources().getString(R.string.gymColor);
	    	String hexaColorParse = ("#"+hexaColor+colorStr).toUpperCase();	        
	    	vi.setBackgroundColor(Color.parseColor(hexaColorParse));	        
	        arrayOfColor.put(positionValue, hexaColorParse);
	    }else{
	        // A position shaded before reuses its stored string, and the walk only advances for
	        // positions never seen.
	        vi.setBackgroundColor(Color.parseColor(arrayOfColor.get(positionValue)));
	    }

		if(item.type.equals("PT")){
			imageExercise.setImageResource(R.drawable.icon_bodybuilding);
			
			StringBuilder title = new StringBuilder();
			
			title.append(item.descricaoPlano); title.append(" | ");
			
			// The title reads "description | Esquema nºN | PLANO name". The scheme part is left
			// out when numEsquema is "0".
			if(!item.numEsquema.equals("0")){
				title.append("Esquema n\u00ba"); title.append(item.numEsquema); title.append(" | ");
				title.append("PLANO "); title.append(item.nome);
			}else{
				title.append("PLANO "); title.append(item.nome);
			}
			
			txtTitle.setText(title.toString());
			
			// The listener reads the title and date text at click time. context must be a
			// MainActivity whose container fragment is a VirtualGymListHistoryActivity, or the
			// casts throw ClassCastException.
			vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {                	
                	((VirtualGymListHistoryActivity) ((MainActivity)context).getSupportFragmentManager().findFragmentById(R.id.container)).loadPlanoTreino(item, txtTitle.getText().toString(), itemTextViewData.getText().toString());                	
                }
            });
			
		}else{
			imageExercise.setImageResource(R.drawable.icon_group_classes);
	        
			txtTitle.setText(item.nome);
			
			vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {                	
                	((VirtualGymListHistoryActivity) ((MainActivity)context).getSupportFragmentManager().findFragmentById(R.id.container)).loadAulaGrupo(item, itemTextViewData.getText().toString());                	
                }
            });
		}

		Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.up_from_bottom);
		vi.startAnimation(animation);
		// lastPosition records the most recently bound position. Every bind replays the rise
		// animation.
		lastPosition = position;
		
		return vi; 
	} 
    
    /**
     * Keeps only entries whose finish time has the same "MM-yyyy" string as date, so day and time
     * are ignored. Entries that fail to parse are skipped. The shading state is reset, so the
     * filtered rows start again at 90.
     */
    public void filter(Date date){    	 
		items.clear();
		isUp = true;		
		startValueColor = 90;
		endValueColor = 50;
		valueColor = startValueColor;
		sumValueColor = 20;
		arrayOfColor = new HashMap<Integer,String>();
	 
		SimpleDateFormat  DATE_FORMAT = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
	    SimpleDateFormat  DATE_FORMAT2 = new SimpleDateFormat ("MM-yyyy");
	    Date fdd;
	    String dateAux;
	    String dateString = DATE_FORMAT2.format(date);
	    
		for (VirtualGymListHistoryActivity.HistoryItem i : arraylist) {
			try {			
		    	fdd = DATE_FORMAT.parse(i.data_finalizacao2);	    	
		    	dateAux = DATE_FORMAT2.format(fdd);
		    	
			  	if(dateAux.equals(dateString)){
					items.add(i);
				}
		    	
		    } catch (ParseException e) {
		    	e.printStackTrace();
		    }
		}
	 
		// items was changed in place, so the view must be told to rebind.
		notifyDataSetChanged();
    }    
}
