/*
 * Loads the logged-in member's inquiries from the server, lists them in a RecyclerView with shaded
 * rows, and opens an answer activity either to answer an inquiry or to view its answers.
 * onCreateView wires the views through importAssests and then calls getAllInquiryOfClientApp. That
 * method's asynchronous GET fills inquiryList and calls setAdapter, and the adapter reads that
 * same field by position. A non-2xx "status" in the reply registers this fragment as a token
 * observer and requests a new token; onTokenChange then repeats the load or logs out. Opening an
 * unread inquiry sets the static updateOnResume flag, so the list reloads once when the fragment
 * resumes.
 */
package com.belvidex.AcademiaCorpoMente;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvidex.AcademiaCorpoMente.library.Constants;
import com.belvidex.AcademiaCorpoMente.library.ConstantsNew;
import com.belvidex.AcademiaCorpoMente.library.RestClient;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements TokenObserver so that the outcome of a token refresh comes back through
 * onTokenChange.
 */
public class VirtualGymInquiryHistory extends Fragment implements TokenObserver {
    private LinearLayout linearLayoutMain;
    private LinearLayout linearLayoutEmpty;
    private ImageView imageViewIcon;
    private TextView textViewDescricao;

    /**
     * Created on the first successful load. Later loads only notify it, because it reads
     * inquiryList directly.
     */
    CustomRecyclerViewAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Replaced with a new list at the start of every load, then filled in server order. Adapter
     * positions index into it.
     */
    private List<Inquiry> inquiryList;
    /**
     * Server timestamps arrive in this pattern and are reformatted with simpleDateFormatDisplay,
     * which puts day before month and drops the seconds.
     */
    private SimpleDateFormat simpleDateFormatDatabase;
    private SimpleDateFormat simpleDateFormatDisplay;
    private ProgressDialog progressDialog;

    private SharedPreferences prefs;

    /**
     * Set only when a reply carries a non-2xx status, just before a new token is requested.
     */
    private Subject mAccessTokenUtilities;
    /**
     * Holds 1 while a reload is waiting on a token refresh, and null otherwise. onTokenChange
     * reads it and clears it.
     */
    private Integer requestToReload = null;
    /**
     * Static, so the flag outlives this fragment instance. onResume reloads once when it is true
     * and then clears it.
     */
    public static boolean updateOnResume = false;

    /**
     * Must run before getAllInquiryOfClientApp, which reads prefs and whose success handler writes
     * to these views and formats.
     */
    @SuppressLint("SimpleDateFormat")
    private void importAssests(View rootView) {
        this.simpleDateFormatDatabase = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        this.simpleDateFormatDisplay = new SimpleDateFormat("dd-MM-yyyy HH:mm");

        prefs = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);

        recyclerView = (RecyclerView)rootView.findViewById(R.id.recyclerView);

        linearLayoutMain = (LinearLayout) rootView.findViewById(R.id.linearLayoutMain);
        linearLayoutEmpty = (LinearLayout) rootView.findViewById(R.id.linearLayoutEmpty);

