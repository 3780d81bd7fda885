/*
 * Lists the messages of one conversation, each row with a sender title, reformatted date and
 * message body. At most one body is kept expanded. The public lastview and lastposition fields
 * record which row view and position hold the expanded body. The click listener and the binding
 * logic both read and update them. On the first binding of the last row, while nothing is tracked,
 * that row's body opens.
 */
package com.belvidex.AcademiaCorpoMente.library;

import android.app.Activity;
import android.content.Context;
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
import com.belvidex.AcademiaCorpoMente.VirtualGymNotificationDetails;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CustomListViewNotificationsDetailsAdapter extends BaseAdapter { 
	
    List<VirtualGymNotificationDetails.NotificationDetails> items; 
	LayoutInflater inflater; 
	Context context;
	/**
	 * -1 with lastview null means no row has been expanded yet.
	 */
	public int lastposition;
	public View lastview;

	public CustomListViewNotificationsDetailsAdapter(Activity activity, List<VirtualGymNotificationDetails.NotificationDetails> itens) {
	    items = itens;
	    inflater = ( LayoutInflater )activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    context=activity;
	    lastposition = -1;
	    lastview = null;
	}
	 
    public int getCount() {
        return items.size();
    } 
 
    public Object getItem(int position) {
    	
    	VirtualGymNotificationDetails.NotificationDetails item = items.get(position);
        return null;
    } 
 
    public long getItemId(int position) {
        return 0;
    } 
 
    public View getView(int position, View convertView, ViewGroup parent) {
     
        final VirtualGymNotificationDetails.NotificationDetails item = items.get(position);
        final View aux;
		final TextView txtTitle;		

		View vi = convertView;
		
        if(convertView == null) vi = inflater.inflate(R.layout.item_list_notification_details, null);
             
        RelativeLayout layout = (RelativeLayout) vi.findViewById(R.id.itemRelativeLayoutExercises);
        ImageView view = (ImageView) vi.findViewById(R.id.itemImageViewExercise);
        txtTitle = (TextView) vi.findViewById(R.id.itemTextViewTitle);
        final TextView itemTextViewSubTitle = (TextView) vi.findViewById(R.id.itemTextViewSubTitle);
        final TextView itemTextViewMensagem = (TextView) vi.findViewById(R.id.itemTextViewMensagem);
		
		//Data
		
	    SimpleDateFormat  DATE_FORMAT = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
	    SimpleDateFormat  DATE_FORMAT2 = new SimpleDateFormat ("dd 'de' MMMM 'de' yyyy '-' HH:mm");
	    Date fdd;
	    
	    try {			
	    	fdd = DATE_FORMAT.parse(item.data_registo);			
	    	// On a parse error the subtitle keeps its previous text.
	    	itemTextViewSubTitle.setText(DATE_FORMAT2.format(fdd));
	    } catch (ParseException e) {
	    	e.printStackTrace();
	    }
	    
	    itemTextViewMensagem.setText(item.mensagem);
		
		context.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
	    
		// Same three sender cases as the conversation list, without the message count.
		if(item.numFuncionarioRemetente.equals("null") && item.numFuncionarioDestino.equals("null")){
			
			txtTitle.setText("GinasioExemplo");
		}else if(item.numFuncionarioRemetente.equals("null") && !item.numFuncionarioDestino.equals("null")){
			
			txtTitle.setText("Eu");
		}else{			
			
			txtTitle.setText(item.nicknameRemetente);
		}
		
		// Final alias of the row view, so the listener can compare it with lastview.
		aux = vi;

		vi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// A tap on a row other than the tracked view and position toggles its body. A
				// repeat tap on the tracked row leaves it unchanged.
				if(lastview != aux || lastposition != position){
					
					if(itemTextViewMensagem.getVisibility() == View.GONE){
						
						itemTextViewMensagem.setVisibility(View.VISIBLE);
						
						Animation animation = AnimationUtils.loadAnimation(context, R.anim.up_from_bottom);
						itemTextViewMensagem.startAnimation(animation);
					}
					else itemTextViewMensagem.setVisibility(View.GONE);
					
					// Hides the previous body only when it sits in another view object. Because
					// views are recycled, that view may now display a different position.
					if(lastview != null && lastview != aux) lastview.findViewById(R.id.itemTextViewMensagem).setVisibility(View.GONE);
				}
				
				lastposition = position;
				lastview = aux;
			}
		});
	    

	    // The first bind of the last row, while nothing is tracked, opens its body and records it.
	    // Every other bind shows the body only when the same view is rebound to the tracked
	    // position, so recycled views drop stale expansion.
	    if(position == items.size()-1 && lastview == null){
			
			itemTextViewMensagem.setVisibility(View.VISIBLE);
			
			lastposition = position;
			lastview = vi;
		}else{
			
			if(lastview == vi && position == lastposition) itemTextViewMensagem.setVisibility(View.VISIBLE);
			else itemTextViewMensagem.setVisibility(View.GONE);
		}
		
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.up_from_bottom);
		// The whole row animates on every bind, separate from the body animation played on a tap.
		vi.startAnimation(animation);
		
		return vi; 
	} 
}
