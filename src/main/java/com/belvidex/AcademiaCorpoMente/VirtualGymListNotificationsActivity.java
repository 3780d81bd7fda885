/*
 * Shows a member's message conversations with staff as a swipeable list, and creates, opens, marks
 * read and deletes them through HTTP GET calls to the server API. onCreateView reads the member
 * number from shared preferences and calls getAllNotifications, which fills notificacoes, the
 * recipient map and the parallel descList/idList used by the employee picker, then binds the list
 * through setAdapter. Each request first copies the stored access token into
 * RestClient.currentToken. When a reply carries a status outside 200-299, the fragment registers
 * as token observer, asks for a new token and records in requestToReload which request
 * onTokenChange should replay. Child screens all start with request code 1000, and their result
 * codes drive a refresh or a deletion in onActivityResult.
 */
package com.belvidex.AcademiaCorpoMente;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.belvidex.AcademiaCorpoMente.library.DatesUtilities;
import com.belvidex.AcademiaCorpoMente.library.LayoutUtilities;
import com.belvidex.AcademiaCorpoMente.library.RestClient;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.AccessTokenUtilities;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.Subject;
import com.belvidex.AcademiaCorpoMente.library.tokenObserver.TokenObserver;
import com.belvidex.AcademiaCorpoMente.navigationdrawer.MainActivity;
import com.belvidex.LayoutRes.SwipeController;
import com.belvidex.LayoutRes.SwipeControllerButtonHandler;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

    /**
     * Implements TokenObserver so the token helper can call back into onTokenChange once it has
     * tried to refresh the access token.
     */
    public class VirtualGymListNotificationsActivity extends Fragment implements TokenObserver {

        /**
         * Holds the most recently shown loading dialog. getAllNotifications and
         * makeDeleteConversationRequest replace it, and each handler dismisses whichever dialog it
         * points to at that moment.
         */
        private ProgressDialog progressDialog;

        /**
         * Member number from shared preferences, or an empty string when none is stored; sent with
         * the list and delete requests.
         */
        private String numSocio;
        private RecyclerView listViewNotifications;
        private TextView notificationsLabel;

        /**
         * Client manager name and number from the reply's clientManagerData object. They stay as
         * they were when the reply lacks that object, and startNewNotification falls back to the
         * nutritionist fields when the name is empty or the text "null".
         */
        public String clientManager;
        private String clientManagerNum;
        private String nutricionistaNum;
        private String nutricionistaNome;

        /**
         * Backing list for the adapter, which reads this field directly. Replacing it is only
         * shown on screen once setAdapter calls notifyDataSetChanged.
         */
        private ArrayList<Notification> notificacoes;

        /**
         * Employees the member can write to, keyed by employee number so each number has one
         * entry.
         */
        HashMap<Integer, Recipient> recipientList;
        /**
         * Picker labels and their employee numbers, kept index for index: index 0 is the
         * placeholder prompt paired with id 0. Both stay null until a list reply is parsed, which
         * startNewNotification uses to tell that nothing has loaded yet.
         */
        ArrayList<String> descList;
        ArrayList<Integer> idList;
        /**
         * Drives the visibility of the add menu item; set false when descList holds only the
         * placeholder.
         */
        private boolean hasManagers = true;

        private CustomRecyclerViewAdapter adapter;

        /**
         * Request to replay after a successful token refresh: 1 reloads the list, 2 repeats
         * deleting notificationToDelete, 3 repeats marking itemToReload as read. Null means
         * nothing is pending.
         */
        private Integer requestToReload = null;
        private Notification notificationToDelete = null;
        /**
         * Token helper singleton, fetched only when a reply reports a status outside 200-299.
         */
        private Subject mAccessTokenUtilities;
        /**
         * Conversation currently open in the details screen. onActivityResult uses it when that
         * screen asks for deletion, then clears it.
         */
        private Notification openNotification;
        private Notification itemToReload = null;

        /**
         * Clears the recipient fields before loading, so values from an earlier view of this
         * fragment cannot reach startNewNotification.
         */
        @SuppressLint("NewApi")
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.list_notifications, container, false);
            setHasOptionsMenu(true);

            clientManager = "";
            clientManagerNum = "";
            nutricionistaNum = "";
            nutricionistaNome = "";

            // Must run before getAllNotifications, because setAdapter later needs
            // listViewNotifications.
            importarAssets(rootView);
            SharedPreferences sp = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
            // Read before the first request, since getAllNotifications sends numSocio as
            // fk_numSocio.
            numSocio = sp.getString("numSocio", "");

            getAllNotifications();

            return rootView;
        }

        public void importarAssets(View view) {
            listViewNotifications = (RecyclerView) view.findViewById(R.id.listNotifications);
            notificationsLabel = (TextView) view.findViewById(R.id.labelNumberOfNotifications);
        }

        /**
         * Runs again after every invalidateOptionsMenu call in the list handlers, so the add item
         * tracks the latest hasManagers value.
         */
        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.notifications_menu, menu);
            MenuItem notifications = menu.findItem(R.id.notifications_add);
            notifications.setVisible(hasManagers);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // Handle item selection
            boolean result = true;
            // The add item opens the new-message flow; any other item goes to the superclass,
            // whose return value is passed on.
            switch (item.getItemId()) {
                case R.id.notifications_add:
                    startNewNotification();
                    break;

                default:
                    result = super.onOptionsItemSelected(item);
                    break;
            }
            return result;
        }

        /**
         * Rebuilds recipientList and notificacoes from scratch and shows a loading dialog that
         * every outcome path dismisses or hands to the token helper. The reply is parsed twice:
         * once for the status field only, then for content.
         */
        private void getAllNotifications(){
        /* Get All Notifications of Customer And Managers */

            recipientList = new HashMap<Integer, Recipient>();

            progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading_notification_progress_dialog));

            SharedPreferences shared = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);

            notificacoes = new ArrayList<Notification>();

            RequestParams params = new RequestParams();
            params.put("fk_numSocio", numSocio);

            // When no token is stored, the literal "accessToken" is sent, so the server reply
            // decides whether a refresh is needed.
            RestClient.currentToken = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");

            RestClient.get("apiUsers.php?method=getAllNotificationsOfClient", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    String stringResponse = "";
                    try {
                        // UTF-8 is a charset every Java platform must support, so this catch does
                        // not run in practice.
                        stringResponse = new String(response, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    try {
                        // Status-only pass. A body that is not a JSON object just prints the error
                        // here; the second pass then fails as well and ends in onFailure.
                        JSONObject res = new JSONObject(stringResponse);
                        if (res.has("status")){
                            // Out-of-range status: the helper gets the current progress dialog,
                            // marks request 1 for replay and returns, leaving the list untouched
                            // until onTokenChange.
                            if(res.getInt("status") <200 || res.getInt("status") >299) {
                                mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                                mAccessTokenUtilities.registerObserver(VirtualGymListNotificationsActivity.this);
                                ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(getActivity(), getContext(), progressDialog);
                                requestToReload = 1;
                                return;
                            }
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                    try {

                        JSONObject json = new JSONObject(stringResponse);

                        // Both the manager and nutritionist objects are optional; a missing key
                        // leaves the previous value in place.
                        if(json.has("clientManagerData")){
                            JSONObject clientManagerData = json.getJSONObject("clientManagerData");

                        /* Customer Manager of the Customer */
                            clientManager = clientManagerData.getString("clientManagerName");
                            clientManagerNum = clientManagerData.getString("clientManagerNumber");
                        }

                        if(json.has("nutricionista")){
                            JSONObject nutricionistaData = json.getJSONObject("nutricionista");

                            nutricionistaNome = nutricionistaData.getString("nomeFunc");
                            nutricionistaNum = nutricionistaData.getString("numFunc");
                        }

                        if(json.has("allClientManager")) {
                            JSONArray allClientManager = json.getJSONArray("allClientManager");

                        /* Get All Customer Manager that have a relation with Customer */
                        /* To present Menu with Client Managers to start new notification */

                            for (int i = 0; i < allClientManager.length(); i++) {
                                JSONObject json_dataCM = (JSONObject) allClientManager.get(i);

                                Integer idManager = json_dataCM.getInt("fk_numFuncionario");

                                // For a duplicate employee number, only a row with area id 3
                                // overwrites the stored area id and name. Example: employee 7
                                // arrives with area 1 then area 3, so area 3 is kept. With area 3
                                // first and area 1 second, the later row is ignored and area 3 is
                                // still kept.
                                if (recipientList.containsKey(idManager)) {
                                    if (json_dataCM.getInt("fk_idAreaResponsavel") == 3) {
                                        recipientList.get(idManager).fk_idAreaResponsavel = json_dataCM.getInt("fk_idAreaResponsavel");
                                        recipientList.get(idManager).areaResponsabilidade = json_dataCM.getString("areaResponsabilidade");

                                    }
                                } else {
                                    Recipient recipient = new Recipient(idManager,
                                            json_dataCM.getString("nickname"),
                                            json_dataCM.getInt("fk_idAreaResponsavel"),
                                            json_dataCM.getString("areaResponsabilidade"));

                                    recipientList.put(idManager, recipient);
                                }
                            }
                        }


                        // Rebuilt from recipientList on each load. Labels read like "nickname -
                        // (area)", in HashMap iteration order rather than server order, and the
                        // placeholder at index 0 lets a spinner position be used directly as an
                        // idList index.
                        descList = new ArrayList<String>();
                        idList = new ArrayList<Integer>();

                        descList.add(getString(R.string.choose_emp_dialog_title2));
                        idList.add(0);
                        for (Recipient recipient : recipientList.values()) {
                            StringBuilder desc = new StringBuilder("");
                            desc.append(recipient.nickname);
                            desc.append(" - (");
                            desc.append(recipient.areaResponsabilidade);
                            desc.append(")");
                            descList.add(String.valueOf(desc));
                            idList.add(recipient.fk_numFuncionario);
                        }

                        // Size 1 means only the placeholder, i.e. no employees, so the add item is
                        // hidden.
                        if(descList.size() <= 1)
                            hasManagers = false;
                        else
                            hasManagers = true;

                        // The fragment may have detached while the request was in flight, in which
                        // case getActivity returns null.
                        if(getActivity() != null) {
                            getActivity().invalidateOptionsMenu();
                        }

                        // Success flag "0" means the member has no conversations: the dialog is
                        // closed and an informational message shown, and the adapter is not
                        // touched.
                        if (Integer.parseInt(json.getString("successGetAllNotificationsOfClient"))==0) {
                            progressDialog.dismiss();
                            showAlertDialogMessage(getString(R.string.no_notifications_error_dialog_title), getString(R.string.no_notifications_error_dialog_message));
                        }
                        else {
                            // Parses the whole reply again just to reach the array.
                            JSONArray json_arrayData = new JSONObject(stringResponse).getJSONArray("getAllNotificationsOfClient");
                            SharedPreferences sp = getActivity().getSharedPreferences("com.virtualgym",Context.MODE_PRIVATE);
                            int not = 0;

                        /* Add messages to arrayList 'notificações' */
                            for (int i = 0; i < json_arrayData.length(); i++) {

                                // getString throws JSONException for a missing key, which jumps to
                                // the catch below and drops the rest of the array. On Android's
                                // org.json, a JSON null comes back as the text "null", which is
                                // why fields are compared against "null" elsewhere.
                                JSONObject json_data = json_arrayData.getJSONObject(i);

                            /* create new notification with arguments: id, data, numFuncionarioRemetente, nicknameRemetente, numFuncionarioDestino, nicknameDestino,
                             * numSocioRemetente, nomeSocioRemetente, numSocioDestino, nomeSocioDestino, statusLeitura, fk_idFuncionariosMensagensAssunto, assunto, number of messages
                             */
                                Notification newNotif = new Notification(json_data.getString("id_funcionarios_mensagens"), json_data.getString("data_registo"),
                                        json_data.getString("numFuncionarioRemetente"), json_data.getString("nicknameRemetente"),
                                        json_data.getString("numFuncionarioDestino"), json_data.getString("nicknameDestino"),
                                        json_data.getString("numSocioRemetente"), json_data.getString("nomeSocioRemetente"),
                                        json_data.getString("numSocioDestino"), json_data.getString("nomeSocioDestino"),
                                        json_data.getString("statusLeitura"), json_data.getString("fk_idFuncionarioMensagensAssunto"), json_data.getString("assunto"), json_data.getString("countMensagens"));

                                notificacoes.add(newNotif);
                                if (json_data.getString("statusLeitura").equals("0"))
                                    not++;

                            }
                            // A nonzero success flag with an empty array still shows the
                            // no-conversations message, and the empty adapter is still set.
                            if(notificacoes.size() == 0){
                                showAlertDialogMessage(getString(R.string.no_notifications_error_dialog_title), getString(R.string.no_notifications_error_dialog_message));

                            }
                            // Creates the adapter on the first load and only refreshes it on later
                            // loads.
                            setAdapter();

                            // The host activity may name a conversation to open straight away. The
                            // cast assumes the host is MainActivity, and the field is cleared
                            // after a match so the conversation opens only once.
                            String aux = ((MainActivity) getActivity()).messageToRead;
                            if(aux != null){
                                for(Notification e: notificacoes){
                                    progressDialog.dismiss();
                                    if(e.id_funcionarios_mensagens.equals(aux)){
                                        startDetailsActivity(e);
                                        ((MainActivity) getActivity()).messageToRead = null;
                                    }
                                }
                            }

                            progressDialog.dismiss();
                        }

                    } catch (JSONException e) {

                        // Parse failure: hasManagers is recomputed from descList as it stands,
                        // which may be from an earlier load if this reply failed before rebuilding
                        // it. The retry dialog from onFailure is then reused.
                        if(descList != null) {
                            if (descList.size() <= 1)
                                hasManagers = false;
                            else
                                hasManagers = true;
                        }

                        if(getActivity() != null)
                            getActivity().invalidateOptionsMenu();

                        progressDialog.dismiss();

                        e.printStackTrace();
                        onFailure(statusCode, headers, response, e);
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    // Shows a non-cancelable retry dialog. Yes reruns getAllNotifications from the
                    // start, No only closes it.
                    progressDialog.dismiss();
                    if(descList != null) {
                        if (descList.size() <= 1)
                            hasManagers = false;
                        else
                            hasManagers = true;
                    }

                    if(getActivity() != null)
                        getActivity().invalidateOptionsMenu();

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setTitle(getString(R.string.warning));
                    alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                    alertDialogBuilder
                            .setMessage(getString(R.string.server_comunication_error_message))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.yes),new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    getAllNotifications();
                                }
                            })
                            .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();


                }
            });
        }

        /**
         * Informational dialog whose single OK button only closes it.
         */
        private void showAlertDialogMessage(String title, String message){
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton("Ok" , new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                }
            });
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }

        /**
         * Three cases: nothing loaded yet gives a toast; at least one real employee opens the
         * picker; only the placeholder sends straight to the client manager, or to the
         * nutritionist when no manager name is set.
         */
        public void startNewNotification(){
            /* Starting SecondActivity to Create or Reply a Notification */
            if(descList == null)
                Toast.makeText(getActivity(), R.string.no_employee_toast_message, Toast.LENGTH_LONG).show();
            else if(descList.size() > 1)
                fieldSpinner(descList);

            else {
                Intent secondActivity = new Intent(getActivity().getApplicationContext(), VirtualGymNotificationSendNew.class);

                // "null" covers a manager name that was JSON null in the reply.
                if(clientManager.equals("") || clientManager.equals("null")) {
                    secondActivity.putExtra("clientManager", nutricionistaNome);
                    secondActivity.putExtra("clientManagerNum", nutricionistaNum);
                    secondActivity.putExtra("cargoFuncionario", "Nutricionista");
                }
                else {
                    secondActivity.putExtra("clientManager", clientManager);
                    secondActivity.putExtra("clientManagerNum", clientManagerNum);
                    secondActivity.putExtra("cargoFuncionario", "Gestor de Cliente");
                }
                secondActivity.putExtra("assunto", "");
                secondActivity.putExtra("fk_idFuncionarioMensagensAssunto", "");


                // Request code 1000 is shared by the new-message, picker and details screens, so
                // onActivityResult handles them together.
                startActivityForResult(secondActivity, 1000);
            }
        }

        /**
         * Result 1001 reloads the list and 1003 deletes openNotification without asking again.
         * openNotification is cleared after any result, including other request codes.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1000) {
            /* Result Start New Notification */
            if (resultCode == 1001) {
                /* Conversation Refresh */
                getAllNotifications();
            }
            if(resultCode == 1003){
            /* Delete Conversation requested by the details activity */
                if(openNotification != null)
                    makeDeleteConversationRequest(openNotification);
            }
        }
        openNotification = null;
    }

        /**
         * Picks the staff member on the other side. A sender employee number of "null" means the
         * member sent the first message, so the destination employee is passed; otherwise the
         * sender is passed. The details screen is started first and the read-mark request is sent
         * right after.
         */
        public void startDetailsActivity(Notification item){

            openNotification = item;
            String socioParaFunc = null;
            Intent secondActivity = new Intent(getActivity().getApplicationContext(), VirtualGymNotificationDetails.class);
            secondActivity.putExtra("fk_idFuncionarioMensagens", item.id_funcionarios_mensagens);
            secondActivity.putExtra("fk_idFuncionarioMensagensAssunto", item.fk_idFuncionarioMensagensAssunto);
            secondActivity.putExtra("assunto", item.assunto);
            secondActivity.putExtra("statusLeitura", item.statusLeitura);
            // The SIM flag from this branch stops setNotificationAsReaded from sending its
            // request.
            if(item.numFuncionarioRemetente.equals("null")){
                secondActivity.putExtra("numFuncionario", item.numFuncionarioDestino);
                secondActivity.putExtra("nickname", item.nicknameDestino);
                secondActivity.putExtra("clientManagerNum", item.numFuncionarioDestino);

                // Inside this branch the sender number is already "null", so the test passes only
                // when the destination number is not "null".
                if (!item.numFuncionarioRemetente.equals("null") || !item.numFuncionarioDestino.equals("null")) {
                    secondActivity.putExtra("socioParaFunc", "SIM");
                    socioParaFunc = "SIM";
                }
            }else {
                secondActivity.putExtra("numFuncionario", item.numFuncionarioRemetente);
                secondActivity.putExtra("nickname", item.nicknameRemetente);
                secondActivity.putExtra("clientManagerNum", item.numFuncionarioRemetente);
            }
            secondActivity.putExtra("clientManager", clientManager);
            startActivityForResult(secondActivity, 1000);

            setNotificationAsReaded(item, socioParaFunc);
        }

        /**
         * Non-cancelable confirmation; only the Yes button sends the delete request for the
         * captured item.
         */
        public void deleteConversation(final Notification item){
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle(R.string.eliminate_consersation_confirmation_dialog_title);
            alertDialogBuilder.setIcon(android.R.drawable.ic_delete);

            alertDialogBuilder
                    .setMessage(R.string.eliminate_consersation_confirmation_dialog_message)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.yes),new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            makeDeleteConversationRequest(item);
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }

        /**
         * Deletes a whole conversation on the server and, on success, removes every local row with
         * the same message id.
         */
        private void makeDeleteConversationRequest(final Notification item) {
            progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.deleting_conversation_progress_dialog));
            RequestParams params = new RequestParams();

            params.put("id_funcionarios_mensagens", item.id_funcionarios_mensagens);
            // A JSON-null subject, seen as the text "null", is sent as "0".
            if(item.fk_idFuncionarioMensagensAssunto.equals("null"))
                params.put("fk_idFuncionarioMensagensAssunto", "0");
            else
                params.put("fk_idFuncionarioMensagensAssunto", item.fk_idFuncionarioMensagensAssunto);
            params.put("numSocio", numSocio);

            RestClient.currentToken = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
            RestClient.get("apiUsers.php?method=deleteAllNotificationOfClientOrEmployeeBySubject", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    String stringResponse = "";
                    try {
                        stringResponse = new String(response, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    try {
                        JSONObject res = new JSONObject(stringResponse);
                        if (res.has("status")){
                            // Stores the item so onTokenChange can resend the same delete after a
                            // refresh.
                            if(res.getInt("status") <200 || res.getInt("status") >299) {
                                mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                                mAccessTokenUtilities.registerObserver(VirtualGymListNotificationsActivity.this);
                                ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(getActivity(), getContext(), progressDialog);
                                requestToReload = 2;
                                notificationToDelete = item;
                                return;
                            }
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }

                    try {
                        JSONObject json = new JSONObject(stringResponse);

                        if (Integer.parseInt(json.getString("successDeleteAllNotificationOfClientOrEmployeeBySubject"))==0) {
                            progressDialog.dismiss();
                            Toast.makeText(getActivity(), getString(R.string.not_possivel_to_delete_conversation_toast_message) + "\n" + getString(R.string.not_possivel_to_delete_conversation_toast_message2), Toast.LENGTH_LONG).show();
                        }
                        else {
                            // Walks backwards so remove(i) never shifts an index still to be
                            // visited. Example: ids [A, B, A] deleting A: i=2 removes it, giving
                            // [A, B]; i=1 keeps B; i=0 removes A, giving [B].
                            for (int i = notificacoes.size() - 1; i >= 0; i--)
                                if (notificacoes.get(i).id_funcionarios_mensagens.equals(item.id_funcionarios_mensagens)) notificacoes.remove(i);
                            // Clears any pending replay, since the deletion has now succeeded.
                            notificationToDelete = null;
                            adapter.notifyDataSetChanged();
                            progressDialog.dismiss();
                            Toast.makeText(getActivity(), R.string.success_delete_conversation, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        progressDialog.dismiss();
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    progressDialog.dismiss();
                    Toast.makeText(getActivity(), getString(R.string.not_possivel_to_delete_conversation_toast_message)+ "\n" + getString(R.string.not_possivel_to_delete_conversation_toast_message2), Toast.LENGTH_LONG).show();

                }
            });
        }

        /**
         * Opens a picker dialog over the given labels. callers pass descList only when it has more
         * than one entry, so the toast branch here needs an empty list.
         */
        public void fieldSpinner(ArrayList<String> func) {
            if (func.size() < 1 ) {
                Toast.makeText(getActivity(), R.string.no_employee_toast_message, Toast.LENGTH_LONG).show();
            } else {
            /*CONSTRUCT A DIALOG POPUP*/
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivity());
                View mView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_spinner, null);
                mBuilder.setTitle(R.string.choose_emp_dialog_title);

                mBuilder.setCancelable(false);
            /*CONSTRUCT A SPINNER */
                final Spinner mSpinner = (Spinner) mView.findViewById(R.id.spinner);

                final ArrayAdapter<String> myAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, func);
                myAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                mSpinner.setAdapter(myAdapter);

                mBuilder.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Compares the chosen label with the placeholder text; the button listener
                        // below already keeps position 0 from being confirmed.
                        if(!mSpinner.getSelectedItem().toString().equalsIgnoreCase(getString(R.string.choose_emp_dialog_title2))) {

                            SharedPreferences sp = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);

                            int selectedPos = mSpinner.getSelectedItemPosition();
                            // The spinner position indexes idList directly, and that number then
                            // finds the entry in recipientList; this holds because both lists were
                            // built in the same loop.
                            int numFuncionarioSelected = idList.get(selectedPos);
                            String nicknameSelected = recipientList.get(numFuncionarioSelected).nickname;
                            String cargo = recipientList.get(numFuncionarioSelected).areaResponsabilidade;

                            Intent secondActivity = new Intent(getActivity().getApplicationContext(), VirtualGymNotificationSendNew.class);

                            secondActivity.putExtra("clientManager", nicknameSelected);
                            secondActivity.putExtra("clientManagerNum", String.valueOf(numFuncionarioSelected));
                            secondActivity.putExtra("cargoFuncionario", cargo);
                            secondActivity.putExtra("assunto", "");
                            secondActivity.putExtra("fk_idFuncionarioMensagensAssunto", "");

                            startActivityForResult(secondActivity, 1000);

                            dialogInterface.dismiss();
                        }
                        else{
                            // Shown when the placeholder text is selected at confirm time.
                            Toast.makeText(getActivity(), R.string.required_to_choose_employee_toast_message, Toast.LENGTH_LONG).show();
                        }
                    }
                });

                mBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                mBuilder.setView(mView);
                final AlertDialog dialog = mBuilder.create();
                dialog.show();

                /* Define positive button has disable */
                final Button postiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                // getButton returns the button only after show has built the dialog, so this must
                // follow dialog.show().
                postiveButton.setEnabled(false);

                // The spinner starts at position 0 (the placeholder), so the confirm button stays
                // disabled until a real employee is picked.
                mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected (AdapterView < ? > parent, View view, int position, long id){

                        if(position==0)
                            postiveButton.setEnabled(false);
                        else
                            postiveButton.setEnabled(true);
                    }
                    @Override
                    public void onNothingSelected (AdapterView < ? > parent){
                        postiveButton.setEnabled(false);
                    }
                });
            }
        }

        /**
         * Only res 1 replays the pending request. After a replay the marker is cleared so the same
         * request is not repeated on a later callback. Any other value logs the user out through
         * MainActivity.
         */
        @Override
        public void onTokenChange(Integer res) {
        if (res == 1) {
            if(requestToReload != null) {
                if (requestToReload == 1)
                    getAllNotifications();
                else if (requestToReload == 2) {
                    if (notificationToDelete!=null)
                        makeDeleteConversationRequest(notificationToDelete);
                }
                else if (requestToReload == 3){
                    if(itemToReload != null) {
                        setNotificationAsReaded(itemToReload, null);
                        itemToReload = null;
                    }
                }
                requestToReload = null;
            }
        }
        else
            ((MainActivity) getActivity()).logout();
    }

    /**
     * Sends the read mark only for items whose status is not "1" and that lack the SIM flag. A
     * nonzero success reply reloads the whole list, so the row's bold style and counts come from
     * the server. Network failures are ignored.
     */
    private void setNotificationAsReaded(final VirtualGymListNotificationsActivity.Notification item, String socioParaFunc){

        if(!item.statusLeitura.equals("1") && socioParaFunc == null){
            RequestParams params = new RequestParams();
            // Uses the subject id when one exists, otherwise the single message id; both null and
            // the text "null" count as missing.
            if (item.fk_idFuncionarioMensagensAssunto == null || item.fk_idFuncionarioMensagensAssunto.equals("null"))
                params.put("fk_idFuncionarioMensagens", item.id_funcionarios_mensagens);
            else
                params.put("fk_idFuncionarioMensagensAssunto", item.fk_idFuncionarioMensagensAssunto);

            RestClient.currentToken = getActivity().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE).getString("accessToken", "accessToken");
            RestClient.get("apiUsers.php?method=setNotificationAsReaded", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                    String stringResponse = "";
                    try {
                        stringResponse = new String(response, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    try {
                        JSONObject res = new JSONObject(stringResponse);
                        if (res.has("status")){
                            if(res.getInt("status") <200 || res.getInt("status") >299) {
                                mAccessTokenUtilities = AccessTokenUtilities.getInstance();
                                mAccessTokenUtilities.registerObserver(VirtualGymListNotificationsActivity.this);
                                // Marker and item are stored before the refresh call, so the
                                // pending replay is in place before the helper runs.
                                requestToReload = 3;
                                itemToReload = item;
                                ((AccessTokenUtilities) mAccessTokenUtilities).generateAccessToken(getActivity(), getContext(), progressDialog);
                                return;
                            }
                        }
                    }catch (JSONException e){
                        e.printStackTrace();
                    }
                    try {
                        JSONObject json = new JSONObject(stringResponse);

                        if (Integer.parseInt(json.getString("successSetNotificationAsReaded")) != 0){
                            getAllNotifications();
                        }
                    } catch (JSONException e) {
                        progressDialog.dismiss();
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                }
            });
        }

    }

    /* Creates the adapter with the swipe delete button on first call, otherwise refreshes it */
    private void setAdapter(){
        // Only the first call attaches the layout manager and the ItemTouchHelper swipe control.
        // Later calls just notify, so swipe handling is never attached twice.
        if(adapter == null){
            adapter = new CustomRecyclerViewAdapter();
            listViewNotifications.setAdapter(adapter);
            listViewNotifications.setLayoutManager(new LinearLayoutManager(this.getContext()));

            // The trash icon is scaled to 80 by 80 pixels with filtering turned off.
            Bitmap trash = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.trash),80,80,false);

            // Type 1 is the value HiddenMenuButton.onButtonClick checks before asking to delete.
            HiddenMenuButton hiddenMenuButton = new HiddenMenuButton(ResourcesCompat.getColor(getResources(), R.color.hidden_button_color, null), trash, 1);
            ArrayList<SwipeControllerButtonHandler> list = new ArrayList<>();
            list.add(hiddenMenuButton);
            SwipeController controller = new SwipeController(list, 150.0F);
            ItemTouchHelper itemTouchhelper = new ItemTouchHelper(controller);
            itemTouchhelper.attachToRecyclerView(listViewNotifications);

        }
        else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Caches row views once per inflated row; vi is the row root, used for the background
     * highlight and the click listener.
     */
    class ViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder {

        TextView txtTitle, itemTextViewAssunto, itemTextViewData;
        ImageView imageExercise;
        RelativeLayout layout;

        View vi;

        public ViewHolder(View itemView) {
            super(itemView);
            vi = itemView;
            layout = (RelativeLayout) vi.findViewById(R.id.itemRelativeLayoutExercises);
            imageExercise = (ImageView) vi.findViewById(R.id.itemImageViewExercise);
            txtTitle = (TextView) vi.findViewById(R.id.itemTextViewTitle);
            itemTextViewAssunto = (TextView) vi.findViewById(R.id.itemTextViewAssunto);
            itemTextViewData = (TextView) vi.findViewById(R.id.itemTextViewData);
        }
    }

    /**
     * Reads notificacoes through the fragment field on every call, so it always shows whatever
     * list getAllNotifications last built.
     */
    public class CustomRecyclerViewAdapter extends RecyclerView.Adapter<ViewHolder> {
        /**
         * Taken from the fragment when the adapter is created in setAdapter.
         */
        Context context = getContext();

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_notification, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final Notification item = notificacoes.get(position);
            // A subject id of "null" shows the fixed "Sem Assunto" text; otherwise the subject
            // goes through LayoutUtilities.decodeFromNonLossyAscii before display.
            if (item.fk_idFuncionarioMensagensAssunto.equals("null"))
                holder.itemTextViewAssunto.setText("Sem Assunto");
            else
                holder.itemTextViewAssunto.setText(LayoutUtilities.decodeFromNonLossyAscii(item.assunto));

            // Parses the server timestamp with a "yyyy-MM-dd HH:mm:ss" pattern and, by default,
            // shows day, full month name, year and time with "de" literals. For an English locale
            // the pattern comes from DatesUtilities, given a template and the day of month.
            SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat DATE_FORMAT2 = new SimpleDateFormat("dd 'de' MMMM 'de' yyyy '-' HH:mm");
            Date fdd = null;
            try {
                fdd = DATE_FORMAT.parse(item.data_registo);
                Calendar aux = Calendar.getInstance();
                aux.setTime(fdd);
                int day = aux.get(Calendar.DAY_OF_MONTH);
                if (Locale.getDefault().getLanguage().equals("en"))
                    DATE_FORMAT2 = new SimpleDateFormat(DatesUtilities.convertFormatToEnglishFormat("dd'##' 'of' MMMM yyyy '-' HH:mm", day));
                holder.itemTextViewData.setText(DATE_FORMAT2.format(fdd));
            } catch (ParseException e) {
                // An unparsable timestamp is shown as received.
                holder.itemTextViewData.setText(item.data_registo);
                e.printStackTrace();
            }

            SharedPreferences sp = context.getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);

            // Title rules: no employee on either side gives a fixed app title; no sender employee
            // but a destination employee gives "Eu"; otherwise the sender's nickname. A count
            // above 1 is appended, e.g. countMensagens "3" gives "Eu (3)", while "0" or "1" adds
            // nothing.
            if (item.numFuncionarioRemetente.equals("null") && item.numFuncionarioDestino.equals("null")) {
                holder.txtTitle.setText("AcademiaCorpoMente");


            }else if (item.numFuncionarioRemetente.equals("null") && !item.numFuncionarioDestino.equals("null")){
                if(item.countMensagens.equals("0") || item.countMensagens.equals("1"))
                    holder.txtTitle.setText("Eu");
                else
                    holder.txtTitle.setText("Eu"  + " (" + item.countMensagens  + ")");

            } else if(item.countMensagens.equals("0") || item.countMensagens.equals("1"))
                    holder.txtTitle.setText(item.nicknameRemetente);
                else
                    holder.txtTitle.setText(item.nicknameRemetente  + " (" + item.countMensagens  + ")");

            // Rows with no destination employee and status "0" are highlighted with a translucent
            // grey and bold text. The else branch resets both because recycled holders keep the
            // last row's style.
            if (item.numFuncionarioDestino.equals("null") && item.statusLeitura.equals("0")) {
                holder.vi.setBackgroundColor(Color.argb(64, 184, 184, 184));
                holder.txtTitle.setTypeface(Typeface.DEFAULT_BOLD);
                holder.itemTextViewAssunto.setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                holder.vi.setBackgroundColor(Color.TRANSPARENT);
                holder.txtTitle.setTypeface(Typeface.DEFAULT);
                holder.itemTextViewAssunto.setTypeface(Typeface.DEFAULT);
            }

            // Replaced on every bind, so a recycled row opens the item currently bound to it.
            holder.vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    startDetailsActivity(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            return notificacoes.size();
        }
    }

    /**
     * Connects the swipe button to deletion; the position from the swipe control indexes
     * notificacoes.
     */
    class HiddenMenuButton extends com.belvidex.LayoutRes.HiddenMenuButton{
         public HiddenMenuButton(Integer color, Bitmap drawable, Integer type){
            super(color, drawable, type);
        }

        @Override
        public void onButtonClick(int position) {
            if(getType() == 1)
                deleteConversation(notificacoes.get(position));
    }
}

    /**
     * One employee the member can write to, with the area of responsibility shown in the picker
     * label.
     */
    class Recipient{
        Integer fk_numFuncionario;
        String nickname;
        Integer fk_idAreaResponsavel;
        String areaResponsabilidade;

        public Recipient(Integer fk_numFuncionario, String nickname, Integer fk_idAreaResponsavel, String areaResponsabilidade) {
            this.fk_numFuncionario = fk_numFuncionario;
            this.nickname = nickname;
            this.fk_idAreaResponsavel = fk_idAreaResponsavel;
            this.areaResponsabilidade = areaResponsabilidade;
        }
    }

    /**
     * One conversation row, keeping every value as the string read from the reply; JSON nulls
     * appear as the text "null", and statusLeitura "0" marks unread.
     */
    public class Notification {

        public String id_funcionarios_mensagens, data_registo, numFuncionarioRemetente, nicknameRemetente, numFuncionarioDestino, nicknameDestino,
                numSocioRemetente, nomeSocioRemetente, numSocioDestino, nomeSocioDestino, statusLeitura, fk_idFuncionarioMensagensAssunto, assunto, countMensagens;

        public Notification(String id_funcionarios_mensagens, String data_registo, String numFuncionarioRemetente, String nicknameRemetente, String numFuncionarioDestino, String nicknameDestino, String numSocioRemetente, String nomeSocioRemetente, String numSocioDestino, String nomeSocioDestino, String statusLeitura, String fk_idFuncionarioMensagensAssunto, String assunto, String countMensagens) {
            this.id_funcionarios_mensagens = id_funcionarios_mensagens;
            this.data_registo = data_registo;
            this.numFuncionarioRemetente = numFuncionarioRemetente;
            this.nicknameRemetente = nicknameRemetente;
            this.numFuncionarioDestino = numFuncionarioDestino;
            this.nicknameDestino = nicknameDestino;
            this.numSocioRemetente = numSocioRemetente;
            this.nomeSocioRemetente = nomeSocioRemetente;
            this.numSocioDestino = numSocioDestino;
            this.nomeSocioDestino = nomeSocioDestino;
            this.statusLeitura = statusLeitura;
            this.fk_idFuncionarioMensagensAssunto = fk_idFuncionarioMensagensAssunto;
            this.assunto = assunto;
            this.countMensagens = countMensagens;
        }
    }

}
