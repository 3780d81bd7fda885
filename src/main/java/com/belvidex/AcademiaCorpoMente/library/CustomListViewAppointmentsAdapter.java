/*
 * Feeds a ListView with appointment rows, each drawn by getView from one of three sub-layouts
 * inside a single inflated row view, chosen by the item's tipo value. Rows come from
 * itemsFiltered, which starts as the very list passed to the constructor and is replaced by
 * filter, so getCount, getItem and getView read whichever list filter last set. For tipo 1 the row
 * shows a start time, an end text and a status label, and colours a status strip from the task's
 * start compared with the current time and from its status ids. The other tipo values fill the
 * second or third sub-layout with a formatted time, a description, an icon and a subtitle.
 */
package com.belvidex.AcademiaCorpoMente.library;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvidex.AcademiaCorpoMente.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class CustomListViewAppointmentsAdapter extends BaseAdapter {
	/**
	 * allItems is the unfiltered source that filter scans; itemsFiltered is what the list actually
	 * displays.
	 */
	ArrayList<AppointmentItem> allItems;
	ArrayList<AppointmentItem> itemsFiltered;
	LayoutInflater inflater;
	Context context;
	int position;

	public CustomListViewAppointmentsAdapter(Activity context, ArrayList<AppointmentItem> allItems) {
		super();
		this.allItems = allItems;
		// Both fields start as the same list object, so until filter runs the adapter shows the
		// caller's list and sees any later edits to it.
		this.itemsFiltered = allItems;

		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = (Context) context;
		position = 0;
	}

	@Override
	public int getCount() {
		return (itemsFiltered.size());
	}

	@Override
	public AppointmentItem getItem(int position) {
		return (itemsFiltered.get(position));
	}

	@Override
	public long getItemId(int position) {
		return (0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		AppointmentItem item = itemsFiltered.get(position);

		// A recycled row keeps the visibility and text the previous item left, so each branch
		// below has to reset every sub-layout and label it depends on; views are looked up again
		// on each call because no holder is stored.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.item_list_appointment, null);
		}

		// Vista Marcacao Confirmada  -  1
		LinearLayout l1 = (LinearLayout) vi.findViewById(R.id.linearLayoutMarc1);
		TextView textViewMarc = (TextView) vi.findViewById(R.id.textViewMarc);
		TextView textViewHoraInicio = (TextView) vi.findViewById(R.id.textViewHoraInicio);
		TextView textViewHoraFim = (TextView) vi.findViewById(R.id.textViewHoraFim);
		TextView textViewStatusMarcacao = (TextView) vi.findViewById(R.id.textViewStatusMarcacao);
		View viewStatusConfirmacao = vi.findViewById(R.id.viewStatusConfirmacao);	
		ImageView imageViewGray = (ImageView) vi.findViewById(R.id.imageViewGray);
		ImageView imageViewMarcTipo1 = (ImageView) vi.findViewById(R.id.imageViewMarcTipo1); 

		//Vista Mais marcações - 2
		LinearLayout l2 = (LinearLayout) vi.findViewById(R.id.linearLayoutMarc2);
		TextView textViewMarc2 = (TextView) vi.findViewById(R.id.textViewMarc2);
		ImageView imageViewMarcTipo2 = (ImageView) vi.findViewById(R.id.imageViewMarcTipo2);
		TextView textViewHora2 = (TextView) vi.findViewById(R.id.textViewHora2);

		//Vista Treino Grupo  -  3
		LinearLayout l3 = (LinearLayout) vi.findViewById(R.id.linearLayoutMarc3);
		TextView textViewPT = (TextView) vi.findViewById(R.id.textViewPT);
		TextView textViewPT2 = (TextView) vi.findViewById(R.id.textViewPT2);
		// Reset on every call because reservation rows without a responsible person and entry rows
		// hide this view, and a recycled row would otherwise carry that GONE state to the next
		// item.
		textViewPT2.setVisibility(View.VISIBLE);
		ImageView imageViewPT = (ImageView) vi.findViewById(R.id.imageViewPT);
		TextView textViewHora3 = (TextView) vi.findViewById(R.id.textViewHora3);

		//TAREFA PT
		if(item.tipo == 1)
		{
			l1.setVisibility(View.VISIBLE);	
			l2.setVisibility(View.GONE);	
			l3.setVisibility(View.GONE);	

			textViewMarc.setText(item.descricaoTipoTarefa);

			//Tarefa nao cumprida e tarefa realizada			
			if(!item.idTarefas.equals("0"))
			{
				textViewHoraInicio.setVisibility(View.VISIBLE);
				textViewHoraFim.setVisibility(View.VISIBLE);
				textViewStatusMarcacao.setVisibility(View.VISIBLE);

				String currentString = item.hora_tarefa;
				String horaConvertida = "";
				if(!currentString.equals(""))
				{
					// Keeps only hours and minutes, so "09:30:00" becomes "09:30"; a non-empty
					// value must contain a colon, or reading the second part throws outside any
					// try block.
					String[] separated = currentString.split(":");
					horaConvertida = separated[0]+ ":" +separated[1];
				}

				textViewHoraInicio.setText(horaConvertida);
				textViewHoraFim.setText(item.dataFimTarefa);

				// A missing description arrives as the literal text "null", so it is compared as a
				// string and shown as empty.
				if(!item.descricaoStatusConfirmacao.equals("null"))
				{
					textViewStatusMarcacao.setText(item.descricaoStatusConfirmacao);
				}
				else			
				{
					textViewStatusMarcacao.setText("");
				}
			}
			//Tarefa nao cumprida
			else
			{
				textViewHoraInicio.setVisibility(View.GONE);
				textViewHoraFim.setVisibility(View.GONE);
				textViewStatusMarcacao.setVisibility(View.GONE);
			}

			imageViewMarcTipo1.setImageResource(R.drawable.text_field_icon_calendar_menu_black);    

			// Current instant, compared below with the task's start to separate past tasks from
			// upcoming ones.
			Date currentTime = Calendar.getInstance().getTime();   
			Calendar c = Calendar.getInstance();
			c.setTime(currentTime);
			currentTime = c.getTime();

			//Formato da consulta
			SimpleDateFormat DATE_FORMAT_completo = new SimpleDateFormat("yyyy-MM-dd");
			Date date = null;     
			try 
			{
				// On a parse failure date stays null; Calendar.setTime then throws inside the next
				// try, and the outer catch paints the strip with the past colour.
				date = DATE_FORMAT_completo.parse(item.data_tarefa);  
			}
			catch (ParseException e) 
			{
				e.printStackTrace();
			}

			// View.setBackground exists only from API 16; older releases use
			// setBackgroundDrawable, which is why this check is repeated at every background
			// change.
			int sdk = android.os.Build.VERSION.SDK_INT;

			try
			{
				String currentString = item.hora_tarefa;
				String[] separated = currentString.split(":");
				String hora = separated[0];
				String minuto = separated[1];

				// calendar2 becomes the task start: the day parsed from data_tarefa at midnight,
				// then hour and minute taken from hora_tarefa, so "18:30:00" moves it to 18:30 on
				// that day.
				Calendar calendar2 = Calendar.getInstance();
				calendar2.setTime(date);

				calendar2.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hora));
				calendar2.set(Calendar.MINUTE, Integer.parseInt(minuto));

				try
				{
					// Grey used when corTarefa is the text "null".
					String color = "rgb(132,143,153)"; // Por defeito

					imageViewGray.setVisibility(View.VISIBLE);

					if(!item.corTarefa.equals("null"))
					{
						color = item.corTarefa;
					}

					// Pulls the three channels out of an "rgb(r,g,b)" string: "rgb(10, 20, 30)"
					// splits on "rgb" into "" and "(10, 20, 30)", loses its brackets, then splits
					// on commas into the trimmed "10", "20" and "30". A string without "rgb" or
					// with fewer than three parts throws into the inner catch.
					String [] parts = color.split("rgb");

					String part1 = parts[0];
					color = parts[1];

					color = color.replace("(", "");
					color = color.replace(")", "");

					String [] parts2 = color.split(",");
					String red = parts2[0].trim();
					String green = parts2[1].trim();
					String blue = parts2[2].trim();

					// A start before now counts as past: the strip takes the past colour
					// regardless of the task colour, and only the label depends on the status ids.
					if(calendar2.getTime().before(currentTime))
					{
						// altera a variavel de estado

						if(sdk < 16)
						{
							viewStatusConfirmacao.setBackgroundDrawable(ContextCompat.getDrawable(context, R.color.pastStatus));
						}
						else
						{
							viewStatusConfirmacao.setBackground(ContextCompat.getDrawable(context, R.color.pastStatus));
						}					

						// Cancelada pelo PT (se tiver comentario) 
						if(Integer.parseInt(item.fk_idStatusTarefa) == 6 || Integer.parseInt(item.fk_idStatusTarefa) == 7)
						{
							// Status 6 or 7 with data_conclusao as the text "null" gets the
							// cancelled-by-employee label; any other data_conclusao gets the
							// closed label.
							if(item.data_conclusao.equals("null"))
							{
								textViewStatusMarcacao.setText(context.getString(R.string.label_event_canceled_by_employee));
							}
							else
							{
								textViewStatusMarcacao.setText(context.getString(R.string.label_event_closed));
							}							
						}

						// Estado por defeito não alterado  
					 	else
					 	{
							// CONFIRMADO		 
							if(Integer.parseInt(item.idStatusConfirmacao) == 1)
							{
								// Confirmation ids 1, 2 and 3 all end with the closed label on a
								// past task; any other id keeps the description set earlier, and a
								// non-numeric id throws into the inner catch.
								textViewStatusMarcacao.setText(context.getString(R.string.label_event_closed));
							}

							// CANCELADO PELO CLIENTE
							else if(Integer.parseInt(item.idStatusConfirmacao) == 2)
							{
								textViewStatusMarcacao.setText(context.getString(R.string.label_event_closed));
							}

							// PENDENTE
							else if(Integer.parseInt(item.idStatusConfirmacao) == 3)
							{
								textViewStatusMarcacao.setText(context.getString(R.string.label_event_closed));
							}
					 	}
					}

					else
					{
						// Estado por defeito não alterado  
					 	if(Integer.parseInt(item.fk_idStatusTarefa) != 6 && Integer.parseInt(item.fk_idStatusTarefa) != 7)
					 	{		
							// CONFIRMADO		 
							if (Integer.parseInt(item.idStatusConfirmacao) == 1)
							{					
								// Upcoming task not in status 6 or 7: ids 1, 2 and 3 paint the
								// strip in the parsed task colour with the confirmed, cancelled
								// and waiting labels; with the default colour this is
								// Color.rgb(132,143,153).
								viewStatusConfirmacao.setBackgroundColor(Color.rgb(Integer.parseInt(red),Integer.parseInt(green),Integer.parseInt(blue)));  										
								
								textViewStatusMarcacao.setText(context.getString(R.string.label_event_confirmed));	
							}

							// CANCELADO PELO CLIENTE
							else if (Integer.parseInt(item.idStatusConfirmacao) == 2)
							{
								viewStatusConfirmacao.setBackgroundColor(Color.rgb(Integer.parseInt(red),Integer.parseInt(green),Integer.parseInt(blue)));  										
								textViewStatusMarcacao.setText(R.string.label_event_canceled);
							}

							// PENDENTE 
							else if (Integer.parseInt(item.idStatusConfirmacao) == 3)
							{
								viewStatusConfirmacao.setBackgroundColor(Color.rgb(Integer.parseInt(red),Integer.parseInt(green),Integer.parseInt(blue)));  										
								textViewStatusMarcacao.setText(R.string.label_event_waiting);
							}

							// altera a variavel de estado
							else
							{
								// Any other confirmation id on an upcoming task gets the past
								// colour and keeps the earlier label.
								if(sdk < 16)
								{
									viewStatusConfirmacao.setBackgroundDrawable(ContextCompat.getDrawable(context, R.color.pastStatus));

								}
								else
								{
									viewStatusConfirmacao.setBackground(ContextCompat.getDrawable(context, R.color.pastStatus));
								}
							}
					 	}

					 	// Cancelada e realizada pelo PT  
						else 
						{
							// Se tiver comentario apenas realizada
							if(item.data_conclusao.equals("null"))
							{
								// Upcoming task in status 6 or 7: with data_conclusao as "null"
								// the strip takes the cancel colour and the cancelled-by-employee
								// label, otherwise the closed label and the past colour.
								if(sdk < 16)
								{
									viewStatusConfirmacao.setBackgroundDrawable(ContextCompat.getDrawable(context, R.color.cancelStatus));
								}
								else
								{
									viewStatusConfirmacao.setBackground(ContextCompat.getDrawable(context, R.color.cancelStatus));
								}
								textViewStatusMarcacao.setText(context.getString(R.string.label_event_canceled_by_employee));							
							} 
							else
							{
								textViewStatusMarcacao.setText(context.getString(R.string.label_event_closed));	
								if(sdk < 16)
								{
									viewStatusConfirmacao.setBackgroundDrawable(ContextCompat.getDrawable(context, R.color.pastStatus));


								}
								else
								{
									viewStatusConfirmacao.setBackground(ContextCompat.getDrawable(context, R.color.pastStatus));
								}
							}						
						}	
					}						

				}

				catch (Exception e) 
				{	
					// Catches malformed colours and non-numeric status ids; labels already set
					// stay as they are, and only the strip falls back to the past colour.
					if(sdk < 16)
					{
						viewStatusConfirmacao.setBackgroundDrawable(ContextCompat.getDrawable(context, R.color.pastStatus));
					}
					else
					{
						viewStatusConfirmacao.setBackground(ContextCompat.getDrawable(context, R.color.pastStatus));
					}
				}
			}
			catch (Exception e)
			{
				// Catches a null date and a hora_tarefa that is empty, lacks a colon or has
				// non-numeric parts.
				if(sdk < 16)
				{
					viewStatusConfirmacao.setBackgroundDrawable(ContextCompat.getDrawable(context, R.color.pastStatus));
				}
				else
				{
					viewStatusConfirmacao.setBackground(ContextCompat.getDrawable(context, R.color.pastStatus));
				}
			}
		}

		//Aula de grupo
		else if(item.tipo == 2)
		{
			//Converter a data para mostrar apenas a hora
			String hora_convertida = "";
			//formato do php
			SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			//formato pretendido
			SimpleDateFormat DATE_FORMAT2 = new SimpleDateFormat("HH:mm");
			
			try 
			{
				// Both formatters use the default locale and time zone; a value ending in
				// "18:45:00" becomes "18:45", and an unparseable one leaves the time empty.
				Date fdd = DATE_FORMAT.parse(item.dataFimTarefa);
				hora_convertida = DATE_FORMAT2.format(fdd); 
			} 
			catch (ParseException e) 
			{
				e.printStackTrace();
			}								

			// ALTERAR DADOS NO CAMPO				
			l1.setVisibility(View.GONE);
			l2.setVisibility(View.GONE);
			l3.setVisibility(View.VISIBLE);

			textViewPT.setText(item.nome);
			imageViewPT.setImageResource(R.drawable.icon_group_classes_black);
			textViewHora3.setText(hora_convertida);
			textViewPT2.setText(R.string.label_group_classes);

			// Set VISIBLE here because tipo 4, 5 and 6 rows hide this arrow on the same recycled
			// view.
			vi.findViewById(R.id.imageViewMarcArrow3).setVisibility(View.VISIBLE);
		}
		
		//Plano de treino
		else if(item.tipo == 3)
		{
			//Converter a data para mostrar apenas a hora
			String hora_convertida = "";
			//formato do php
			SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			//formato pretendido
			SimpleDateFormat DATE_FORMAT2 = new SimpleDateFormat("HH:mm");
			
			try 
			{
				Date fdd = DATE_FORMAT.parse(item.dataFimTarefa);
				hora_convertida = DATE_FORMAT2.format(fdd); 
			} 
			catch (ParseException e) 
			{
				e.printStackTrace();
			}						

			// ALTERAR DADOS NO CAMPO				
			l1.setVisibility(View.GONE);
			l2.setVisibility(View.GONE);
			l3.setVisibility(View.VISIBLE);

			StringBuilder sb = new StringBuilder();
			// Builds "plan | scheme label N | exercises label name", dropping the scheme part when
			// numEsquema is "0".
			sb.append(item.descricaoPlano).append(" | ");
			
			if(!item.numEsquema.equals("0"))
			{
				sb.append(context.getString(R.string.title_scheme_label_1)).append(item.numEsquema).append(" | ");
				sb.append(context.getString(R.string.training_plan_list_exercicses_label)).append(item.nome);
			}
			else
			{
				sb.append(context.getString(R.string.training_plan_list_exercicses_label)).append(item.nome);
			}
			
			textViewPT.setText(sb.toString());
			imageViewPT.setImageResource(R.drawable.icon_bodybuilding_black);
			textViewHora3.setText(hora_convertida);
			textViewPT2.setText(MenuTitles.title_Plano_Treino);

			vi.findViewById(R.id.imageViewMarcArrow3).setVisibility(View.VISIBLE);
		}

		// Sessao PT ou reserva
		else if(item.tipo == 4 || item.tipo == 6)
		{
			//Converter a data para mostrar apenas a hora
			String hora_convertida = "";
			//formato do php
			SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			//formato pretendido
			SimpleDateFormat DATE_FORMAT2 = new SimpleDateFormat("HH:mm");
			
			try 
			{
				// Sessions and reservations take their time from dataSessao rather than
				// dataFimTarefa.
				Date fdd = DATE_FORMAT.parse(item.dataSessao);
				hora_convertida = DATE_FORMAT2.format(fdd); 
			} 
			catch (ParseException e) 
			{
				e.printStackTrace();
			}
			

			// ALTERAR DADOS NO CAMPO				
			l1.setVisibility(View.GONE);
			l2.setVisibility(View.GONE);
			l3.setVisibility(View.VISIBLE);

			textViewHora3.setText(hora_convertida);

			// An empty descricaoReserva marks a PT session, shown as the session label followed by
			// duracao in minutes; any other value is shown as the reservation description.
			if(item.descricaoReserva.equals(""))
			{
				//MARCACAO TREINO PT
				textViewPT.setText(String.format("%s %s min",context.getString(R.string.pt_session_string), item.duracao)); 			 
				imageViewPT.setImageResource(R.drawable.icon_pt_cliente_black);
				textViewPT2.setText(String.format("%s %s",context.getString(R.string.done_by_pt_x), item.responsavel));
			}

			// RESERVA
			else
			{
				textViewPT.setText(item.descricaoReserva);
				imageViewPT.setImageResource(R.drawable.kiosk_black);

				// With no responsible person the subtitle is hidden; the reset near the top of
				// getView makes it visible again for the next item.
				if(!item.responsavel.equals(""))
				{
					textViewPT2.setText(String.format("%s %s" ,context.getString(R.string.done_by_x),item.responsavel));
				}
				else
				{
					textViewPT2.setVisibility(View.GONE);
				}
			}			

			vi.findViewById(R.id.imageViewMarcArrow3).setVisibility(View.GONE);
		}

		// Sem Marcacoes para hoje
		else if(item.tipo == 0)
		{
			l1.setVisibility(View.GONE);	
			l2.setVisibility(View.VISIBLE);	
			l3.setVisibility(View.GONE);

			textViewMarc2.setText(context.getString(R.string.no_events_label));
			textViewHora2.setText("");
			imageViewMarcTipo2.setImageResource(R.drawable.text_field_icon_calendar_menu_black);
			// INVISIBLE rather than GONE, so the arrow's space stays reserved in the layout.
			vi.findViewById(R.id.imageViewMarcArrow2).setVisibility(View.INVISIBLE);
		}

		// Entrada
		else if(item.tipo == 5)
		{
			l1.setVisibility(View.GONE);
			l2.setVisibility(View.GONE);
			l3.setVisibility(View.VISIBLE);

			//Converter a data para mostrar apenas a hora
			String hora_convertida = "";
			//formato do php
			SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			//formato pretendido
			SimpleDateFormat DATE_FORMAT2 = new SimpleDateFormat("HH:mm");
		
			try 
			{
				Date fdd = DATE_FORMAT.parse(item.dataSessao);
				hora_convertida = DATE_FORMAT2.format(fdd); 
			} 
			catch (ParseException e) 
			{
				e.printStackTrace();
			}
			
			//Para n mostrar às 00:00h
			if(hora_convertida.equals("00:00"))
			{
				hora_convertida = "";	
			}

			textViewHora3.setText(hora_convertida);
			textViewPT2.setVisibility(View.GONE);
			textViewPT.setText(R.string.labe_club_entry);
			imageViewPT.setImageResource(R.drawable.icon_gym_entrance);
			
			vi.findViewById(R.id.imageViewMarcArrow3).setVisibility(View.GONE);
		}

		notifyDataSetChanged(); // REFRESH A LISTVIEW
		return vi;
	}

	// Filter Class
	public void filter(String dataParaFiltrar, ArrayList<AppointmentItem> arrayNull) 
	{
		// Keeps items whose data_tarefa equals dataParaFiltrar exactly as text, so the argument
		// must use the same format as the items; results go into a new list, and allItems is left
		// untouched.
		itemsFiltered = new ArrayList<AppointmentItem> ();
		for(AppointmentItem ai : allItems)
		{
			if (ai.data_tarefa.equals(dataParaFiltrar))
			{
				itemsFiltered.add(ai);
			}
		}

		// When nothing matches, the displayed list becomes the caller's arrayNull itself, so its
		// rows are shown instead of an empty list.
		if(itemsFiltered.size() <= 0) 
		{
			itemsFiltered.clear();
			itemsFiltered = arrayNull;
		}

		notifyDataSetChanged();
	}
}
