/*
 * Lists the recorded values of a parameter, one row per entry in items, each with a formatted
 * date, the value with its unit, and edit and share buttons. Row backgrounds use the gym color
 * from resources with an alpha that steps between 90% and 50%. The alpha for each position is
 * worked out the first time that position is drawn and cached in arrayOfColor, so later redraws
 * reuse it. Editing opens a numeric dialog and passes the new value to the hosting
 * VirtualGymInsertDataActivity. Sharing writes the value to shared preferences before asking that
 * activity to open its sliding drawer. Both actions reach the activity only when the context is
 * that activity.
 */
package com.belvidex.AcademiaCorpoMente.library;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvidex.AcademiaCorpoMente.R;
import com.belvidex.AcademiaCorpoMente.VirtualGymInsertDataActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CustomListViewHistoricByParameter extends BaseAdapter{

	Context context;
	LayoutInflater inflater;
	List<VirtualGymInsertDataActivity.ListViewItem> items;
	List<VirtualGymInsertDataActivity.ListViewItem> arraylist;

    private TextView textViewDateOfRegist;
    private TextView textViewDateOfRegistYear;
    private TextView textViewValueOfRegist;
    private ImageView imageViewEditRegist;
    private ImageView imageViewShareRegist;
    
    /**
     * Direction of the alpha walk; kept between getView calls together with valueColor.
     */
    private boolean isUp = true;
    
    /**
     * Alpha percentages: valueColor starts at 90 and moves by 20 until it reaches 50, then turns
     * back, giving 90, 70, 50, 70, 90, 70 and so on over newly drawn positions.
     */
    int startValueColor = 90 ;
    int endValueColor = 50;
    int valueColor = startValueColor;
    int sumValueColor = 20;
    
    /**
     * Keyed by position plus one; holds the full #AARRGGBB string given to each row, so scrolling
     * back does not advance the walk.
     */
    private HashMap<Integer, String> arrayOfColor;
    
    private SimpleDateFormat simpleDateFormatDataBase;
    private SimpleDateFormat simpleDateFormatDisplay;
    private SimpleDateFormat simpleDateFormatDisplayYear;
    
    
	// Constructor
    public CustomListViewHistoricByParameter(Activity context, List<VirtualGymInsertDataActivity.ListViewItem> items) {
        super();
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.arraylist = new ArrayList<VirtualGymInsertDataActivity.ListViewItem>();
        this.arraylist.addAll(items);
        this.arrayOfColor = new HashMap<Integer, String>();
        
        // One formatter of each kind per adapter, reused in each getView: the first parses stored
        // dates, the other two print the day with a short month name and the year separately.
        simpleDateFormatDataBase = new SimpleDateFormat("yyyy-MM-dd");
	   	simpleDateFormatDisplay = new SimpleDateFormat("dd MMM");
        simpleDateFormatDisplayYear = new SimpleDateFormat("yyyy");
        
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// Declared final so the click listeners below capture this row's item.
		final VirtualGymInsertDataActivity.ListViewItem item = items.get(position);
		
		int positionValue = position+1;
				
		View vi = convertView;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.item_list_historic_by_parameter, null);
        }
		
		
        
		textViewDateOfRegist = (TextView) vi.findViewById(R.id.textViewDateOfRegist);
		textViewDateOfRegistYear = (TextView) vi.findViewById(R.id.textViewDateOfRegistYear);
		textViewValueOfRegist = (TextView) vi.findViewById(R.id.textViewValueOfRegist);
		imageViewEditRegist = (ImageView) vi.findViewById(R.id.imageViewEditRegist);
        imageViewShareRegist = (ImageView) vi.findViewById(R.id.imageViewShareRegist);
        
        
        textViewValueOfRegist.setText(item.valorRegisto+" "+item.unidadeRegisto);
        
        
        // Colors follow the order in which positions are first drawn, not the position number: the
        // shared valueColor moves only when an uncached position appears.
        if(!arrayOfColor.containsKey(positionValue)){
	        if(valueColor==startValueColor){
	        	isUp = false;
	        }else if(valueColor==endValueColor){
	        	isUp = true;
	        }
	        
	         
	        // Position 1 keeps the starting 90, and each new position after it steps once. Trace:
	        // position 1 gives 90, 2 gives 70 and 3 gives 50; at 50 isUp flips, so 4 gives 70 and
	        // 5 gives 90.
	        if(isUp==true && positionValue!=1){
	    		valueColor=valueColor+sumValueColor;
	    	}else if(isUp==false && positionValue!=1){
	    		valueColor=valueColor-sumValueColor;
	    	}

	        
	        // Map the percentage in valueColor to an alpha byte (0-255),
	        // written in hex in front of the gym color
	        float floatColor = (float) (((double)valueColor/(double)100)*255);   
	        // 90 gives 229.5, rounded to 230, hex e6; 50 gives 127.5, rounded to 128, hex 80.
	        // Every value in the walk maps to at least 128, so the hex always has two digits.
	        int decimalColor = Math.round(floatColor);
	        
	        String hexaColor = Integer.toHexString(decimalColor);
	        
	        String colorStr= context.getResources().getString(R.string.gymColor);
	        
	        
	        // The alpha goes in front, so Color.parseColor reads #AARRGGBB; this needs gymColor to
	        // hold six hex digits.
	        String hexaColorParse = "#"+ hexaColor + colorStr;
	        hexaColorParse = hexaColorParse.toUpperCase();
	        
	        vi.setBackgroundColor(Color.parseColor(hexaColorParse));
	        	        
	        arrayOfColor.put(positionValue, hexaColorParse);    	        
        }else{
        	vi.setBackgroundColor(Color.parseColor(arrayOfColor.get(positionValue)));
        }
		
		
		
    	// dataRegisto must be in yyyy-MM-dd form to match simpleDateFormatDataBase.
    	String inputDateStr= item.dataRegisto;
	   	Date date = null;
		try {
			date = simpleDateFormatDataBase.parse(inputDateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	   	String dateString = simpleDateFormatDisplay.format(date);
	   	String yearString = simpleDateFormatDisplayYear.format(date);
		
        textViewDateOfRegist.setText(dateString);
        textViewDateOfRegistYear.setText(yearString);
        
		
	
        // Listeners are set again on each call, so the buttons of a recycled row act on the item
        // now shown, not on the one it showed before.
        imageViewEditRegist.setOnClickListener(new View.OnClickListener() {

	         @Override
	         public void onClick(View v) {
	        	 AlertDialog.Builder alertDialog = new AlertDialog.Builder(CustomListViewHistoricByParameter.this.context);
	        	    alertDialog.setTitle(R.string.historic_by_parameter_1);
	        	    alertDialog.setMessage(R.string.historic_by_parameter_2);
	        	    
	        	    final EditText input = new EditText(CustomListViewHistoricByParameter.this.context);
	        	    input.setText(item.valorRegisto);
	        	    // The keyboard allows signed decimals, but the text is still passed on as a
	        	    // string.
	        	    input.setInputType((InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED));
	        	    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
	        	            LinearLayout.LayoutParams.MATCH_PARENT,
	        	            LinearLayout.LayoutParams.MATCH_PARENT);
	        	    input.setLayoutParams(lp);
	        	    alertDialog.setView(input);
	        	    
	        	    
	        	  	alertDialog.setPositiveButton(R.string.update,   
	         	             new DialogInterface.OnClickListener() {
		         	         public void onClick(DialogInterface dialog, int which) {
		         	             String password = input.getText().toString();
		         	            // Empty input shows an error toast and changes nothing; otherwise
		         	            // the entered text is shown in a toast and sent with idRegisto to
		         	            // updatRegisteredData.
		         	            if(password.equals("")){
		         	            	Toast.makeText(CustomListViewHistoricByParameter.this.context, R.string.historic_by_parameter_3, Toast.LENGTH_LONG).show();
		         	            }else{
		         	            	Toast.makeText(CustomListViewHistoricByParameter.this.context, input.getText().toString(), Toast.LENGTH_LONG).show();
		         	            	if(CustomListViewHistoricByParameter.this.context instanceof VirtualGymInsertDataActivity){
		         	            		((VirtualGymInsertDataActivity)CustomListViewHistoricByParameter.this.context).updatRegisteredData(item.idRegisto, password);
		         	                 }
		         	            }
		            	     }
	         	         });
	         	    
	        	    alertDialog.setNegativeButton(R.string.cancel,
	        	            new DialogInterface.OnClickListener() {
	        	                public void onClick(DialogInterface dialog, int which) {
	        	                    dialog.cancel();
	        	                }
	        	            });

	            	    alertDialog.show();

	        	              
	         }
		 });
		 
        
        imageViewShareRegist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
		
				// commit writes synchronously, so the value is stored under "valor" before
				// openSlidingDrawer is called.
				SharedPreferences prefs = CustomListViewHistoricByParameter.this.context.getSharedPreferences(
						"com.virtualgym", Context.MODE_PRIVATE);

		        prefs.edit().putString("valor", item.valorRegisto).commit();
				
		        
		        if(CustomListViewHistoricByParameter.this.context instanceof VirtualGymInsertDataActivity){
		        	((VirtualGymInsertDataActivity)CustomListViewHistoricByParameter.this.context).openSlidingDrawer();
                }
		        
			}
		    });

		

        
        
		return vi;
	}

}
