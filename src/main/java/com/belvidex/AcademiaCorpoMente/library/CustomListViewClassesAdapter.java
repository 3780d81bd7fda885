/*
 * Adapts the per-day lists of group classes held by the listing screen into list rows, and runs
 * the row actions those rows expose. A map keyed by the day index as a string ("0", "1", …) holds
 * every class; the adapter shows a filtered copy for the current key and keeps the unfiltered list
 * for waiting-list calls. getView fills each row with times, capacity badges, booking state and
 * action buttons, then lines the badges up to a common width. Reserving a live session and
 * cancelling a pre-reservation post JSON to the group-classes API. When the reply carries a
 * non-2xx status, the arguments are parked in fields, the adapter registers with the token
 * utility, and onTokenChange replays the call or logs out.
 */
package com.belvidex.AcademiaCorpoMente.library;

import static com.belvidex.AcademiaCorpoMente.VirtualGymListClassesActivity.modoPreReserva;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.belvidex.AcademiaCorpoMente.R;
import com.belvidex.AcademiaCorpoMente.VirtualGymListClassesActivity;
import com.belvidex.AcademiaCorpoMente.VirtualGymListClassesActivity.ClassesItem;
import com.belvidex.AcademiaCorpoMente.VirtualGymListClassesActivity.Filter;
import com.belvidex.AcademiaCorpoMente.lazyImages.ImageLoaderImageProf;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.AccessTokenUtilities;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.Subject;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.TokenObserver;
import com.belvidex.AcademiaCorpoMente.navigationdrawer.MainActivity;

import cz.msebera.android.httpclient.Consts;
import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * List Adapter
 */
public class CustomListViewClassesAdapter extends BaseAdapter implements TokenObserver{
    
    /**
     * Arguments of a request that failed on an expired token, kept so onTokenChange can replay it;
     * the three strings are set only by desmarcarPreReserva, while itemToReload is set by both
     * request paths.
     */
    private String data_atividadeToReload = null;
    private String numSocioToReload = null;
    private String idfuncionariosAtividadesGrupoToReload = null;
    private ClassesItem itemToReload = null;
    
    /**
     * Token subject this adapter registers with as an observer just before asking for a new access
     * token.
     */
    private Subject mAccessTokenUtilities;
    /**
     * Shared progress dialog: reserv and desmarcarPreReserva each overwrite it, and their
     * callbacks dismiss whichever dialog is stored at that moment.
     */
    public   ProgressDialog  progressDialog;
    
	/**
	 * Starts true and is cleared after the first pre-reservation block alert, so that alert
	 * appears at most once for the life of this adapter, whichever row triggers it.
	 */
	private boolean entrouDialog = true;
	
	/**
	 * Fixed button width in dp, passed to LayoutUtilities for the live, cancel, pre-reserve and
	 * waiting-list buttons so they line up across rows.
	 */
	int buttonDp = 170;
	
	private int lastPosition = -1;
	
    /**
     * Rows currently shown; getCount and getView read this list, and filter replaces it with a
     * filtered copy of the current day's list.
     */
    private  ArrayList<ClassesItem> items = new ArrayList<ClassesItem>();
    /**
     * Unfiltered list of the current day; it is passed to the activity's waiting-list add and
     * remove calls instead of the filtered rows.
     */
    private ArrayList<ClassesItem> items2 = new ArrayList<VirtualGymListClassesActivity.ClassesItem>();
    
    /**
     * Day index whose string form is the key into arraylist; it starts at 0 and is changed only by
     * updateAdapter and filter.
     */
    int position = 0;
    
    LayoutInflater inflater;
    private String idGinasio;
    /**
     * Every class grouped by day, keyed by the day index as a string; filter rebuilds items from
     * the entry at ""+position.
     */
    private LinkedHashMap<String, ArrayList<ClassesItem>> arraylist;
    
    /**
     * Loads teacher photos into rows by URL; a fresh loader is built on construction and on each
     * updateAdapter call.
     */
    public ImageLoaderImageProf imageLoader;
    
    Context context;
    VirtualGymListClassesActivity virtualGymListClassesActivity;
    /**
     * Labels and dialog texts for entering and leaving the waiting list, supplied by the caller
     * and used for both the row button and the confirmation dialog.
     */
    private String enterWaitingList,leaveWaitingList;
	private String waitingListIn,waitingListOut;
    
	/**
	 * position is still 0 here, so both lists start as the entry under key "0"; the map must
	 * contain that key, because getCount calls size() on items.
	 */
	public CustomListViewClassesAdapter(Activity context, LinkedHashMap<String, ArrayList<ClassesItem>> items, String idGinasio, VirtualGymListClassesActivity virtualGymListClassesActivity, String enterWaitingList, String leaveWaitingList, String waitingListIn, String waitingListOut)
    {
    	this.items = items.get(""+position);
    	
    	this.items2 = items.get(""+position);
    	
        inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);   
         this.context = context;
         this.idGinasio = idGinasio;
         this.virtualGymListClassesActivity = virtualGymListClassesActivity;
         
         this.enterWaitingList = enterWaitingList;
         this.leaveWaitingList = leaveWaitingList;
         this.waitingListIn = waitingListIn;
         this.waitingListOut = waitingListOut;
         
         this.arraylist = items;
         