        imageViewIcon = (ImageView) rootView.findViewById(R.id.imageViewIcon);
        textViewDescricao = (TextView) rootView.findViewById(R.id.textViewDescricao);
    }

    /**
     * Every new view triggers a fresh load. The reply arrives after the view has been returned.
     */
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.list_inquiry_history, container, false);
        importAssests(rootView);

        getAllInquiryOfClientApp();
        return rootView;
    }
    @Override
    public void onResume(){
        super.onResume();
        // Reloads only when an unread inquiry was opened. The flag is reset afterwards, so one
        // return causes at most one reload.
        if(updateOnResume) getAllInquiryOfClientApp();
        updateOnResume = false;
    }

    /**
     * Shows a progress dialog, empties the list, and sends a GET keyed by the member number. Every
     * path dismisses the dialog except the token-refresh path, which passes the dialog on to
     * generateAccessToken instead.
     */
    private void getAllInquiryOfClientApp(){
        progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading_historic_progress_dialog));

        // Swapping in an empty list and notifying drops the adapter's count to zero while the
        // request is pending.
        this.inquiryList = new ArrayList<>(); //reinit
        if (adapter != null) adapter.notifyDataSetChanged();

        RequestParams params = new RequestParams();
        // An empty member number is sent when none is stored.
        params.put("numSocio", prefs.getString("numSocio",""));

        // The stored token is placed in RestClient.currentToken before the request. The literal
        // "accessToken" is used as the default when none is saved.
        RestClient.currentToken = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
        RestClient.get("apiInquiries.php?method=getAllInquiryOfClientApp", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                String stringResponse = "";
                try {
                    // If decoding fails, stringResponse stays empty and the JSON parsing below
                    // throws.
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject jsonResponse = new JSONObject(stringResponse);
                    // A "status" below 200 or above 299 (for example 401) starts a token refresh.
                    // A body with no "status", or with a 2xx status, falls through to normal
                    // parsing.
                    if (jsonResponse.has("status") && (jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299)) {
                        mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                        mAccessTokenUtilities.registerObserver(VirtualGymInquiryHistory.this);
                        requestToReload = 1;
                        ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(VirtualGymInquiryHistory.this.getActivity(), VirtualGymInquiryHistory.this.getContext(), progressDialog);
                        // Returns without dismissing, because the dialog was handed to the token
                        // refresh.
                        return;
                    }
                } catch (JSONException e) {
                    // Only logged here. The second parse below fails the same way and shows the
                    // generic error dialog.
                    e.printStackTrace();
                }
                try {
                    JSONObject jsonResponse = new JSONObject(stringResponse);
                    // The flag is read as a string and parsed. title and message are read before
                    // the branch, so a missing key sends even a successful reply to the generic
                    // error dialog.
                    int res = Integer.parseInt(jsonResponse.getString("successGetAllInquiryOfClient"));
                    String title = jsonResponse.getString("title");
                    String message = jsonResponse.getString("message");

                    if (res == 1) {
                        JSONArray getAllInquiryOfClient = jsonResponse.getJSONArray("getAllInquiryOfClient");

                        for(int i = 0 ;i < getAllInquiryOfClient.length();i++) {
                            JSONObject row = getAllInquiryOfClient.getJSONObject(i);
                            // getString returns the text "null" for a JSON null, which is why the
                            // date and nickname checks compare against "null".
                            Inquiry inquiry = new Inquiry(row.getInt("idQuestionarios"), row.getString("dataResposta"), row.getInt("numSocio"), row.getInt("idTipoQuestionario"), row.getString("descricao"), row.getInt("statusLeituraCliente"), row.getString("nickname"), row.getString("dataRegisto"));
                            inquiryList.add(inquiry);

                            // When MainActivity holds a pending inquiry id, the matching row opens
                            // at once. An unanswered row goes to the answer screen. An answered
                            // row with a parseable date goes to the answers view. An unparseable
                            // answer date also goes to the answer screen.
                            if (((MainActivity)getActivity()).fk_idQuestionarios != null) {
                                int idAux = Integer.parseInt(((MainActivity)getActivity()).fk_idQuestionarios);
                                if (inquiry.idQuestionarios == idAux) {
                                    if (inquiry.dataResposta.equals("null")) {
                                        openInquirieToAnswer(inquiry);
                                    } else {
                                        try {
                                            // Only the parse decides the branch here. A
                                            // ParseException sends the inquiry to the answer
                                            // screen instead of the answers view.
                                            Date aux_temp = simpleDateFormatDatabase.parse(inquiry.dataResposta);
                                            String tempDataResposta = simpleDateFormatDisplay.format(aux_temp);
                                            openInquirieAnswers(inquiry);
                                        } catch (ParseException e) {
                                            openInquirieToAnswer(inquiry);
                                        }
                                    }
                                }
                            }
                        }
                        ((MainActivity)getActivity()).fk_idQuestionarios = null;
                        // A zero-length array swaps the list for the empty-state layout, with its
                        // icon and text. Otherwise the list layout is shown.
                        if (getAllInquiryOfClient.length() == 0) {
                            linearLayoutMain.setVisibility(LinearLayout.GONE);
                            linearLayoutEmpty.setVisibility(LinearLayout.VISIBLE);
                            imageViewIcon.setImageResource(R.drawable.no_regist);
                            textViewDescricao.setText(R.string.inquiry_9);
                        } else {
                            linearLayoutMain.setVisibility(LinearLayout.VISIBLE);
                            linearLayoutEmpty.setVisibility(LinearLayout.GONE);
                        }
                        // Called on both branches, so an empty result still attaches or refreshes
                        // the adapter.
                        setAdapter();
                    } else {
                        // A result flag other than 1 shows the server's own title and message.
                        showAlertDialogMessage(title, message);
                    }
                } catch (Exception e) {
                    // Any exception while parsing or binding, such as a missing key or a
                    // non-numeric flag, ends in the generic error dialog.
                    showAlertDialogMessage(getString(R.string.inquiries_1), getString(R.string.inquiries_2));
                }
                // Reached after both the success branch and the error dialogs, so the progress
                // dialog closes in each case.
                progressDialog.dismiss();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                // Network errors and non-2xx HTTP responses show the generic error and close the
                // progress dialog.
                showAlertDialogMessage(getString(R.string.inquiries_1), getString(R.string.inquiries_2));
                progressDialog.dismiss();
            }
        });
    }

    /**
     * The first call creates the adapter and its linear layout manager. Later calls only notify,
     * since the adapter already reads the current inquiryList.
     */
    private void setAdapter(){
        if(adapter == null){
            adapter = new CustomRecyclerViewAdapter();
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        } else{
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds inquiryList rows and remembers each row's background color by position.
     */
    class CustomRecyclerViewAdapter extends RecyclerView.Adapter<ViewHolder>{
        private int lastPosition = -1;
        /**
         * Row shading bounces between 90 and 50 percent alpha in steps of 20. Rows 1, 2, 3, 4, 5,
         * 6 get 90, 70, 50, 70, 90, 70, because the direction flips whenever valueColor reaches
         * either end.
         */
        int endValueColor = 50;
        private boolean isUp = true;
        int startValueColor = 90;
        int valueColor = startValueColor; //90;
        int sumValueColor = 20;
        /**
         * Captured when the adapter is created. It is used to read the color resource.
         */
        Context context = getContext();
        /**
         * Maps a 1-based position to its color string, so a row keeps its shade when it is rebound
         * after scrolling. Shades follow the order in which positions are first bound.
         */
        private HashMap<Integer,String> arrayOfColor = new HashMap<>();

        public CustomRecyclerViewAdapter() {}

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_list_inquiry_history, parent, false);
            return new ViewHolder(view);
        }

        /**
         * Fills the description, answer date, registration date and evaluator name, then calls
         * setRowColor last, because unread rows override the date visibility set here.
         */
        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            Inquiry item = inquiryList.get(position);
            holder.textViewTipoQuestionario.setText(item.descricao);

            // The text "null" means the inquiry is unanswered. INVISIBLE keeps the row's layout
            // space.
            if (item.dataResposta.equals("null")) {
                holder.textViewDataResposta.setVisibility(View.INVISIBLE);
                holder.imageDataResposta.setVisibility(View.INVISIBLE);
                setRespondido(holder, false);
            } else { //the inquiry is answered
                // An answer date that fails to parse is shown the same way as an unanswered
                // inquiry.
                try {
                    Date aux = simpleDateFormatDatabase.parse(item.dataResposta);
                    String tempDataResposta = simpleDateFormatDisplay.format(aux);

                    holder.textViewDataResposta.setVisibility(View.VISIBLE);
                    holder.imageDataResposta.setVisibility(View.VISIBLE);
                    holder.textViewDataResposta.setText(tempDataResposta);
                    setRespondido(holder, true);
                } catch (ParseException e) {
                    holder.textViewDataResposta.setVisibility(View.INVISIBLE);
                    holder.imageDataResposta.setVisibility(View.INVISIBLE);
                    setRespondido(holder, false);
                }
            }
            // The registration date follows the same rules: "null" or unparseable text hides it.
            if (item.dataRegisto.equals("null")) {
                holder.textViewDataRegisto.setVisibility(View.INVISIBLE);
            } else {
                try {
                    Date aux = simpleDateFormatDatabase.parse(item.dataRegisto);
                    String tempDataRegisto = simpleDateFormatDisplay.format(aux);

                    holder.textViewDataRegisto.setVisibility(View.VISIBLE);
                    holder.textViewDataRegisto.setText(tempDataRegisto);
                } catch (ParseException e) {
                    holder.textViewDataRegisto.setVisibility(View.INVISIBLE);
                }
            }

            // When no nickname is given, the evaluator field shows the app's name instead.
            if (!item.nickname.equals("null")) {
                holder.textViewToEvaluate.setText(item.nickname);
            } else {
                holder.textViewToEvaluate.setText("AcademiaCorpoMente");
            }

            // setRowColor runs last. For unread rows it hides the date views configured just
            // above.
            setRowColor(holder, position, item.statusLeituraCliente);
        }

        @Override
        public int getItemCount() {
            // Drops to zero while a reload is pending, because the list was replaced with an empty
            // one.
            return inquiryList.size();
        }

        /**
         * Shows one of the two buttons and attaches the matching listener to both that button and
         * the whole row. The listeners look up the item through getAdapterPosition when clicked,
         * not through the position at bind time.
         */
        public void setRespondido(final ViewHolder holder, Boolean respondido) {
            View.OnClickListener respondidoListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Inquiry item = inquiryList.get(holder.getAdapterPosition());
                    openInquirieAnswers(item);
                }
            };
            View.OnClickListener naoRespondidoListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Inquiry item = inquiryList.get(holder.getAdapterPosition());
                    openInquirieToAnswer(item);
                }
            };

            if (respondido) {
                holder.imageButtonResponder.setVisibility(ImageButton.GONE);
                holder.imageButtonVerRespostas.setVisibility(ImageButton.VISIBLE);

                holder.imageButtonVerRespostas.setOnClickListener(respondidoListener);
                holder.vi.setOnClickListener(respondidoListener);
            } else {
                holder.imageButtonResponder.setVisibility(ImageButton.VISIBLE);
                holder.imageButtonVerRespostas.setVisibility(ImageButton.GONE);

                holder.imageButtonResponder.setOnClickListener(naoRespondidoListener);
                holder.vi.setOnClickListener(naoRespondidoListener);
            }
        }

        /**
         * On the first bind of a position, computes and caches its background color, then applies
         * the bold or plain styling for the read status.
         */
        public void setRowColor(final ViewHolder holder, int position, int statusLeituraCliente) {
            // Positions become 1-based here. Position 1 skips the step, so the first row always
            // gets the starting 90.
            position = position + 1;
            if(!arrayOfColor.containsKey(position)){
                if (valueColor == startValueColor) {
                    isUp = false;
                } else if (valueColor == endValueColor) {
                    isUp = true;
                }
                if (isUp && position != 1) {
                    valueColor += sumValueColor;
                } else if (!isUp && position != 1) {
                    valueColor -= sumValueColor;
                }
                // Converts the percentage into an alpha byte: 90 gives 229.5, which rounds to 230
                // ("e6"). 70 gives 179 ("b3"), and 50 gives 128 ("80").
                float floatColor = (float) (valueColor / 100.0 * 255.0); //floatValue
                int decimalColor = Math.round(floatColor);
                String hexaColor = Integer.toHexString(decimalColor);
                String colorStr = context.getResources().getString(R.string.gymColor);
                // The alpha hex is placed before the resource color and uppercased with a leading
                // "#". Color.parseColor reads the result as #AARRGGBB, alpha first.
                String hexaColorParse = new StringBuilder("#").append(hexaColor).append(colorStr).toString().toUpperCase();


                holder.vi.setBackgroundColor(Color.parseColor(hexaColorParse));
                // Cached, so later binds of this position reuse the color without advancing
                // valueColor.
                arrayOfColor.put(position,hexaColorParse);
            }
            else{
                String value = arrayOfColor.get(position);
                holder.vi.setBackgroundColor(Color.parseColor(value));
            }

            // Status 0 marks an unread inquiry: bold text, a larger title, hidden dates and the
            // unread label. The else branch leaves the answer-date views alone, because
            // onBindViewHolder has just set them.
            if (statusLeituraCliente == 0) {
                holder.textViewTipoQuestionario.setTypeface(Typeface.DEFAULT_BOLD);
                holder.textViewDataResposta.setTypeface(Typeface.DEFAULT_BOLD);
                holder.textViewToEvaluate.setTypeface(Typeface.DEFAULT_BOLD);
                holder.textViewDataRegisto.setTypeface(Typeface.DEFAULT_BOLD);

                holder.textViewTipoQuestionario.setTextSize(18);

                // GONE here overrides the visibility that onBindViewHolder set for the dates.
                holder.textViewDataResposta.setVisibility(TextView.GONE);
                holder.imageDataResposta.setVisibility(ImageView.GONE);
                holder.imageDataRegisto.setVisibility(ImageView.GONE);
                holder.textViewDataRegisto.setVisibility(TextView.GONE);

                holder.textViewNaoLido.setVisibility(TextView.VISIBLE);
            } else {
                holder.textViewTipoQuestionario.setTypeface(Typeface.DEFAULT);
                holder.textViewDataResposta.setTypeface(Typeface.DEFAULT);
                holder.textViewToEvaluate.setTypeface(Typeface.DEFAULT);
                holder.textViewDataRegisto.setTypeface(Typeface.DEFAULT);

                holder.textViewTipoQuestionario.setTextSize(15);

                holder.imageDataRegisto.setVisibility(ImageView.VISIBLE);
                holder.textViewDataRegisto.setVisibility(TextView.VISIBLE);

                holder.textViewNaoLido.setVisibility(TextView.GONE);
            }
        }
    }

    /**
     * Caches the row's view lookups. vi is the whole row, used for its background color and row
     * clicks.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        View vi;
        TextView textViewTipoQuestionario;
        TextView textViewDataResposta;
        ImageButton imageButtonResponder;
        ImageButton imageButtonVerRespostas;
        TextView textViewToEvaluate;
        TextView textViewDataRegisto;
        ImageView imageDataResposta;
        ImageView imageDataRegisto;
        TextView textViewNaoLido;

        public ViewHolder(View itemView) {
            super(itemView);
            vi = itemView;
            textViewTipoQuestionario = (TextView)itemView.findViewById(R.id.textViewTipoQuestionario);
            textViewDataResposta = (TextView)itemView.findViewById(R.id.textViewDataResposta);
            imageButtonResponder = (ImageButton)itemView.findViewById(R.id.imageButtonResponder);
            imageButtonVerRespostas = (ImageButton)itemView.findViewById(R.id.imageButtonVerRespostas);
            textViewToEvaluate = (TextView)itemView.findViewById(R.id.textViewToEvaluate);
            textViewDataRegisto = (TextView)itemView.findViewById(R.id.textViewDataRegisto);
            imageDataResposta = (ImageView)itemView.findViewById(R.id.imageDataResposta);
            imageDataRegisto = (ImageView)itemView.findViewById(R.id.imageDataRegisto);
            textViewNaoLido = (TextView)itemView.findViewById(R.id.textViewNaoLido);
        }
    }

    /**
     * Shows an alert with one Ok button that only closes the dialog.
     */
    private void showAlertDialogMessage(String title, String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);

        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // nothing here
            }
        });
        builder.setIcon(android.R.drawable.ic_dialog_alert);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Builds URL_CHECK_INQUIRY_RESPONSES + id + "/6/" + token. For id 12 this gives the base +
     * "12/6/" + token. The activity is opened with respondido 1.
     */
    public void openInquirieAnswers(Inquiry item) {
        StringBuilder aux = new StringBuilder(ConstantsNew.URL_CHECK_INQUIRY_RESPONSES);
        aux.append(item.idQuestionarios).append("/");
        aux.append(6).append("/");
        aux.append(prefs.getString("accessToken", ""));
        String url = String.valueOf(aux);

        Intent intent = new Intent(FacebookSdk.getApplicationContext(), VirtualGymAnswerInquiryActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("respondido", 1);
        startActivity(intent);
    }

    /**
     * Unread inquiries are first marked as read on the server, and updateOnResume is set so the
     * list refreshes when the fragment resumes. The URL appends member number, "c", type, id, 6, 0
     * and the token. Member 5, type 3, id 12 gives the base + "5/c/3/12/6/0/" + token.
     */
    public void openInquirieToAnswer(Inquiry item) {
        if (item.statusLeituraCliente == 0) {
            updateOnResume = true;
            setInquiryAsReaded(item.idQuestionarios);
        }

        StringBuilder aux = new StringBuilder(ConstantsNew.URL_INQUIRY);
        aux.append(prefs.getString("numSocio","")).append("/");
        aux.append("c").append("/");
        aux.append(item.idTipoQuestionario).append("/");
        aux.append(item.idQuestionarios).append("/");
        aux.append(6).append("/");
        aux.append(0).append("/");
        aux.append(prefs.getString("accessToken",""));
        String url = String.valueOf(aux);

        Intent intent = new Intent(FacebookSdk.getApplicationContext(), VirtualGymAnswerInquiryActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("respondido", 0);
        startActivity(intent);
    }

    /**
     * Posts {"idQuestionarios": id} as UTF-8 JSON. Both callbacks are empty, so the result is
     * ignored and the visible refresh relies on the onResume flag.
     */
    public void setInquiryAsReaded(int idQuestionarios) {
        JSONObject jsonInput = new JSONObject();
        try {
            jsonInput.put("idQuestionarios",idQuestionarios);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = null;
        entity = new StringEntity(jsonInput.toString(), "UTF-8");
        // Like the list request, this reads the stored token into RestClient.currentToken before
        // posting.
        RestClient.currentToken = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
        RestClient.postJson(FacebookSdk.getApplicationContext(), Constants.BASE_URL,"apiInquiries.php?method=setInquiryAsReaded", entity, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {}

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {}
        });
    }

    @Override
    public void onTokenChange(Integer res) {
        // 1 means a new token is available: the load reruns only if one is pending, and the flag
        // is then cleared. Any other value logs the user out through MainActivity.
        if (res.intValue() == 1) {
            if ((requestToReload != null) && (requestToReload.intValue() == 1))
                getAllInquiryOfClientApp();
            requestToReload = null;
        } else
            ((MainActivity)getActivity()).logout();
    }

    /**
     * Holds one server row. Date and nickname fields keep the raw strings, including the text
     * "null" for missing values.
     */
    class Inquiry {
        int idQuestionarios;
        String dataResposta;
        int numSocio;
        int idTipoQuestionario;
        String descricao;
        int statusLeituraCliente;
        String nickname;
        String dataRegisto;

        public Inquiry(int idQuestionarios, String dataResposta, int numSocio, int idTipoQuestionario, String descricao, int statusLeituraCliente, String nickname, String dataRegisto) {
            this.idQuestionarios = idQuestionarios;
            this.dataResposta = dataResposta;
            this.numSocio = numSocio;
            this.idTipoQuestionario = idTipoQuestionario;
            this.descricao = descricao;
            this.statusLeituraCliente = statusLeituraCliente;
            this.nickname = nickname;
            this.dataRegisto = dataRegisto;
        }
    }
}
