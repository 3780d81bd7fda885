/*
 * Shows history entries in a RecyclerView and lets the user delete training-plan entries through
 * the server. The full set is held in arraylist. filter rebuilds items from it, keeping entries
 * whose finish date falls in the picked month and whose type is enabled by the owning activity's
 * filter flags; binding and counting use items. Each bound row gets an icon, a title and a click
 * action chosen by the entry type, plus a background whose alpha steps up and down between two
 * bounds and is cached per position. deleteElement posts a delete request; when the reply reports
 * a status outside 2xx it registers as a token observer, requests a new token and replays the
 * delete from onTokenChange.
 */
package com.belvidex.AcademiaCorpoMente.library;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.belvidex.AcademiaCorpoMente.R;
import com.belvidex.AcademiaCorpoMente.VirtualGymDetailsOfAppointments;
import com.belvidex.AcademiaCorpoMente.VirtualGymListHistoryActivity;
import com.belvidex.AcademiaCorpoMente.VirtualGymListHistoryActivity.HistoryItem;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.AccessTokenUtilities;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.Subject;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.TokenObserver;
import com.belvidex.AcademiaCorpoMente.navigationdrawer.MainActivity;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomRecyclerViewHistoryAdapter extends RecyclerView.Adapter<CustomRecyclerViewHistoryAdapter.ViewHolder> implements TokenObserver {
    /**
     * Entries currently shown; starts as the same list object as arraylist and is replaced with a
     * new list on each filter call.
     */
    List<HistoryItem> items;
    LayoutInflater inflater;
    Context context;
    /**
     * Complete set that filter selects from; successful deletes remove from here as well, so a
     * deleted entry stays gone after refiltering.
     */
    List<HistoryItem> arraylist;
    VirtualGymListHistoryActivity virtualGymListHistoryActivity;
    private Subject mAccessTokenUtilities;
    /**
     * Set to 1 when a delete must be replayed after a token refresh; onTokenChange reads it and
     * clears it.
     */
    private Integer requestToReload = null;
    /**
     * Position in items of the delete to replay.
     */
    private Integer positionToReload = null;
    private int lastPosition = -1;
    /**
     * Row background alpha percentages: valueColor moves by sumValueColor between startValueColor
     * (90) and endValueColor (50). filter restores these starting values.
     */
    int endValueColor = 50;
    private boolean isUp = true;
    int startValueColor = 90;
    int valueColor = startValueColor;
    int sumValueColor = 20;
    /**
     * Background colour strings keyed by position + 1, so a rebound row keeps the colour it first
     * got regardless of bind order.
     */
    private HashMap<Integer, String> arrayOfColor;

    @SuppressLint("UseSparseArrays")
    public CustomRecyclerViewHistoryAdapter(Activity context, List<HistoryItem> items, VirtualGymListHistoryActivity virtualGymListHistoryActivity) {
        this.items = items;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.virtualGymListHistoryActivity = virtualGymListHistoryActivity;

        this.arraylist = items;

        this.arrayOfColor = new HashMap<>();
    }


    public HistoryItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_history, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final HistoryItem item = items.get(position);
        // data_finalizacao2 must be in yyyy-MM-dd HH:mm:ss form; when it fails to parse, the date
        // text keeps whatever a previous bind of the recycled view left there.
        SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat DATE_FORMAT2 = new SimpleDateFormat("EEEE '-' dd 'de' MMMM 'de' yyyy");
        SimpleDateFormat DATE_FORMAT_HOUR = new SimpleDateFormat("HH:mm");

        try {
            Date fdd = DATE_FORMAT.parse(item.data_finalizacao2);
            holder.itemTextViewData.setText(DATE_FORMAT2.format(fdd));
        } catch (ParseException e1) {
            e1.printStackTrace();
        }

        // Background alpha alternates between start and end values; colours are cached per position
        int positionValue = position + 1;
        // Trace for positions bound in order: position 1 sees 90, which equals the start value, so
        // isUp turns false, but no step is taken for position 1, so it stays 90. Positions 2 and 3
        // step down to 70 and 50. Position 4 sees the end value, flips up and gets 70. Position 5
        // gets 90, and position 6 goes down again to 70. Uncached positions step from whatever
        // valueColor is at that moment, so the pattern follows first-bind order rather than
        // position.
        if (!arrayOfColor.containsKey(positionValue)) {
            if (valueColor == startValueColor) {
                isUp = false;
            } else if (valueColor == endValueColor) {
                isUp = true;
            }

            if (isUp && positionValue != 1) {
                valueColor = valueColor + sumValueColor;
            } else if (!isUp && positionValue != 1) {
                valueColor = valueColor - sumValueColor;
            }

            // Turns the percentage into a 0–255 alpha byte in hex placed after "#". For example
            // 70% gives 178.5, which rounds to 179, hex "b3", so the string becomes "#B3" followed
            // by gymColor. Color.parseColor needs that resource string to supply the remaining
            // colour digits.
            float floatColor = (float) (valueColor / 100.0 * 255.0);
            int decimalColor = Math.round(floatColor);
            String hexaColor = Integer.toHexString(decimalColor);
            String colorStr = context.getResources().getString(R.string.gymColor);
            String hexaColorParse = "#" + hexaColor + colorStr;
            hexaColorParse = hexaColorParse.toUpperCase();
            holder.vi.setBackgroundColor(Color.parseColor(hexaColorParse));

            arrayOfColor.put(positionValue, hexaColorParse);
        } else {
            String value = arrayOfColor.get(positionValue);
            holder.vi.setBackgroundColor(Color.parseColor(value));
        }


        // The arrow is shown by default and hidden by types without a click action; the arrow and
        // listener are set for every type because views are recycled.
        holder.itemArrowNext.setVisibility(View.VISIBLE);
        // PT title: the plan description, then the scheme label and number unless numEsquema is
        // "0", then the exercises label and name.
        if (item.type.equals("PT")) {
            holder.imageExercise.setImageResource(R.drawable.icon_bodybuilding);
            StringBuilder title = new StringBuilder();
            title.append(item.descricaoPlano);
            title.append(" | ");

            if (!item.numEsquema.equals("0")) {
                title.append(context.getString(R.string.title_scheme_label_1)).append(item.numEsquema);
                title.append(" | ");
                title.append(context.getString(R.string.training_plan_list_exercicses_label)).append(item.nome);
            } else {
                title.append(context.getString(R.string.training_plan_list_exercicses_label)).append(item.nome);
            }

            holder.txtTitle.setText(title.toString());
            holder.vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The fragment is looked up in the container of the hosting MainActivity at
                    // click time, so context must be that activity; the position passed on is the
                    // one captured at bind time.
                    VirtualGymListHistoryActivity mvirtualGymListHistoryActivity = (VirtualGymListHistoryActivity) ((MainActivity) context).getSupportFragmentManager().findFragmentById(R.id.container);
                    mvirtualGymListHistoryActivity.loadPlanoTreino(item, holder.txtTitle.getText().toString(), holder.itemTextViewData.getText().toString());
                    mvirtualGymListHistoryActivity.setPositionToDelete(position);
                }
            });
        } else if (item.type.equals("AG")) {
            holder.imageExercise.setImageResource(R.drawable.icon_group_classes);
            holder.txtTitle.setText(item.nome);
            holder.vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VirtualGymListHistoryActivity mvirtualGymListHistoryActivity = (VirtualGymListHistoryActivity) ((MainActivity) context).getSupportFragmentManager().findFragmentById(R.id.container);
                    mvirtualGymListHistoryActivity.loadAulaGrupo(item, holder.itemTextViewData.getText().toString());
                }
            });
        } else if (item.type.equals("SPT")) {
            holder.imageExercise.setImageResource(R.drawable.icon_pt_cliente);
            // getHour returns "00:00" both for a midnight time and for an unparsable date, and in
            // either case the time is left out of the title.
            if (!getHour(item.data_finalizacao2).equals("00:00")) {
                holder.txtTitle.setText(item.nome + " | " + item.nickname + " | " + getHour(item.data_finalizacao2));
            } else {
                holder.txtTitle.setText(item.nome + " | " + item.nickname);
            }
            holder.vi.setOnClickListener(null);
            holder.itemArrowNext.setVisibility(View.GONE);
        } else if (item.type.equals("SPR")) {
            holder.imageExercise.setImageResource(R.drawable.kiosk);
            StringBuilder aux = new StringBuilder(item.nome);
            // The nickname is skipped when it is empty or the literal text "null".
            if (!item.nickname.equals("") && !item.nickname.equals("null")) {
                aux.append(" | ").append(item.nickname);
            }
            if (!getHour(item.data_finalizacao2).equals("00:00")){
                aux.append(" | ").append(getHour(item.data_finalizacao2));
            }
            holder.txtTitle.setText(aux.toString());
            holder.vi.setOnClickListener(null);
            holder.itemArrowNext.setVisibility(View.GONE);
        } else if (item.type.equals("ENTRY")) {
            holder.imageExercise.setImageResource(R.drawable.icon_gym_entrance_white);
            holder.txtTitle.setText(item.nome);
            if (!getHour(item.data_finalizacao2).equals("00:00")) {
                holder.txtTitle.setText(item.nome + " | " + getHour(item.data_finalizacao2));
            } else {
                holder.txtTitle.setText(item.nome);
            }
            holder.vi.setOnClickListener(null);
            holder.itemArrowNext.setVisibility(View.GONE);
        } else if (item.type.equals("TASK")) {
            holder.imageExercise.setImageResource(R.drawable.text_field_icon_calendar_menu);
            // item.task may be null; the title then omits the time and end date, and the parseInt
            // below throws inside the try, leaving the row without a click action.
            final AppointmentItem itemClicado = item.task;
            StringBuilder nome = new StringBuilder(item.nome);
            if (item.task != null) {
                nome.append(" | ").append(DatesUtilities.convertHour(itemClicado.hora_tarefa));
                nome.append(" - ").append(itemClicado.dataFimTarefa);
            }
            nome.append(" | ").append(item.nickname);
            holder.txtTitle.setText(nome.toString());

            holder.vi.setOnClickListener(null);
            holder.itemArrowNext.setVisibility(View.GONE);
            try {
                // Only tasks with a nonzero numeric idTarefas and tipo 1 get the arrow and open
                // VirtualGymDetailsOfAppointments; a non-numeric id throws and leaves the row
                // without a click action.
                if (Integer.parseInt(itemClicado.idTarefas) != 0 && itemClicado.tipo == 1) {
                    holder.itemArrowNext.setVisibility(View.VISIBLE);
                    holder.vi.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Copies each task field into an extra under a fixed key; corTarefa
                            // travels under the key "color".
                            Intent i = new Intent(context, VirtualGymDetailsOfAppointments.class);

                            i.putExtra("tipo", itemClicado.tipo);
                            i.putExtra("idTarefas", itemClicado.idTarefas);
                            i.putExtra("idStatusConfirmacao", itemClicado.idStatusConfirmacao);
                            i.putExtra("descricaoStatusConfirmacao", itemClicado.descricaoStatusConfirmacao);
                            i.putExtra("data_tarefa", itemClicado.data_tarefa);
                            i.putExtra("hora_tarefa", itemClicado.hora_tarefa);
                            i.putExtra("dataFimTarefa", itemClicado.dataFimTarefa);
                            i.putExtra("data_conclusao", itemClicado.data_conclusao);
                            i.putExtra("observacoes", itemClicado.observacoes);
                            i.putExtra("descricaoTipoTarefa", itemClicado.descricaoTipoTarefa);
                            i.putExtra("funcionarioResponsavel", itemClicado.funcionarioResponsavel);
                            i.putExtra("funcionarioFinalizou", itemClicado.funcionarioFinalizou);
                            i.putExtra("color", itemClicado.corTarefa);
                            i.putExtra("dataUltimaAlteracao", itemClicado.dataUltimaAlteracao);
                            i.putExtra("numFuncionario", itemClicado.numFuncionario);
                            i.putExtra("fk_idStatusTarefa", itemClicado.fk_idStatusTarefa);
                            context.startActivity(i);
                        }
                    });
                }
            } catch (Exception ex) {
            }
        } else {
            // Any other type gets a transparent image, the plain name and no click action.
            holder.imageExercise.setImageResource(R.color.transparent_event);
            holder.txtTitle.setText(item.nome);
            holder.vi.setOnClickListener(null);
            holder.itemArrowNext.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the HH:mm part of a yyyy-MM-dd HH:mm:ss string, e.g. a time part of 18:05:00 gives
     * "18:05"; unparsable input gives "00:00".
     */
    public String getHour(String date) {
        SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat DATE_FORMAT_HOUR = new SimpleDateFormat("HH:mm");
        String s = "00:00";
        Date aux;
        try {
            aux = DATE_FORMAT.parse(date);
        } catch (ParseException e) {
            return s;
        }

        s = DATE_FORMAT_HOUR.format(aux);
        return s;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Holds one row's child views; vi is the whole row and carries the click listener and the
     * background colour.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txtTitle;
        public TextView itemTextViewData;
        public ImageView imageExercise;
        public ImageView itemArrowNext;
        public RelativeLayout layout;
        public View vi;

        public ViewHolder(View itemView) {
            super(itemView);
            this.vi = itemView;
            layout = (RelativeLayout) itemView.findViewById(R.id.itemRelativeLayoutExercises);
            imageExercise = (ImageView) itemView.findViewById(R.id.itemImageViewExercise);
            txtTitle = (TextView) itemView.findViewById(R.id.itemTextViewTitle);
            itemTextViewData = (TextView) itemView.findViewById(R.id.itemTextViewData);
            itemArrowNext = (ImageView) itemView.findViewById(R.id.itemArrowNext);
        }
    }


    /**
     * Keeps the entries whose finish date has the same month and year as pickedDate and whose type
     * has its flag set on the activity. It resets the colour cycle and cache so colours restart
     * from position 1, then redraws. Returns true when at least one entry matched. Entries with
     * unparsable dates, and types outside the six listed, never match.
     */
    public boolean filter(Date pickedDate) {
        boolean res = false;
        items = new ArrayList<>();
        isUp = true;
        startValueColor = 90;
        endValueColor = 50;
        valueColor = startValueColor;
        sumValueColor = 20;

        arrayOfColor = new HashMap<>();

        SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat DATE_FORMAT2 = new SimpleDateFormat("MM-yyyy");

        String dateString = DATE_FORMAT2.format(pickedDate);

        for (HistoryItem i : arraylist) {
            try {
                Date fdd = DATE_FORMAT.parse(i.data_finalizacao2);
                String dateAux = DATE_FORMAT2.format(fdd);
                String tipo = i.type;
                if (dateAux.equals(dateString)) {
                    if ((virtualGymListHistoryActivity.filtroMarc && tipo.equals("TASK"))
                            || (virtualGymListHistoryActivity.filtroAulas && tipo.equals("AG"))
                            || (virtualGymListHistoryActivity.filtroPlanos && tipo.equals("PT"))
                            || (virtualGymListHistoryActivity.filtroPT && tipo.equals("SPT"))
                            || (virtualGymListHistoryActivity.filtroEntrances && tipo.equals("ENTRY"))
                            || (virtualGymListHistoryActivity.filtroKioske && tipo.equals("SPR"))) {
                        items.add(i);
                        res = true;
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        this.notifyDataSetChanged();
        return res;
    }

    /**
     * Only PT entries lead to a request; position indexes items, the currently shown list.
     */
    public void deleteElement(final int position) {

        final ProgressDialog progressDialog = ProgressDialog.show(context, "", context.getString(R.string.eliminating));
        HistoryItem item = items.get(position);

        if (item.type.equals("PT")) {
            JSONObject jsonInput = new JSONObject();
            try {
                jsonInput.put("idClientesHistoricoTreinosAtividadesGrupo", item.idClientesHistoricoTreinosAtividadesGrupo);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            StringEntity entity = new StringEntity(jsonInput.toString(), "UTF-8");
            // Loads the stored access token into RestClient's static field before posting; when
            // none is stored, the literal text "accessToken" is used.
            RestClient.currentToken = context.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");

            RestClient.postJson(FacebookSdk.getApplicationContext(), Constants.BASE_URL, "api.php?method=deleteTrainingPlanHistoric", entity, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    progressDialog.dismiss();
                    String stringResponse = "";
                    try {
                        stringResponse = new String(response, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    try {
                        JSONObject jsonResponse = new JSONObject(stringResponse);
                        // A non-2xx status means the access token must be renewed before retrying
                        if (jsonResponse.has("status") && (jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299)) {
                            mAccessTokenUtilities = com.belvidex.AcademiaCorpoMente.library.tokenObserver.AccessTokenUtilities.getInstance();
                            mAccessTokenUtilities.registerObserver(CustomRecyclerViewHistoryAdapter.this);
                            // The retry state lives in fields because the observer callback passes
                            // back only a result code.
                            requestToReload = 1;
                            positionToReload = position;
                            ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken((MainActivity) context, context, progressDialog);
                            // The progress dialog is handed to the token request, and returning
                            // here skips the normal reply handling.
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        JSONObject jsonResponse = new JSONObject(stringResponse);
                        // A successful reply carries successDeleteTrainingPlanHistoric and a
                        // message. The message is toasted whatever the result, and only a value of
                        // 1 removes the entry. A missing key or a non-numeric value ends in the
                        // generic error toast.
                        int res = Integer.parseInt(jsonResponse.getString("successDeleteTrainingPlanHistoric"));
                        String message = jsonResponse.getString("message");
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        if (res == 1) {
                            // items.remove(position) returns the removed entry, which is then
                            // removed from arraylist by object, so both lists drop it.
                            arraylist.remove(items.remove(position));
                        }
                        notifyDataSetChanged();

                    } catch (Exception e) {
                        Toast.makeText(context, R.string.recycler_view_history_1, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    progressDialog.dismiss();
                    Toast.makeText(context, R.string.recycler_view_history_1, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    @Override
    public void onTokenChange(Integer res) {
        if (res == 1) {
            if (requestToReload != null && requestToReload == 1) {
                if (positionToReload != null) {
                    deleteElement(positionToReload);
                    positionToReload = null;
                }
            }
            requestToReload = null;
        } else {
            ((MainActivity) context).logout();
        }
    }
}
