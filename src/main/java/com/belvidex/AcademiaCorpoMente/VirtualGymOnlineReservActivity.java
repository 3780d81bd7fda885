/*
 * Fetches the reservation types from the server, builds a horizontal filter strip from them and
 * shows a child fragment for the selected entry. The strip's first entry is always a fixed
 * group-classes entry with id 0, followed by the fetched types. onCreateView binds the views
 * through importAssets and then calls getBlocksReservationTypes. A successful response fills
 * dinamicFilterItems and calls configTabLayout, which builds the adapter and calls changeFragment.
 * A response whose "status" is outside 200–299 starts an access-token refresh, and onTokenChange
 * either repeats the request or logs out. The adapter's activeID and activeFilter are the shared
 * selection state that changeFragment reads.
 */
package com.belvidex.AcademiaCorpoMente;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvidex.AcademiaCorpoMente.library.ConstantsNew;
import com.belvidex.AcademiaCorpoMente.library.RestClient;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.AccessTokenUtilities;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.Subject;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.TokenObserver;
import com.belvidex.AcademiaCorpoMente.navigationdrawer.MainActivity;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VirtualGymOnlineReservActivity extends Fragment implements TokenObserver {

    /**
     * Label of the fixed first filter entry. A server value replaces it only if it arrives before
     * the adapter is built, because the adapter constructor copies the string once.
     */
    String groupClassesMobileLabel = "Aulas de Grupo";
    SharedPreferences prefs;

    ImageView imageViewIcon;

    LinearLayout linearLayoutEmpty;
    TextView textViewDescricao;
    RecyclerView listViewFilterCategories;
    CustomHorizontalFilterAdapter customAdapterFilter;
    ProgressDialog progressDialog;

    /**
     * Types parsed from the last response. getBlocksReservationTypes recreates the list on each
     * call, and the adapter constructor and configTabLayout read it.
     */
    ArrayList<Filter> dinamicFilterItems;

    /**
     * Set only when a bad status triggers a token refresh, so this fragment is registered as an
     * observer only in that case.
     */
    private Subject mAccessTokenUtilities;

    /**
     * Must run before getBlocksReservationTypes, which shows the progressDialog created here.
     */
    public void importAssets(View v) {

        prefs = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);

        linearLayoutEmpty = (LinearLayout) v.findViewById(R.id.linearLayoutEmpty);
        imageViewIcon = (ImageView) v.findViewById(R.id.imageViewIcon);
        textViewDescricao = (TextView) v.findViewById(R.id.textViewDescricao);
        listViewFilterCategories = (RecyclerView) v.findViewById(R.id.listViewFilterCategories);


        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.reservation_fragment_1));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!ConstantsNew.tablet) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        View rootView = inflater.inflate(R.layout.online_reservs_layout, container, false);
        setHasOptionsMenu(true);

        importAssets(rootView);

        getBlocksReservationTypes();

        return rootView;
    }


    /**
     * Marks a pending retry: 1 means onTokenChange should repeat getBlocksReservationTypes after a
     * refresh, and null means nothing is pending.
     */
    private Integer requestToReload = null;

    private void getBlocksReservationTypes() {

        progressDialog.show();

        // Starts a fresh list so a repeated call after a token refresh does not append the same
        // types twice.
        dinamicFilterItems = new ArrayList<>();

        RequestParams params = new RequestParams();

        // Reads the stored token from the same preferences file that importAssets opens, using the
        // literal default when no token is stored.
        RestClient.currentToken = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken"); //pegar o token

        RestClient.get("apiCalendarAndSchedule.php?method=getBlocksReservationTypes", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The fragment may have been detached while the request ran. Later steps need
                // getActivity() for getString and dialogs, so the callback only dismisses the
                // progress dialog and stops.
                if (getActivity() == null) {
                    progressDialog.dismiss();
                    return;
                }

                // If decoding fails, the string stays empty, the JSON parse below throws and the
                // no-communication alert is shown.
                String stringResponse = "";
                try {
                    stringResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                //verifica se tem que recarregar o token
                try {
                    JSONObject jsonResponse = new JSONObject(stringResponse);
                    // A status such as 401 is treated as an expired token. The progress dialog is
                    // handed to generateAccessToken and left open here. Responses without a
                    // "status" key go on to normal parsing.
                    if (jsonResponse.has("status") && (jsonResponse.getInt("status") < 200 || jsonResponse.getInt("status") > 299)) {
                        mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                        mAccessTokenUtilities.registerObserver(VirtualGymOnlineReservActivity.this);
                        requestToReload = 1;
                        ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(getActivity(), getContext(), progressDialog);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The JSON is parsed again. A missing "successGetBlocksReservationTypes" key
                // throws JSONException and ends in the generic no-communication alert.
                try {

                    JSONObject jsonResponse = new JSONObject(stringResponse);

                    Integer res = jsonResponse.getInt("successGetBlocksReservationTypes");

                    if (res == 1) {

                        // A missing array leaves this list empty, so only the group-classes entry
                        // exists and configTabLayout hides the strip.
                        JSONArray getBlocksReservationTypes = new JSONArray();
                        if (jsonResponse.has("getBlocksReservationTypes")) {
                            getBlocksReservationTypes = jsonResponse.getJSONArray("getBlocksReservationTypes");
                        }
                        for (int i = 0; i < getBlocksReservationTypes.length(); i++) {
                            JSONObject row = getBlocksReservationTypes.getJSONObject(i);

                            // Each row needs all four keys. One missing key throws out of the
                            // loop, so configTabLayout is never called for this response.
                            Filter f = new Filter(row.getInt("idTiposReserva"), row.getString("descricao"));
                            f.percentagem = row.getInt("percentagem");
                            f.esconderLotacaoCinza = row.getInt("esconderLotacaoCinza");
                            dinamicFilterItems.add(f);
                        }

                        if (jsonResponse.has("groupClassesMobileLabel")) //devolve a variavel do cliente
                            groupClassesMobileLabel = jsonResponse.getString("groupClassesMobileLabel");

                        // Runs before the dialog is dismissed. It builds the strip and loads the
                        // first child fragment.
                        configTabLayout();

                        progressDialog.dismiss();
                    } else {
                        // The error response must carry "title" and "message"; without them the
                        // JSONException path shows the generic alert instead.
                        showAlertDialogMessage(jsonResponse.getString("title"), jsonResponse.getString("message"));
                        progressDialog.dismiss();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                if (getActivity() == null) {
                    progressDialog.dismiss();
                    return;
                }
                showAlertDialogMessage(getString(R.string.no_comunication), getString(R.string.no_comunication_message));
                progressDialog.dismiss();
            }
        });
    }

    class ViewHolderFilters extends RecyclerView.ViewHolder {

        View vi;

        TextView textViewDesc;

        public ViewHolderFilters(View itemView) {
            super(itemView);

            vi = itemView;

            textViewDesc = (TextView) vi.findViewById(R.id.textViewDesc);
        }

    }

    /**
     * One strip entry. id 0 selects the group-classes fragment in changeFragment. percentagem and
     * esconderLotacaoCinza are only passed on as arguments to the reservations fragment.
     */
    class Filter {
        int id;
        String descricao;
        int percentagem;
        int esconderLotacaoCinza;

        Filter(int id, String descricao) {
            this.id = id;
            this.descricao = descricao;
        }
    }

    /**
     * Tracks the selection by id rather than by position, so highlighting and the click guard both
     * compare item.id with activeID.
     */
    class CustomHorizontalFilterAdapter extends RecyclerView.Adapter<ViewHolderFilters> {

        ArrayList<Filter> filterItems;

        LinearLayoutManager linearLayoutManager;

        int activeID;

        Filter activeFilter;

        /**
         * Copies groupClassesMobileLabel and dinamicFilterItems at construction, so it must be
         * built after parsing. activeID 0 works as an index here because the fixed entry sits at
         * index 0 and has id 0.
         */
        public CustomHorizontalFilterAdapter(LinearLayoutManager linearLayoutManager) {
            this.linearLayoutManager = linearLayoutManager;

            filterItems = new ArrayList<>();

            filterItems.add(new Filter(0, groupClassesMobileLabel));
            filterItems.addAll(dinamicFilterItems);

            activeID = 0;
            activeFilter = filterItems.get(activeID);
        }

        @Override
        public ViewHolderFilters onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.multimedia_horizontal_filter_item, parent, false);
            return new ViewHolderFilters(view);
        }

        @Override
        public void onBindViewHolder(ViewHolderFilters holder, final int position) {

            final Filter item = filterItems.get(position);

            holder.textViewDesc.setText(item.descricao);

            if (item.id == activeID) {
                holder.textViewDesc.setBackgroundResource(R.drawable.active_category_background);
                holder.textViewDesc.setTypeface(null, Typeface.BOLD);
            } else {
                holder.textViewDesc.setBackgroundResource(R.color.transparent_event);
                holder.textViewDesc.setTypeface(null, Typeface.NORMAL);
            }
            // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the text is 60 raw pixels whatever the
            // screen density.
            holder.textViewDesc.setTextSize(0, 60);

            holder.vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the entry that is already active does nothing, so the current child
                    // fragment is not replaced again.
                    if (activeID != item.id) {
                        activeID = item.id;
                        activeFilter = item;

                        // changeFragment reads activeID and activeFilter, so both are assigned
                        // first.
                        changeFragment();

                        notifyDataSetChanged();
                        // An entry at either visible edge may be partly cut off. The first visible
                        // one is scrolled into view, and the last visible one is brought to the
                        // start with a 1 px offset.
                        if (linearLayoutManager.findFirstVisibleItemPosition() == position) // el primero de todos
                            linearLayoutManager.scrollToPosition(position);
                        else if (linearLayoutManager.findLastVisibleItemPosition() == position) // si es el ultimo de todos
                            linearLayoutManager.scrollToPositionWithOffset(position, 1);
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            return filterItems.size();
        }
    }

    /**
     * The adapter is built even when the strip is hidden, because changeFragment reads its
     * activeID. With no fetched types, only the group-classes fragment is shown.
     */
    public void configTabLayout() {

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        customAdapterFilter = new CustomHorizontalFilterAdapter(linearLayoutManager);
        listViewFilterCategories.setAdapter(customAdapterFilter);
        listViewFilterCategories.setLayoutManager(linearLayoutManager);

        if (dinamicFilterItems != null) {
            if (dinamicFilterItems.size() == 0) {
                listViewFilterCategories.setVisibility(View.GONE);
            }
        } else {
            listViewFilterCategories.setVisibility(View.GONE);

        }


        changeFragment();
    }

    /**
     * Id 0 creates the group-classes fragment without arguments. Any other id creates the
     * reservations fragment with the active Filter's fields; for example, id 7 gives
     * idTiposReserva=7.
     */
    public void changeFragment() {

        final int id = customAdapterFilter.activeID;
        Filter filter = customAdapterFilter.activeFilter;

        Fragment newFragment;

        if (id == 0) {
            newFragment = new VirtualGymListClassesActivity();
        } else {
            newFragment = new VirtualGymGymReservationsFragment();
            Bundle args = new Bundle();
            args.putInt("idTiposReserva", id);
            args.putString("descricaoTiposReserva", filter.descricao);
            args.putInt("percentagem", filter.percentagem);
            args.putInt("esconderLotacaoCinza", filter.esconderLotacaoCinza);
            newFragment.setArguments(args);
        }

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // Child fragments are tagged with their id as a string. A fragment already found under the
        // tag is reused, so it keeps the arguments from its first creation. Each switch also adds
        // a back-stack entry under the same tag.
        Fragment topFragment = fragmentManager.findFragmentByTag(String.valueOf(id));
        if (topFragment == null) { //now this fragment has no instance, will create new fragment
            fragmentTransaction.replace(R.id.content, newFragment, String.valueOf(id)).addToBackStack(String.valueOf(id));
            fragmentTransaction.commit();
        } else {
            fragmentTransaction.replace(R.id.content, topFragment, String.valueOf(id)).addToBackStack(String.valueOf(id));
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onTokenChange(Integer res) {
        if (res == 1) {
            if (requestToReload != null && requestToReload == 1) {
                getBlocksReservationTypes();
            }
            requestToReload = null;
        } else {
            ((MainActivity) getActivity()).logout();
        }
    }
    /* ErrorDialog*/
    public void showAlertDialogMessage(String title, String message){
        // Needs a non-null activity, which is why both response callbacks check getActivity()
        // first. The OK listener is empty because the button closes the dialog on its own.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                                        int id) {

                    }
                });

        builder.setIcon(android.R.drawable.ic_dialog_alert);

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