         imageLoader= new ImageLoaderImageProf(context.getApplicationContext());
    }
    
    /**
     * Swaps in a new map and gym id and rebuilds the inflater and image loader; the waiting-list
     * strings and the activity reference set by the constructor are kept.
     */
    public void updateAdapter(Activity context, LinkedHashMap<String, ArrayList<ClassesItem>> items, String idGinasio){
    	
        this.items = new ArrayList<ClassesItem>();
    	
        this.items2 = new ArrayList<VirtualGymListClassesActivity.ClassesItem>();
        
        // Resetting to day 0 means a later filter call must pass the wanted day again, because
        // items now holds the full unfiltered day-0 list.
        position = 0;
        
    	this.items2 = items.get(""+position);
    	
    	this.items = items.get(""+position);
    	
        inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);   
         this.context = context;
         this.idGinasio = idGinasio;
         
         this.arraylist = items;
         
         imageLoader= new ImageLoaderImageProf(context.getApplicationContext());
    }
    
    /**
     * Counts the filtered rows, so a filter that matches nothing gives an empty list.
     */
    @Override
    public int getCount() {
        return this.items.size();
    }

    /**
     * getView reads rows straight from items by position, so this adapter does not expose items
     * through getItem or stable ids.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    
    
    /**
     * Opens a class's live session: one link opens straight in a viewer, several links show a
     * chooser, and an empty list does nothing.
     */
    public void openLive(final ClassesItem item){
    	
    	// With a single link no chooser is shown; if no app can handle the URI, the exception is
    	// caught and a toast is shown instead.
    	if(item.liveLinks.size() == 1){
    		String choosenLiveLink = item.liveLinks.get(0);
    		Uri uri = Uri.parse(choosenLiveLink);
    		try{
    			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    			context.startActivity(intent);
        	}catch(Exception e1){
    			Toast.makeText(context,context.getString(R.string.list_pt_reservations_5) , Toast.LENGTH_LONG).show();
    		}
    	}else if(item.liveLinks.size() != 0){
    		
    		// Chooser labels come from liveDescs, and the tapped index selects from liveLinks, so
    		// the two lists must be parallel and equally long.
    		CharSequence[] options = new CharSequence[item.liveDescs.size()];
    		for(int i = 0;  i < item.liveDescs.size(); i++){
    			options[i] = item.liveDescs.get(i);
    		}
    		
    		AlertDialog.Builder builder = new AlertDialog.Builder(context);
    		builder.setTitle("Plataformas Disponíveis");

    		builder.setItems(options, new DialogInterface.OnClickListener() {
    			
    			public void onClick(DialogInterface dialog, int itemSelected) {

    				// itemSelected is the index of the tapped label; for example, tapping the
    				// second description opens liveLinks.get(1).
    				String choosenLiveLink = item.liveLinks.get(itemSelected);
    				Uri uri = Uri.parse(choosenLiveLink);
    				try{
    					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    					context.startActivity(intent);
    					
    				}catch(Exception e1){
    					Toast.makeText(context,context.getString(R.string.list_pt_reservations_5) , Toast.LENGTH_LONG).show();
    				}
    				
    			}
    		});
    		builder.show();
    		
    	}

    }
 
    /**
     * Fills a recycled or newly inflated row for items.get(position). Every visibility is set
     * explicitly on each call so a reused view never keeps state from an earlier class. Numeric
     * fields such as lotacaoTotal, lotacaoTotalOnline, lotacaoTotalPreReservas, duracao and
     * numFuncionario must hold integers, and hora must be "HH:mm:ss". Outside the two guarded try
     * blocks, an Integer.parseInt failure propagates out of getView.
     */
    @SuppressLint({"SimpleDateFormat", "SetTextI18n", "ShowToast"})
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        
        // The row comes from the filtered list, so position indexes the visible rows rather than
        // the day's full list.
        final ClassesItem item=items.get(position);
        // Inflate view if it is null
        if (convertView == null){
        	// Inflation happens only when there is no view to reuse; every branch below resets
        	// what it might have changed on a recycled row.
        	vi = inflater.inflate(R.layout.item_list_class, null);
        }
        
        // Same preference file read by reserv and desmarcarPreReserva for the member number and
        // access token.
        SharedPreferences prefs = context.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
        
        
        RelativeLayout layout = (RelativeLayout) vi.findViewById(R.id.itemRelativeLayoutExercises);
        ImageView imageExercise = (ImageView) vi.findViewById(R.id.itemImageViewExercise);
        TextView txtTitle = (TextView) vi.findViewById(R.id.itemTextViewTitle);  
        TextView itemTextViewData = (TextView) vi.findViewById(R.id.itemTextViewData);  
        TextView itemProfessor = (TextView) vi.findViewById(R.id.itemProfessor);  
        
        TextView itemTextViewLiveReserves = (TextView) vi.findViewById(R.id.itemTextViewLiveReserves);  
        TextView itemTextViewPreReserves = (TextView) vi.findViewById(R.id.itemTextViewPreReserves);  
        TextView itemTextViewReserves = (TextView) vi.findViewById(R.id.itemTextViewReserves);
        
        TextView textViewLive = (TextView) vi.findViewById(R.id.textViewLive); 
        TextView textViewTipoOnline = (TextView) vi.findViewById(R.id.textViewTipoOnline); 
        TextView textViewTipoPres = (TextView) vi.findViewById(R.id.textViewTipoPres); 
        RelativeLayout itemTextoAuxiliarRR = (RelativeLayout) vi.findViewById(R.id.itemTextoAuxiliarRR); 
        
        LinearLayout relativeLayoutLiveReserves = (LinearLayout) vi.findViewById(R.id.relativeLayoutLiveReserves); 
        LinearLayout relativeLayoutPreReserves = (LinearLayout) vi.findViewById(R.id.relativeLayoutPreReserves); 
        LinearLayout relativeLayoutReserves = (LinearLayout) vi.findViewById(R.id.relativeLayoutReserves);
        
        
        // In-person tag appears only when lotacaoTotal parses to a non-zero number; a non-numeric
        // value hides it instead of failing.
        try {
      	  int lotacaoTotal = Integer.parseInt(item.lotacaoTotal);
      	  if(lotacaoTotal == 0) {
      		  textViewTipoPres.setVisibility(TextView.GONE);
      	  }else {
      		  textViewTipoPres.setVisibility(TextView.VISIBLE);
      	  }
        }
        catch(Exception e) {
      	   textViewTipoPres.setVisibility(TextView.GONE);
        }
        // Online tag and live button share this try block, so a non-numeric lotacaoTotalOnline
        // hides both and detaches the live click handler.
        try {	
      	  int lotacaoTotal = Integer.parseInt(item.lotacaoTotalOnline); 	 
      	  if(lotacaoTotal == 0) {
      		  textViewTipoOnline.setVisibility(TextView.GONE);
      	  }else {
      		  textViewTipoOnline.setVisibility(TextView.VISIBLE);
      	  }
      	  
          // Live button needs online capacity and at least one link; tapping it first registers
          // the member on the server through reserv, and only on success opens the link.
          if(Integer.parseInt(item.lotacaoTotalOnline) != 0 && item.liveLinks.size() != 0){
          	textViewLive.setVisibility(TextView.VISIBLE);
          	textViewLive.setOnClickListener(new OnClickListener() {
  				@SuppressLint("ShowToast")
  				@Override
  				public void onClick(View v) {
  					reserv(item);	
  				}
  			});
          	
          	LayoutUtilities.setLeftDrawable(context, textViewLive, R.drawable.icon_live_video_white, LayoutUtilities.dp2px(context,15));
        	LayoutUtilities.setDynamicPaddingWidthFixedWidth(context, textViewLive, buttonDp);
          }else{
          	textViewLive.setVisibility(TextView.GONE);
          	textViewLive.setOnClickListener(null);
          }
        }
        catch(Exception e) {
      	   textViewTipoOnline.setVisibility(TextView.GONE);
      	   textViewLive.setVisibility(TextView.GONE);
      	   textViewLive.setOnClickListener(null);
        }
         
         
        ImageView itemImageViewModalidade = (ImageView) vi.findViewById(R.id.itemImageViewModalidade);  
        ImageView itemImageViewInfo = (ImageView) vi.findViewById(R.id.itemImageViewInfo); 
        ImageView itemImageViewDesmarcar = (ImageView) vi.findViewById(R.id.itemImageViewDesmarcar); 
        TextView itemDesmarcar = (TextView) vi.findViewById(R.id.itemDesmarcar); 

        ImageView itemImageViewFavoritos = (ImageView) vi.findViewById(R.id.itemImageViewFavoritos);
        TextView itemPreReserveButton = (TextView) vi.findViewById(R.id.itemPreReserveButton); 
        TextView itemReserva3hoursError = (TextView) vi.findViewById(R.id.itemReserva3hoursError); 
        TextView itemWaitList = (TextView) vi.findViewById(R.id.itemWaitList); 
        
        TextView itemReservaEfetuada = (TextView) vi.findViewById(R.id.itemReservaEfetuada); 
         
        ImageView fotoProfs = (ImageView) vi.findViewById(R.id.fotoProf); 
     
        // The employee number is parsed to int before it goes into the photo URL, so leading zeros
        // are dropped, for example "0042" becomes 42.
        String imageUrl = "https://media.example/images/users/employees/" + Integer.parseInt(item.numFuncionario) + ".jpg";
        imageLoader.DisplayImage(imageUrl, fotoProfs);
        
		txtTitle.setText(item.nomeAtividade);

		SimpleDateFormat DATE_FORMAT_COMPLETE_HOUR = new SimpleDateFormat("HH:mm:ss");
		SimpleDateFormat DATE_FORMAT_HOUR_MINUTS = new SimpleDateFormat("HH:mm");
		
		DateFormat dateFormatDate = new SimpleDateFormat("yyyy-MM-dd");
		
		SimpleDateFormat DATE_FORMAT_completo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat DATE_FORMAT_final_reserva = new SimpleDateFormat("dd/MM/yyyy '-' HH:mm");
		
		SimpleDateFormat targetFormat = new SimpleDateFormat("dd-MM-yyyy");
				
		java.util.Date horaInicioAula = null;
		try {
			// hora is parsed as "HH:mm:ss"; the date part of the result is unused, only the time
			// of day matters for the display below.
			horaInicioAula = DATE_FORMAT_COMPLETE_HOUR.parse(item.hora);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		
		final int limiteMinutosPreReservas = prefs.getInt("limiteMinutosPreReservas", 0);
		
		Calendar cal0 = Calendar.getInstance();
		cal0.setTime(horaInicioAula);
		// End time is start plus duracao minutes; for example hora "18:00:00" with duracao "45"
		// gives 18:45.
		cal0.add(Calendar.MINUTE,Integer.parseInt(item.duracao));
		java.util.Date horaFimAula = cal0.getTime();
		
		// Shown as "<place> | HH:mm - HH:mm", for example "Studio | 18:00 - 18:45"; this same text
		// is later passed to startInfo.
		String aux = item.localAtividade + " | " + DATE_FORMAT_HOUR_MINUTS.format(horaInicioAula) + " - " + DATE_FORMAT_HOUR_MINUTS.format(horaFimAula) ;
		itemTextViewData.setText(aux);
		// Only the part before the first " - " of the teacher field is shown.
		itemProfessor.setText(context.getString(R.string.label_professor) + " " + item.professorResponsavel.split(" - ")[0]);

		// Level icon is resolved by resource name built from the class code in lower case, so each
		// code needs a matching level_ drawable.
		int resID2 = context.getResources().getIdentifier("level_" + item.code.toLowerCase(), "drawable", context.getPackageName());
		imageExercise.setImageResource(resID2);
		
		// Falls back to a placeholder when the class has no bitmap of its own.
		if(item.imagem != null)
			itemImageViewModalidade.setImageBitmap(item.imagem);
		else
			itemImageViewModalidade.setImageResource(R.drawable.no_group_classes_images);
		
		// Favourite state is the string "1"; any other value draws the empty star.
		if(item.favoritos.equals("1"))
			itemImageViewFavoritos.setImageResource(R.drawable.icon_star_full);
		else
			itemImageViewFavoritos.setImageResource(R.drawable.icon_star_empty);
		
		  java.util.Date dataActual = new java.util.Date();
		  
	    dateFormatDate.format(dataActual);
		  
        Date startDate = dataActual;
        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);

        int hora = cal.get(Calendar.HOUR_OF_DAY);
		java.util.Date newDate = cal.getTime();
		
		
		Calendar preReservaDiasAuxiliar = Calendar.getInstance();
		Calendar dataAulaAuxiliar = Calendar.getInstance();
		
		preReservaDiasAuxiliar.setTime(newDate);
		dataAulaAuxiliar.setTime(dataActual);
		
		preReservaDiasAuxiliar.add(Calendar.HOUR,prefs.getInt("limiteDiasPreRes", 168));
		
		// days until the next occurrence of the class weekday
		int diasFaltam = ((Integer.parseInt(item.dia_semana) - getWeekDay()) % 7);
		// Java's % keeps the sign of the dividend, so a negative remainder is moved into 0..6; for
		// example class day 1 on weekday 4 gives (1-4)%7 = -3, then 4 days ahead.
		if(diasFaltam < 0){
			diasFaltam = 7 + diasFaltam;
		}
		
		dataAulaAuxiliar.add(Calendar.DATE, diasFaltam);
		
		
		java.util.Date dataPreReservaDias = preReservaDiasAuxiliar.getTime();
				
		java.util.Date dataAula = dataAulaAuxiliar.getTime();
		
        Date startDate2 = dataAula;
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(startDate2);

		cal2.set(Calendar.HOUR_OF_DAY, horaDia(item.hora));
		cal2.set(Calendar.MINUTE, minutosDia(item.hora));
		cal2.set(Calendar.SECOND, 0);
        
		cal2.getTime();
		
		int limiteDiasPreReservas = prefs.getInt("limiteDiasPreRes", 168);
		
		// Online badge follows the same rule as the live button: non-zero online capacity and at
		// least one link.
		if(Integer.parseInt(item.lotacaoTotalOnline) != 0 && item.liveLinks.size() != 0){
			itemTextViewLiveReserves.setVisibility(TextView.VISIBLE);
    		relativeLayoutLiveReserves.setVisibility(TextView.VISIBLE);
    		
    		SpannableStringBuilder bob = new SpannableStringBuilder();
            // Badge text is two spaces then used/total, for example "  3/10"; the leading spaces
            // leave room beside the badge icon.
            bob.append("  ").append(item.totalReservasOnline).append("/").append(item.lotacaoTotalOnline);
            itemTextViewLiveReserves.setText(bob);
        }else{
        	itemTextViewLiveReserves.setVisibility(TextView.GONE);
        	relativeLayoutLiveReserves.setVisibility(TextView.GONE);
        }
    	
		
		// In-person badge is hidden when capacity is zero, and shows booked/total otherwise.
		if(Integer.parseInt(item.lotacaoTotal) == 0){
    		itemTextViewReserves.setVisibility(TextView.GONE);
    		relativeLayoutReserves.setVisibility(TextView.GONE);
    	}else{
    		itemTextViewReserves.setVisibility(TextView.VISIBLE);
    		relativeLayoutReserves.setVisibility(TextView.VISIBLE);
    		
    		SpannableStringBuilder bob = new SpannableStringBuilder();
            bob.append("  ").append(item.totalReservas).append("/").append(item.lotacaoTotal);
            itemTextViewReserves.setText(bob);
    	}
		
		
		
		// Zero or negative pre-reservation capacity hides the whole pre-reservation area,
		// including booking text and every action button.
		if(Integer.parseInt(item.lotacaoTotalPreReservas) <= 0){
			itemTextoAuxiliarRR.setVisibility(TextView.GONE);
			itemTextViewPreReserves.setVisibility(TextView.GONE);
			relativeLayoutPreReserves.setVisibility(TextView.GONE);
			itemReservaEfetuada.setVisibility(TextView.GONE);
			itemDesmarcar.setVisibility(TextView.GONE);
			itemReserva3hoursError.setVisibility(TextView.GONE);
			itemPreReserveButton.setVisibility(TextView.GONE);
			itemWaitList.setVisibility(TextView.GONE);
		}else{
			itemTextoAuxiliarRR.setVisibility(TextView.VISIBLE);
			itemTextViewPreReserves.setVisibility(TextView.VISIBLE);
			relativeLayoutPreReserves.setVisibility(TextView.VISIBLE);
			
			SpannableStringBuilder bob = new SpannableStringBuilder();
            bob.append("  ").append(item.totalPreReservas).append("/").append(item.lotacaoTotalPreReservas);
            itemTextViewPreReserves.setText(bob);
			
            // All action views are hidden first, then the branches below show only the ones that
            // apply, which keeps recycled rows consistent.
            itemReservaEfetuada.setVisibility(TextView.GONE);
    		itemImageViewDesmarcar.setVisibility(TextView.GONE);
    		itemDesmarcar.setVisibility(TextView.GONE);
    		itemReserva3hoursError.setVisibility(TextView.GONE);
    		itemPreReserveButton.setVisibility(TextView.GONE);
    		itemWaitList.setVisibility(TextView.GONE);
    		
    	
			// The booking date is compared with the literal text "null", which this code uses to
			// mean the member has no booking for this class.
			if(!item.dataRegistoReserva.equals("null")){
				itemReservaEfetuada.setVisibility(TextView.VISIBLE);
				itemDesmarcar.setVisibility(TextView.VISIBLE);
				
				// Static mode flag from the listing activity: 0 selects pre-reservation wording,
				// any other value selects reservation wording.
				if(modoPreReserva == 0)
					itemDesmarcar.setText(context.getString(R.string.remove_label) + context.getString(R.string.list_pt_reservations_9));
				else
					itemDesmarcar.setText(context.getString(R.string.remove_label) + context.getString(R.string.list_pt_reservations_10));
				
				LayoutUtilities.setLeftDrawable(context, itemDesmarcar, R.drawable.icon_pre_reserve_white, LayoutUtilities.dp2px(context,15));
				LayoutUtilities.setDynamicPaddingWidthFixedWidth(context, itemDesmarcar, buttonDp);
				
				try {
					// Booking timestamp arrives as "yyyy-MM-dd HH:mm:ss" and is shown as
					// "dd/MM/yyyy - HH:mm"; a parse failure is only logged and leaves the text as
					// before.
					java.util.Date auxR = DATE_FORMAT_completo.parse(item.dataRegistoReserva);
					String dataReserva = DATE_FORMAT_final_reserva.format(auxR);
					
					// When fk_idReservasAtividadeGrupo is 0 the text also states the window,
					// starting at the later of inicioPreReserva and inicioReserva and always
					// ending at fimPreReserva.
					if(item.fk_idReservasAtividadeGrupo == 0)
						if(Integer.parseInt(item.inicioPreReserva) >= Integer.parseInt(item.inicioReserva))
							itemReservaEfetuada.setText(context.getString(R.string.label_registed_at) + " "  + dataReserva + ".\n" + context.getString(R.string.label_classes_1) + " " +   item.inicioReserva + " " + context.getString(R.string.label_a) + " " + item.fimPreReserva + " "+ context.getString(R.string.label_classes_2));
						else
							itemReservaEfetuada.setText(context.getString(R.string.label_registed_at) +  dataReserva + ".\n" + context.getString(R.string.label_classes_1) + " " +   item.inicioPreReserva + " " + context.getString(R.string.label_a) + " " + item.fimPreReserva + " "+ context.getString(R.string.label_classes_2));
					else
						itemReservaEfetuada.setText(context.getString(R.string.label_registed_at) + " " + dataReserva);
				} catch (ParseException e) {
					e.printStackTrace();
				}
	   		}else{
	   			// Without a booking, either the pre-reserve button or the server's reason for
	   			// refusing it is shown.
	   			if(item.canPreReservateGroupClassNow){
	   				itemPreReserveButton.setVisibility(TextView.VISIBLE);
	   				if(modoPreReserva == 0)
	   					itemPreReserveButton.setText(context.getString(R.string.list_pt_reservations_3));
	   				else
	   					itemPreReserveButton.setText(context.getString(R.string.list_pt_reservations_8));
					LayoutUtilities.setLeftDrawable(context, itemPreReserveButton, R.drawable.icon_pre_reserve, LayoutUtilities.dp2px(context,15));
					LayoutUtilities.setDynamicPaddingWidthFixedWidth(context, itemPreReserveButton, buttonDp);
	   			}else{
	   				itemReserva3hoursError.setVisibility(TextView.VISIBLE);
	   				itemReserva3hoursError.setText(item.canPreReservateGroupClassNowMessage);
	   			}
	   			if(item.dataRegistoReserva.equals("null")){
	   				// The waiting-list button also shows the refusal message; its label and icon
	   				// depend on whether the member already has a waiting-list entry, where id 0
	   				// means none.
	   				if(item.showWaitingListButton){
	   					itemReserva3hoursError.setVisibility(TextView.VISIBLE);
		   				itemReserva3hoursError.setText(item.canPreReservateGroupClassNowMessage);
	   					itemWaitList.setVisibility(TextView.VISIBLE);
	   					if(item.idPreReservasListaEspera == 0){
	   						itemWaitList.setText(enterWaitingList);
	   						LayoutUtilities.setLeftDrawable(context, itemWaitList, R.drawable.icon_in_wait_list, LayoutUtilities.dp2px(context,15));
	   					}
	   					else{
	   						itemWaitList.setText(leaveWaitingList);
	   						LayoutUtilities.setLeftDrawable(context, itemWaitList, R.drawable.icon_out_wait_list, LayoutUtilities.dp2px(context,15));
	   					}
	   				}
					LayoutUtilities.setDynamicPaddingWidthFixedWidth(context, itemWaitList, buttonDp);
				}
    		
	   			// Mobile block date applies only to unbooked classes and is ignored when it is the
	   			// text "null" or empty.
	   			if(!item.dataBloqueioPreReservasMobile.equals("null") && !item.dataBloqueioPreReservasMobile.equals("") && item.dataRegistoReserva.equals("null")){
					
					java.util.Date dataFimBloqueio;
					try {
						dataFimBloqueio = dateFormatDate.parse(item.dataBloqueioPreReservasMobile);
						String dateFinal = targetFormat.format(dataFimBloqueio);
											
						// While today is before the block date, a visible pre-reserve button is
						// replaced by a message that includes the block date in dd-MM-yyyy form.
						if(dataActual.before(dataFimBloqueio)){
							if(itemPreReserveButton.getVisibility() == TextView.VISIBLE){
								itemReserva3hoursError.setText(String.format(context.getString(R.string.custom_list_view_classes_adapter_8), dateFinal));
								itemReserva3hoursError.setVisibility(TextView.VISIBLE);
								itemPreReserveButton.setVisibility(TextView.GONE);
							}

							// Checked and cleared here so the block explanation dialog is raised
							// once, even though every blocked row passes through this branch.
							if(entrouDialog){
								showAlertDialogMessage(context.getString(R.string.label_classes_5), context.getString(R.string.label_classes_6) + " " + dateFinal + "\n\n" + context.getString(R.string.label_classes_7));
								entrouDialog = false;
							}
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
	   			}
    		}
    		
	   		
	   	}
		
		
		    // Drops the message view when no branch gave it text, so an empty line does not take
		    // space.
		    if(itemReserva3hoursError.getText().toString().equals("")){
		    	itemReserva3hoursError.setVisibility(TextView.GONE);
		    }
	        
	        // Widths are reset to wrap content before measuring; otherwise a recycled row would
	        // keep the widened width from its previous class and measure too wide.
	        LinearLayout.LayoutParams itemTextViewLiveReservesParam = (LinearLayout.LayoutParams) itemTextViewLiveReserves.getLayoutParams();
	        itemTextViewLiveReservesParam.width  = RelativeLayout.LayoutParams.WRAP_CONTENT;
	        itemTextViewLiveReserves.setLayoutParams(itemTextViewLiveReservesParam);
	        
	        LinearLayout.LayoutParams itemTextViewPreReservesParam = (LinearLayout.LayoutParams) itemTextViewPreReserves.getLayoutParams();
			itemTextViewPreReservesParam.width  = RelativeLayout.LayoutParams.WRAP_CONTENT;
			itemTextViewPreReserves.setLayoutParams(itemTextViewPreReservesParam);
			
			LinearLayout.LayoutParams itemTextViewReservesParam = (LinearLayout.LayoutParams) itemTextViewReserves.getLayoutParams();
			itemTextViewReservesParam.width  = RelativeLayout.LayoutParams.WRAP_CONTENT;
			itemTextViewReserves.setLayoutParams(itemTextViewReservesParam);
			
		    // Each visible badge container is measured with an unspecified spec, giving the width
		    // it wants on its own; hidden badges keep width 0.
		    int visibleLabels = 0;
		    int wRelativeLayoutLiveReserves = 0;
		    int wRelativeLayoutPreReserves = 0;
		    int wRelativeLayoutReserves = 0;
		    
		    // only visible labels are measured and counted
		    if(relativeLayoutLiveReserves.getVisibility() == TextView.VISIBLE){
		    	relativeLayoutLiveReserves.measure(0, 0);
		    	wRelativeLayoutLiveReserves = relativeLayoutLiveReserves.getMeasuredWidth();
		    	visibleLabels++;
		    }
		    if(relativeLayoutPreReserves.getVisibility() == TextView.VISIBLE){
		    	relativeLayoutPreReserves.measure(0, 0);
		    	wRelativeLayoutPreReserves = relativeLayoutPreReserves.getMeasuredWidth();
		    	visibleLabels++;
		    }
		    if(relativeLayoutReserves.getVisibility() == TextView.VISIBLE){
		    	relativeLayoutReserves.measure(0, 0);
		    	wRelativeLayoutReserves = relativeLayoutReserves.getMeasuredWidth();
		    	visibleLabels++;
		    }
		    
		    
		    RelativeLayout.LayoutParams params;
		    RelativeLayout.LayoutParams params1;
		    RelativeLayout.LayoutParams params2;
		    
		    // Badges are chained right to left: Reserves sits left of PreReserves, and Live sits
		    // left of Reserves; ALIGN_PARENT_RIGHT and BELOW are only removed on API 17 and later.
		    params = (RelativeLayout.LayoutParams) relativeLayoutReserves.getLayoutParams();
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		    	params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		    params.addRule(RelativeLayout.LEFT_OF, R.id.relativeLayoutPreReserves);
		    relativeLayoutReserves.setLayoutParams (params);	
		    
		    params1 = (RelativeLayout.LayoutParams) relativeLayoutLiveReserves.getLayoutParams();
		    params1.addRule(RelativeLayout.LEFT_OF, R.id.relativeLayoutReserves);
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
		    	params1.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		    	params1.removeRule(RelativeLayout.BELOW);
		    }
		    relativeLayoutLiveReserves.setLayoutParams (params1);
		    
		    
		    // Runs only when at least one badge is visible, so the sizing below always has a width
		    // to work from.
		    if(visibleLabels != 0 ){ 
		    	
		        // Starts as the widest visible badge container.
		        int maiorDiferenca = 0;
				if(wRelativeLayoutLiveReserves > maiorDiferenca)
					maiorDiferenca = wRelativeLayoutLiveReserves;
				
				if(wRelativeLayoutPreReserves > maiorDiferenca)
					maiorDiferenca = wRelativeLayoutPreReserves;
				
				if(wRelativeLayoutReserves > maiorDiferenca)
					maiorDiferenca = wRelativeLayoutReserves;
				
				DisplayMetrics displayMetrics = new DisplayMetrics();
				((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
				int width = displayMetrics.widthPixels;
				
				// Usable row width is the screen width less 10 dp on each side.
				width = width - LayoutUtilities.dp2px(context, 10) - LayoutUtilities.dp2px(context, 10);
				
				// A third of the usable width, less another 10 dp on each side, is the minimum
				// badge slot. On a 1080 px screen where 10 dp is 30 px, width is 1020 and the slot
				// is (1020 - 60) / 3 = 320.
				int tamanhoMaximo = (width - LayoutUtilities.dp2px(context, 10) - LayoutUtilities.dp2px(context, 10) ) / 3; 
		        
		        // Badges never shrink below that slot; a wider badge sets the slot for all three
		        // instead.
		        if(tamanhoMaximo > maiorDiferenca){
		        	maiorDiferenca = tamanhoMaximo;
		        }
		        
		        // Each text view is widened by the gap between the slot and its container's
		        // measured width, so every container ends up about the slot width.
		        int diferenca = maiorDiferenca - wRelativeLayoutLiveReserves;
		        itemTextViewLiveReserves.measure(0, 0);
		        
				itemTextViewLiveReservesParam.width  = itemTextViewLiveReserves.getMeasuredWidth() + diferenca;
				itemTextViewLiveReserves.setLayoutParams(itemTextViewLiveReservesParam);
				
				
				diferenca = maiorDiferenca - wRelativeLayoutPreReserves;
				itemTextViewPreReserves.measure(0, 0);
				itemTextViewPreReservesParam.width  = itemTextViewPreReserves.getMeasuredWidth() + diferenca;
				itemTextViewPreReserves.setLayoutParams(itemTextViewPreReservesParam);
				
				
				diferenca = maiorDiferenca - wRelativeLayoutReserves;
				itemTextViewReserves.measure(0, 0);
				itemTextViewReservesParam.width  = itemTextViewReserves.getMeasuredWidth() + diferenca;
				itemTextViewReserves.setLayoutParams(itemTextViewReservesParam);
		        
			    // Total width of the visible badges plus margins. With three badges at a 320 px
			    // slot this is 3*320 + 60 = 1020, which equals width and stays on one line; any
			    // larger slot pushes past it.
			    int currentwidth = maiorDiferenca * visibleLabels +  LayoutUtilities.dp2px(context, 10) + LayoutUtilities.dp2px(context, 10) ;
		        
		        // move the live label to its own line when all labels do not fit
		        if(currentwidth > width){
					// Live badge goes below the pre-reservation badge, aligned right, with LEFT_OF
					// dropped on API 17 and later so it no longer chains to Reserves.
					params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					params2.addRule(RelativeLayout.BELOW, R.id.relativeLayoutPreReserves);
					params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
				    	params2.removeRule(RelativeLayout.LEFT_OF);
				    
					relativeLayoutLiveReserves.setLayoutParams(params2);
					
		        }
				
				
			    // When the rightmost badge is hidden, the next badge in the chain takes the right
			    // edge: Reserves if visible, otherwise Live.
			    if(relativeLayoutPreReserves.getVisibility() == TextView.GONE){
				    if(relativeLayoutReserves.getVisibility() == TextView.GONE){
				    	
				    	params = (RelativeLayout.LayoutParams) relativeLayoutLiveReserves.getLayoutParams();
					    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
					    	params.removeRule(RelativeLayout.LEFT_OF);
					    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					    relativeLayoutLiveReserves.setLayoutParams(params);
					    
				    }else{
					    params = (RelativeLayout.LayoutParams) relativeLayoutReserves.getLayoutParams();
					    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
					    	params.removeRule(RelativeLayout.LEFT_OF);
					    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					    relativeLayoutReserves.setLayoutParams(params);
				    }
			    }
		        
		
		    }
		
		// Tapping a badge explains its meaning; this text is filled with the lower-cased action
		// and state labels for the current mode.
		relativeLayoutPreReserves.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				int aux0;
				int aux1;
				
				if(modoPreReserva == 0){
					aux0= R.string.list_pt_reservations_3;
					aux1= R.string.list_pt_reservations_9;	
				}else{
					aux0= R.string.list_pt_reservations_8;
					aux1= R.string.list_pt_reservations_10;	
				}
				showAlertDialogMessage("", String.format(context.getString(R.string.lotation_online_message), context.getString(aux0).toLowerCase(), context.getString(aux1).toLowerCase()));
			}
		});
		
		// Gym capacity explanation ends with a sentence chosen by modoPreReserva.
		relativeLayoutReserves.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				StringBuilder builder = new StringBuilder();
				builder.append(context.getString(R.string.lotation_gym_message));
				
				if(modoPreReserva == 0){
					builder.append(context.getString(R.string.lotation_gym_message_prereserve));	
				}else{
					builder.append(context.getString(R.string.lotation_gym_message_reserve));	
				}
				
				showAlertDialogMessage("", builder.toString());
			}
		});
		
		
		relativeLayoutLiveReserves.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showAlertDialogMessage("", context.getString(R.string.lotation_online_live_message));
			}
		});

        
        
        // Star toggles the item and icon at once, then asks the activity to add or remove the
        // favourite on its side.
        itemImageViewFavoritos.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(item.favoritos.equals("1")) {
					itemImageViewFavoritos.setImageResource(R.drawable.icon_star_empty);
					item.favoritos = "0";
					virtualGymListClassesActivity.removeFromFav(item);
				}
				else{
					itemImageViewFavoritos.setImageResource(R.drawable.icon_star_full);
					item.favoritos = "1";
					virtualGymListClassesActivity.add2Fav(item);
				}				
			}
        }); 
        
        // Info icon and the row itself open the same detail screen with the row's place and time
        // text.
        itemImageViewInfo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				virtualGymListClassesActivity.startInfo(item, itemTextViewData.getText().toString());
			}
        });
        
        vi.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
					virtualGymListClassesActivity.startInfo(item, itemTextViewData.getText().toString());
			}
        });
        
        itemPreReserveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled before the request so repeated taps do not send it twice; the button is
				// passed on to makePreReserve.
				itemPreReserveButton.setEnabled(false);
				virtualGymListClassesActivity.makePreReserve(item,itemPreReserveButton);
			}
        	
        });
        
        // Waiting-list button always asks for confirmation first; the dialog decides between
        // entering and leaving.
        itemWaitList.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showAlertDialogMessageConfirmAlert(item);
			}
        });
        
        
        // Cancel asks for confirmation with the class name and start time; "no" only closes the
        // dialog.
        itemDesmarcar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				AlertDialog.Builder alertaDesmarcar = new AlertDialog.Builder(context);
				
				if(modoPreReserva == 0)
					alertaDesmarcar.setMessage(String.format(context.getString(R.string.custom_list_view_classes_adapter_10), item.nomeAtividade,item.hora));
				else
					alertaDesmarcar.setMessage(String.format(context.getString(R.string.custom_list_view_classes_adapter_10_pre_reserve), item.nomeAtividade,item.hora));
					
				alertaDesmarcar.setCancelable(true);

				alertaDesmarcar.setPositiveButton(R.string.yes,
				        new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int id) {
						// The member number is read from preferences at confirmation time, with
						// empty text when absent.
						SharedPreferences prefs0 = context.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
						
				    	desmarcarPreReserva(item.data_atividade, prefs0.getString("numSocio", ""), item.id_funcionariosAtividadesGrupo,item);
				    }
				});

				alertaDesmarcar.setNegativeButton(R.string.no,
				        new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int id) {

				    }
				});

				AlertDialog alert11 = alertaDesmarcar.create();
				alert11.show();
			}
        });

        notifyDataSetChanged();
        return vi;
    }
    
    /**
     * Confirms entering or leaving the waiting list, using idPreReservasListaEspera == 0 to mean
     * not on the list.
     */
    private void showAlertDialogMessageConfirmAlert(final ClassesItem item) {
		 AlertDialog.Builder builder = new AlertDialog.Builder(context);
		 
		 if(item.idPreReservasListaEspera == 0){
			 builder.setTitle(enterWaitingList);
			 builder.setMessage(waitingListIn);
		 }else{
			 builder.setTitle(leaveWaitingList);
			 builder.setMessage(waitingListOut);
		 }
	   
	   
	      // Both outcomes hand the activity the full day list items2 together with the tapped
	      // item.
	      builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                    	if(item.idPreReservasListaEspera == 0){
	                    		virtualGymListClassesActivity.addToWaitingList(items2,item);
	                    	}else{
	                    		virtualGymListClassesActivity.removeFromWaitingList(items2,item);
	                    	}
	                    }
	                });
	      builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {}
	                });
	      
	      builder.setIcon(android.R.drawable.ic_dialog_alert);
	      AlertDialog alertDialog = builder.create();
	      alertDialog.show();
	 }
    
    /**
     * Registers the member for the live session. A success flag of 1 opens the live link, and any
     * other value shows the server's message. A non-2xx status in the body triggers token renewal
     * with this item queued for replay.
     */
    private void reserv(final ClassesItem item){
	    	
		progressDialog = ProgressDialog.show(context, "",context.getString(R.string.custom_list_view_classes_adapter_12));
		
		JSONObject jsonInput = new JSONObject();
		SharedPreferences prefs0 = context.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
		
		
    	try {
			jsonInput.put("data_atividade", item.data_atividade);
			jsonInput.put("idFuncionariosAtividadesGrupo", item.id_funcionariosAtividadesGrupo);
			jsonInput.put("numSocio",prefs0.getString("numSocio", ""));
			// Fixed fields of this request: desktop 0 and reservation mode 2.
			jsonInput.put("desktop", 0);
			jsonInput.put("modoReserva", 2);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
    
		// The body is sent as UTF-8 JSON; a JSONException while building it is only logged,
		// leaving the affected fields out of the body.
		StringEntity entity = new StringEntity(jsonInput.toString(), "UTF-8");
        
        // Token comes from preferences at call time, so a token renewed by onTokenChange is picked
        // up on replay.
        RestClient.currentToken = context.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken","accessToken");
		RestClient.postJson(context, Constants.BASE_URL,"apiGroupClasses.php?method=addReservationOfClientToActivityGroupClassesOnLive",entity, new AsyncHttpResponseHandler() {   
    	    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
    	    	
    	    	// The wait dialog is closed before the body is inspected, also on the
    	    	// token-renewal path.
    	    	progressDialog.dismiss();
    	    	/*
        		 * Renovar o token
    			 * Chamamos o AccessTokenUtilities para gerar um novo accessToken.
    			 * A nossa classe implementa a interface Observer, portanto vamos
    			 * registar-nos no objeto do tipo Subject para receber notificações
    			 * quando o token muda.
        		 */
        		
    	    	String stringResponse = "";
				try {
					stringResponse = new String(response,"UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
    	        
				try {		
					JSONObject jsonResponse = new JSONObject(stringResponse);
		        	if (jsonResponse.has("status")) {
		        		int status = jsonResponse.getInt("status");
		        		// A status outside 200..299 inside the body counts as an expired token;
		        		// context must be a MainActivity here, because generateAccessToken takes
		        		// it cast to one.
		        		if ((status < 200) || (status > 299)) {
		        			mAccessTokenUtilities = AccessTokenUtilities.getInstance();
		        			mAccessTokenUtilities.registerObserver(CustomListViewClassesAdapter.this);
		        			// Only the item is parked, so onTokenChange replays reserv rather than
		        			// the cancel call.
		        			itemToReload = item;
		        			((AccessTokenUtilities)mAccessTokenUtilities).generateAccessToken((MainActivity)context, context, progressDialog);
		        			return;
		        		}
		        	}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}	
    	        // Parsed again separately; if the first parse failed, this one fails too and ends
    	        // in the no-communication dialog.
    	        try {
					JSONObject jsonResponse = new JSONObject(stringResponse);
					// The success flag arrives as a string and is parsed to int; "1" opens the
					// live link.
					if(Integer.parseInt(jsonResponse.getString("successAddReservationOfClientToActivityGroupClassesOnLive")) == 1){
				    	openLive(item);
					}else{
						showAlertDialogMessage("", jsonResponse.getString("messageAddReservationOfClientToActivityGroupClassesOnLive"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					showAlertDialogMessage(context.getString(R.string.no_comunication), context.getString(R.string.no_comunication_message));
				}
    	    }

    	    // Transport-level failures close the wait dialog and show the generic no-communication
    	    // message, with no retry.
    	    @Override
    	    public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
    	    	progressDialog.dismiss();
    	    	showAlertDialogMessage(context.getString(R.string.no_comunication), context.getString(R.string.no_comunication_message));
    	    }
    	});
    }
    
    /**
     * Cancels a pre-reservation for one class date and member. On success it marks the item
     * unbooked and asks the activity to reload every class for the gym. A non-2xx status in the
     * body parks all four arguments and renews the token.
     */
    private void desmarcarPreReserva(String data_atividade, String numSocio,String idfuncionariosAtividadesGrupo, final ClassesItem item) {
		progressDialog = ProgressDialog.show(context, "",	context.getString(R.string.custom_list_view_classes_adapter_11));

		JSONObject params = new JSONObject();
		StringEntity entity = null;

		try {

			params.put("data_atividade", data_atividade);
			params.put("fk_numSocio", numSocio);
			params.put("idFuncionariosAtividadesGrupo",
					idfuncionariosAtividadesGrupo);

			// Entity is built inside the try, so a failure here leaves it null while the post
			// below still runs.
			entity = new StringEntity(params.toString(), Consts.UTF_8);
		} catch (Exception e) {
			e.printStackTrace();
		}

		RestClient.currentToken = context.getSharedPreferences(
				"com.virtualgym", Context.MODE_PRIVATE).getString("accessToken",
				"accessToken");
		// Unlike reserv, the progress dialog stays open until the reply is read.
		RestClient.postJson(context,Constants.BASE_URL,"apiGroupClasses.php?method=uncheckPreReservationOfClientToActivityGroupClasses",entity,new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,	byte[] response) {
						String stringResponse = "";
						try {
							stringResponse = new String(response, "UTF-8");
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
						
			        	try {
			        		JSONObject jsonResponse = new JSONObject(
									stringResponse);

							if (jsonResponse.has("status")) {
								int status = jsonResponse.getInt("status");
				        		// Same token rule as reserv; the dialog is handed to
				        		// generateAccessToken still open.
				        		if ((status < 200) || (status > 299)) {
				        			mAccessTokenUtilities = AccessTokenUtilities.getInstance();
				        			mAccessTokenUtilities.registerObserver(CustomListViewClassesAdapter.this);
				        			// All four values are stored because onTokenChange replays the
				        			// cancel only when every one of them is set.
				        			data_atividadeToReload = data_atividade;
				        			numSocioToReload = numSocio;
				        			idfuncionariosAtividadesGrupoToReload = idfuncionariosAtividadesGrupo;
				        			itemToReload = item;
				        			((AccessTokenUtilities)mAccessTokenUtilities).generateAccessToken((MainActivity)context, context, progressDialog);
				        			return;
				        		}
							}		
			        	} catch (JSONException e1) {
							e1.printStackTrace();
						}
						
						try {
							JSONObject jsonResponse1 = new JSONObject(
									stringResponse);
							
							// Success flag "1" confirms the cancel; any other value shows the
							// generic communication error rather than a server message.
							if(Integer.parseInt(jsonResponse1.getString("successUncheckPreReservationOfClientToActivityGroupClasses")) == 1){
								progressDialog.dismiss();
								// The item is marked unbooked locally with the same "null" text
								// getView checks, before the full reload arrives.
								item.setDataRegistoReserva("null");

								virtualGymListClassesActivity.getAllClasses(idGinasio);
							}else{
								progressDialog.dismiss();
								showAlertDialogMessage(context.getString(R.string.no_comunication), context.getString(R.string.no_comunication_message));
							}
						} catch (Exception e) {
							e.printStackTrace();
							progressDialog.dismiss();
							showAlertDialogMessage(context.getString(R.string.no_comunication), context.getString(R.string.no_comunication_message));
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] bytes, Throwable throwable) {
						progressDialog.dismiss();
						showAlertDialogMessage(context.getString(R.string.no_comunication), context.getString(R.string.no_comunication_message));
					}

				});
	}
    
    /**
     * Converts Calendar's Sunday=1..Saturday=7 into Monday=0..Sunday=6: Monday (2) gives 0,
     * Saturday (7) gives 5, Sunday (1) gives 6.
     */
    private int getWeekDay(){
    	 int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
    	 
    	 // Monday = 0 ... Sunday = 6
    	 int week = (day == 1 ? 6 : (day - 2) );
    	 
    	 return week;
    }
    
    /**
     * Scales a bitmap to 220 px wide, keeping its aspect ratio, and clips it to a circle. For
     * example a 440x220 source gives ratio 2, a 220x110 target and a circle of radius 55 centred
     * in it.
     */
    public Bitmap getRoundedShape(Bitmap scaleBitmapImage) {
    int targetWidth = scaleBitmapImage.getWidth();
    int targetHeight = scaleBitmapImage.getHeight();
    int maxSize = 220;


    float bitmapRatio = (float)targetWidth / (float) targetHeight;
    // For a bitmap with positive width and height the ratio is positive, so the width is fixed at
    // 220 and the height follows from it.
    if (bitmapRatio > 0) {
        targetWidth = maxSize;
        targetHeight = (int) ((float)targetWidth / bitmapRatio);
    } else {
        targetHeight = maxSize;
        targetWidth = (int) ((float)targetHeight * bitmapRatio);
    }

    Bitmap targetBitmap = Bitmap.createBitmap( targetWidth, 
                                    targetHeight,Bitmap.Config.ARGB_8888);

    Canvas canvas = new Canvas(targetBitmap);
    Path path = new Path();
    
              // Radius is half the shorter side, so the circle touches the shorter edges and the
              // corners are clipped.
              path.addCircle((targetWidth - 1.0f) / 2,
          (targetHeight - 1.0f) / 2,
          (Math.min((float) targetWidth, (float) targetHeight) / 2), 
          Path.Direction.CCW);

    canvas.clipPath(path);
    Bitmap sourceBitmap = scaleBitmapImage;
    canvas.drawBitmap(sourceBitmap, 
     new Rect(0, 0, sourceBitmap.getWidth(), 
     sourceBitmap.getHeight()), 
     new Rect(0, 0, targetWidth, 
     targetHeight), null);
    return targetBitmap;
    } 
	    
    /**
     * Rebuilds the visible rows for day index position, keeping a row only when it is a favourite
     * or favourites are not required, and it passes checkCustomFilter. items2 is then pointed at
     * the full list of that day, and the list is redrawn.
     */
    public void filter(int position,boolean fav, Filter filter){
    	 
    	this.items = new ArrayList<ClassesItem>();
    	
    	
    	this.position = position;
    	 
		for (int i = 0; i < this.arraylist.get(""+this.position).size() ; i++){
			final ClassesItem item = this.arraylist.get(""+this.position).get(i);
			
			// With fav false every row passes the first test, so only the custom filter decides.
			if((this.arraylist.get(""+this.position).get(i).favoritos.equals("1") || !fav) && checkCustomFilter(item, filter)){
				this.items.add(this.arraylist.get(""+this.position).get(i));
			}
		}
		
		this.items2 = new ArrayList<VirtualGymListClassesActivity.ClassesItem>();
		
		this.position = position;
		
		// items2 is the map's own list for the day, not a copy, so waiting-list calls see the same
		// objects the rows show.
		this.items2 = this.arraylist.get(""+this.position);
    	 
         notifyDataSetChanged();
    	 
     }
     
     /**
      * Filter ids: null or 0 keeps all, 1 keeps classes with in-person capacity, 2 keeps classes
      * with online capacity, and any other id keeps only classes whose id_AtividadesGrupo equals
      * filter.idAux. Capacities must parse as integers.
      */
     public boolean checkCustomFilter(ClassesItem item,Filter filter){

			if(filter == null || filter.id == 0 ){
				return true;
			}else if(filter.id == 1 && Integer.parseInt(item.lotacaoTotal) != 0){
				return true;
			}else if(filter.id == 1 && Integer.parseInt(item.lotacaoTotal) == 0){
				return false;
			}else if(filter.id == 2 && Integer.parseInt(item.lotacaoTotalOnline) != 0){
				return true;
			}else if(filter.id == 2 && Integer.parseInt(item.lotacaoTotalOnline) == 0){
				return false;
			}else
				if (item.id_AtividadesGrupo != filter.idAux){
					return false;
				}
			
			
			return true;
			
	}
     
     /**
      * Plain alert with a single OK button that only closes it; reused for server messages and
      * communication errors.
      */
     private void showAlertDialogMessage(String title, String message) {
		 AlertDialog.Builder builder = new AlertDialog.Builder(context);
	      builder.setTitle(title);
	      builder.setMessage(message);
	      builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {}
	                });
	      builder.setIcon(android.R.drawable.ic_dialog_alert);
	      AlertDialog alertDialog = builder.create();
	      alertDialog.show();		       
	}
     
     /**
      * Takes the hour from "HH:mm:ss", for example "18:30:00" gives 18; minutosDia takes the
      * second field and gives 30.
      */
     public int horaDia(String hora){
    	 String aux = hora.split(":")[0];
    	 return Integer.parseInt(aux);
     }
     
     public int minutosDia(String hora){
    	 String aux = hora.split(":")[1];
    	 return Integer.parseInt(aux);
     }

    /**
     * Called after a token renewal started by reserv or desmarcarPreReserva. Result 1 replays the
     * parked request; any other result logs out through MainActivity.
     */
    @Override
     public void onTokenChange(Integer res) {
     	if (res == 1) { //token generated
     		// All four fields set means a cancel was parked; only the item set means a live
     		// reservation was parked.
     		if ((data_atividadeToReload != null) && (numSocioToReload != null) && (idfuncionariosAtividadesGrupoToReload != null) && (itemToReload != null)) {
   	        	desmarcarPreReserva(data_atividadeToReload,numSocioToReload,idfuncionariosAtividadesGrupoToReload,itemToReload);
		    	data_atividadeToReload = null;
		        numSocioToReload = null;
		        idfuncionariosAtividadesGrupoToReload = null;
		        itemToReload = null;
     		} else if (itemToReload != null) { 
     			// Replays the live reservation; if the reply again asks for a token, itemToReload
     			// is set anew by reserv.
     			reserv(itemToReload);
     		}
   	     } else { //erro: logout
   	         ((MainActivity)context).logout();
     	}
     	// Cleared after every notification, on both success and logout paths, so a later
     	// notification replays nothing.
     	data_atividadeToReload = null;
        numSocioToReload = null;
        idfuncionariosAtividadesGrupoToReload = null;
        itemToReload = null;
     }
     
}
