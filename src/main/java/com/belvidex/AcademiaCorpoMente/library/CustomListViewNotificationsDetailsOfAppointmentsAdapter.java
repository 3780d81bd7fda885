/*
 * Shows the notification rows for an appointment's details: each row gets a title picked from the
 * sender and recipient fields, a reformatted timestamp, and a message that can be expanded or
 * collapsed. getView and the row click listeners share lastposition and lastview, so only one
 * row's message is open at a time. On the first pass the last row starts open.
 */
package com.belvidex.AcademiaCorpoMente.library;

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
import com.belvidex.AcademiaCorpoMente.VirtualGymDetailsOfAppointments;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CustomListViewNotificationsDetailsOfAppointmentsAdapter extends BaseAdapter {
    List<VirtualGymDetailsOfAppointments.NotificationDetails> items2;
    LayoutInflater inflater;
    /**
     * lastposition and lastview record the row whose message is open. The starting values -1 and
     * null mean no row is recorded yet, which lets getView open the last row on its first pass.
     */
    public int lastposition;
    public View lastview;
    Context context;

    public CustomListViewNotificationsDetailsOfAppointmentsAdapter(final VirtualGymDetailsOfAppointments context, final ArrayList<VirtualGymDetailsOfAppointments.NotificationDetails> items) {
        this.items2 = items;

        this.inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        this.context = context;

        lastposition = -1;
        lastview = null;
    }

    /**
     * There is one row per notification in the list.
     */
    public int getCount() {
        return this.items2.size();
    }

    @Override
    public Object getItem(int i) {
        this.items2.get(i);
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        VirtualGymDetailsOfAppointments.NotificationDetails item2 =  items2.get(position);
        View vi = convertView;
        if(convertView==null){
            // A new row is inflated only when there is no recycled view to reuse. A recycled view
            // keeps its old message visibility, so the code below sets visibility again on every
            // call.
            vi = inflater.inflate(R.layout.item_list_notification_details_appointments, null);
        }

        RelativeLayout itemRelativeLayoutExercises = (RelativeLayout) vi.findViewById(R.id.itemRelativeLayoutExercises); // layout da linha
        final ImageView exerciseImageView  = (ImageView) vi.findViewById(R.id.itemImageViewExercise);

        TextView txtTitle = (TextView) vi.findViewById(R.id.itemTextViewTitle);
        TextView subtitulo = (TextView) vi.findViewById(R.id.itemTextViewSubTitle); // data + hora
        final TextView msg = (TextView) vi.findViewById(R.id.itemTextViewMensagem); // mensagem
        final View aux = vi;
        // data_registo is parsed with the stored "yyyy-MM-dd HH:mm:ss" pattern and shown as day,
        // month name, year and hour:minute. If parsing fails, the subtitle keeps whatever text the
        // view already had.
        SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat DATE_FORMAT2 = new SimpleDateFormat("dd 'de' MMMM 'de' yyyy '-' HH:mm");
        Date fdd;
        try {
            fdd = DATE_FORMAT.parse(item2.data_registo);
            subtitulo.setText(DATE_FORMAT2.format(fdd));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        msg.setText(item2.mensagem);

        context.getSharedPreferences("com.virtualgym",Context.MODE_PRIVATE);

        // These checks compare against the literal text "null", not a null reference. If both
        // employee numbers are "null", the title is the app name. If only the sender is "null",
        // the title is "Eu". Otherwise the title is the sender's nickname.
        if (item2.numFuncionarioRemetente.equals("null") && item2.numFuncionarioDestino.equals("null")) {
            txtTitle.setText("AcademiaCorpoMente");
        }else if (item2.numFuncionarioRemetente.equals("null") && !item2.numFuncionarioDestino.equals("null")){
            txtTitle.setText("Eu");
        }else {
            txtTitle.setText(item2.nicknameRemetente);
        }

        vi.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                // A click toggles this row's message only when the click is not on the same view
                // and position already recorded. A repeated click on the recorded row changes
                // nothing.
                if (lastview != aux || lastposition != position) {

                    if (msg.getVisibility() == View.GONE) {
                        msg.setVisibility(View.VISIBLE);
                        Animation animation = AnimationUtils.loadAnimation(context, R.anim.up_from_bottom);
                        msg.startAnimation(animation);
                    } else {
                        msg.setVisibility(View.GONE);
                    }
                    // The previously opened row is found through its stored view, and its message
                    // is hidden so that only one stays open.
                    if (lastview != null && lastview != aux) {
                        View msg_aux = lastview.findViewById(R.id.itemTextViewMensagem);
                        msg_aux.setVisibility(View.GONE);
                    }
                }

                // This row is recorded as the last one clicked, and getView reads the record when
                // rows are rebound.
                lastposition = position;
                lastview = aux;
            }
        });

        // On the first bind with nothing recorded, the last item opens and is recorded. A row
        // bound again into the recorded view at the recorded position stays open. Every other row
        // is collapsed.
        if (position==items2.size()-1 && lastview==null) {
            msg.setVisibility(View.VISIBLE);
            lastposition = position;
            lastview = vi;

        } else if (lastview==vi && position==lastposition) {
            msg.setVisibility(View.VISIBLE);

        } else {
            msg.setVisibility(View.GONE);

        }

        // The row plays the up_from_bottom animation each time it is bound, including while
        // scrolling.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.up_from_bottom);

        vi.startAnimation(animation);

        return vi;
    }

}
