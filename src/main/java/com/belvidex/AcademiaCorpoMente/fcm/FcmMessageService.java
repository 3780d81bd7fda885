/*
 * Receives Firebase Cloud Messaging data messages and turns each one into either a forced logout
 * or a system notification whose tap opens a screen chosen by the numeric Type field. The service
 * also observes the process lifecycle through ProcessLifecycleOwner, so the static inForeground
 * flag follows whether the app is visible. A logout message that arrives while the app is in the
 * background is parked in doOnMoveToForegroundOperation and dataToReload. onMoveToForeground
 * carries it out when the app returns, and both the check and the parking happen under the
 * instance lock. Other messages with a numeric Type build a NotificationCompat notification on one
 * channel, with the title, text and intent extras chosen per Type.
 */
package com.belvidex.AcademiaCorpoMente.fcm;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.belvidex.AcademiaCorpoMente.R;
import com.belvidex.AcademiaCorpoMente.VirtualGymMainLoginActivity;
import com.belvidex.AcademiaCorpoMente.library.ConstantsNew;
import com.belvidex.AcademiaCorpoMente.library.LayoutUtilities;
import com.belvidex.AcademiaCorpoMente.library.ListaPlanoTreino;
import com.belvidex.AcademiaCorpoMente.navigationdrawer.MainActivity;

import java.util.List;
import java.util.Map;

public class FcmMessageService extends FirebaseMessagingService implements LifecycleObserver {

    /**
     * Fetched again in onMessageReceived before each use; only that method reads it.
     */
    private NotificationManager mNotificationManager;
    /**
     * True while a logout waits for the app to come to the foreground. It is read and written only
     * under this instance's lock.
     */
    boolean doOnMoveToForegroundOperation = false;
    /**
     * Data of the parked logout. It is set together with the flag above and cleared by
     * onMoveToForeground.
     */
    Map<String, String> dataToReload = null;
    /**
     * Static so other code can read it. It is true between the process's ON_START and ON_STOP, and
     * forced to false when this observer is removed.
     */
    public static boolean inForeground;

    /**
     * Overwritten with the newest service instance in each onCreate.
     */
    private static Context appContext = null;

    @Override
    public void onCreate(){
        super.onCreate();
        appContext = this;

        // Adding an observer brings it up to the current process state. If the app is already
        // started, ON_START is delivered at once and inForeground becomes true without waiting for
        // the next transition.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @Override
    public void onDestroy(){
        // Holding the lock means a message handler cannot park a logout between this check and the
        // removal, which would leave that logout with no observer to run it.
        synchronized (this) {
            // keep observing while a logout is waiting for the app to return to foreground
            if (!doOnMoveToForegroundOperation) {
                ProcessLifecycleOwner.get().getLifecycle().removeObserver(this);
                // no observer keeps the flag up to date now; the next instance's catch-up sets it again
                inForeground = false;
            }
        }
        super.onDestroy();
    }

    /**
     * Runs on each process ON_START. A parked logout runs with showMessage false, so the login
     * screen opens without the logout text. The pending state is then cleared in every case.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public synchronized void onMoveToForeground() {
        // app moved to foreground
        if(doOnMoveToForegroundOperation && dataToReload != null) {
            logout(dataToReload, false);
        }

        doOnMoveToForegroundOperation = false;
        dataToReload = null;
        inForeground = true;
    }

    /**
     * Once this has run, new logout messages are parked instead of being acted on at once.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public synchronized void onMoveToBackground() {
        // app moved to background
        inForeground = false;
    }

    /**
     * Signs the user out locally and opens the login screen. It drops the ListaPlanoTreino
     * singleton, removes password and mTitle from the com.virtualgym preferences, resets
     * ConstantsNew.firstTimeMenu and starts VirtualGymMainLoginActivity. data is read only when
     * showMessage is true.
     */
    public void logout(Map<String, String> data, boolean showMessage){
        ListaPlanoTreino planoTreino = ListaPlanoTreino.getSingletonInstance();

        planoTreino.removeSingletonInstance();

        SharedPreferences prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
        prefs.edit().remove("password").apply();
        prefs.edit().remove("mTitle").apply();

        ConstantsNew.firstTimeMenu = true;

        Intent loginScreen = new Intent(getApplicationContext(), VirtualGymMainLoginActivity.class);
        // NEW_TASK is required to start an activity from a service context. Combined with
        // CLEAR_TASK, it removes the existing task's activities, so back navigation cannot return
        // to signed-in screens.
        loginScreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        if(showMessage) {
            // A Message equal to the text null is replaced by a fixed Portuguese notice saying
            // another device accessed the account.
            if (!data.get("Message").equals("null"))
                loginScreen.putExtra("logoutMessage", data.get("Message"));
            else
                loginScreen.putExtra("logoutMessage", "Outro dispositivo acedeu à sua conta");
        }

        startActivity(loginScreen);

    }

    /**
     * Steps run in a fixed order: decode and log the data, try the logout path (Type -1 with
     * logout 1), validate Type, then build and post the notification.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("FCM", "From: " + remoteMessage.getFrom());

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("FCM", "Notification Message Body: " + remoteMessage.getNotification().getBody());
        }

        Map<String,String> data = remoteMessage.getData();
        // Title and Message are replaced in the map by their decoded form before anything reads
        // them, so the parked logout and every notification branch see the decoded text.
        if (data.containsKey("Title"))
            data.put("Title", LayoutUtilities.decodeFromNonLossyAscii(data.get("Title")));
        if (data.containsKey("Message"))
            data.put("Message", LayoutUtilities.decodeFromNonLossyAscii(data.get("Message")));
        if (data!=null){
            for (Map.Entry<String, String> entry : data.entrySet()) {

                Log.i("FCM", entry.getKey() + ": " + entry.getValue());

            }

            Log.i("FCM", "Message ID: " + remoteMessage.getMessageId());

            // gestão da saida da app via notificao

            try{
                // A logout message returns here whether or not a matching task was found. Any
                // exception, such as a missing Type or logout key, is caught and the message falls
                // through to the notification path, as does Type -1 with any other logout value.
                if (Integer.parseInt(data.get("Type")) == -1 && Integer.parseInt(data.get("logout")) == 1) {
                    ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                    // The signed-in state is recognised by a running task whose base activity is
                    // the navigation drawer's MainActivity. If no such task is found, nothing is
                    // cleared and no logout happens.
                    List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);

                    for (ActivityManager.RunningTaskInfo task : tasks) {
                        String activityName = task.baseActivity.getClassName();

                        if (activityName.contains(".navigationdrawer.MainActivity")){
                            //remove localstorage info
                            SharedPreferences prefs = getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
                            prefs.edit().remove("password").apply();
                            prefs.edit().remove("mTitle").apply();

                            ConstantsNew.firstTimeMenu = true;

                            // Uses the same lock as the lifecycle callbacks. If the app is
                            // visible, the logout runs now with its message; otherwise it is
                            // parked, and a later parked message replaces an earlier one.
                            synchronized (this) {
                                if (inForeground)
                                    logout(data, true);
                                else{
                                    doOnMoveToForegroundOperation = true;
                                    dataToReload = data;
                                }
                            }
                        }
                    }

                    return;
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }

            // Integer.parseInt also throws NumberFormatException for null, so a missing Type ends
            // handling here too. Every later parseInt of Type therefore succeeds.
            try {
                Integer.parseInt(data.get("Type"));
            } catch (NumberFormatException ex) {
                Log.e("FCM", "Missing or invalid Type", ex);
                return;
            }


            // The mask keeps the low 28 bits, giving a non-negative id below 268435456; for
            // example, low bits 0x1234567 give 19088743. The id also serves as the PendingIntent
            // request code, so messages posted in different milliseconds keep separate intents.
            Integer NOTIFICATION_ID = (int) (System.currentTimeMillis() & 0xfffffff);

            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            String CHANNEL_ID = "my_channel_01";// The id of the channel.

            // Channels exist only from Android O. There the builder's CHANNEL_ID must match this
            // channel; on older releases the builder ignores it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                CharSequence name = getString(R.string.notification_channel);
                String Description = getString(R.string.notification_channel);

                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
                mChannel.setDescription(Description);
                mChannel.enableLights(true);
                mChannel.setLightColor(Color.RED);
                mChannel.enableVibration(true);
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                mChannel.setShowBadge(false);
                mNotificationManager.createNotificationChannel(mChannel);
            }

            // BUILD NOTIFICATION
            Bitmap icon1 = BitmapFactory.decodeResource(getResources(),
                    R.drawable.logo_gym);


            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getBaseContext(), CHANNEL_ID);
            mBuilder.setAutoCancel(true);
            mBuilder.setSmallIcon(R.drawable.ic_gcm_small);
            mBuilder.setLargeIcon(icon1);

            Intent intent;

            // Type 1 without a questionnaire key opens the Url field with ACTION_VIEW. Every other
            // message opens an app screen.
            if (Integer.parseInt(data.get("Type")) == 1 && !data.containsKey("fk_idTipoQuestionario")) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data.get("Url")));
                mBuilder.setContentTitle(String.format(getString(R.string.fcm_1), "AcademiaCorpoMente"));

                mBuilder.setContentText(data.get("Message"))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(data.get("Message"))
                                .setBigContentTitle(data.get("Title"))

                                .setSummaryText( String.format(getString(R.string.fcm_2), data.get("Professor")) ));
            } else {
                // This default text survives only for Type 2 and unmatched types, because the
                // branches for types 1 and 3 to 10 overwrite it.
                mBuilder.setContentText( String.format(getString(R.string.fcm_3), data.get("Professor")) );

                if (Integer.parseInt(data.get("Type")) == 1) {
                    mBuilder.setContentTitle( String.format(getString(R.string.fcm_1), "AcademiaCorpoMente") );

                    mBuilder.setContentText(data.get("Message"))
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(data.get("Message"))
                                    .setBigContentTitle(data.get("Title"))
                                    .setSummaryText(String.format(getString(R.string.fcm_2), data.get("Professor"))));
                }
                else if (Integer.parseInt(data.get("Type")) == 2)
                    mBuilder.setContentTitle( getString(R.string.fcm_4) + "AcademiaCorpoMente");
                else if (Integer.parseInt(data.get("Type")) == 3) {
                    mBuilder.setContentTitle(data.get("Title"));
                    mBuilder.setContentText(String.format(getString(R.string.fcm_5), data.get("Professor")));
                }
                else if (Integer.parseInt(data.get("Type")) == 4) {
                    mBuilder.setContentTitle(data.get("Title"));
                    mBuilder.setContentText(String.format(getString(R.string.fcm_5), data.get("Professor")));
                }
                else if (Integer.parseInt(data.get("Type")) == 5) {
                    mBuilder.setContentTitle(data.get("Title"));
                    mBuilder.setContentText(String.format(getString(R.string.fcm_5), data.get("Professor")));
                }
                else if (Integer.parseInt(data.get("Type")) == 6) {
                    mBuilder.setContentTitle(data.get("Title"));
                    mBuilder.setContentText(String.format(getString(R.string.fcm_5), data.get("Professor")));
                }
                else if (Integer.parseInt(data.get("Type")) == 7) {
                    mBuilder.setContentTitle(data.get("Title"));
                    mBuilder.setContentText(String.format(getString(R.string.fcm_5), data.get("Professor")));
                }
                else if (Integer.parseInt(data.get("Type")) == 8) {
                    mBuilder.setContentTitle(data.get("Title"));
                    mBuilder.setContentText(getString(R.string.fcm_8));
                }
                else if (Integer.parseInt(data.get("Type")) == 9) {
                    mBuilder.setContentTitle(data.get("Title"));
                    mBuilder.setContentText(getString(R.string.fcm_9));
                }
                else if (Integer.parseInt(data.get("Type")) == 10) {
                    mBuilder.setContentTitle(data.get("Title"));
                    mBuilder.setContentText(getString(R.string.fcm_10));
                }
                else
                    mBuilder.setContentTitle(String.format(getString(R.string.fcm_6), "AcademiaCorpoMente"));

                intent = new Intent(this, VirtualGymMainLoginActivity.class);

                // The plain Title, From and Mensagem extras are sent only when the message has no
                // IdFuncionariosMensagens or questionnaire key and its Type is not 7 to 10. All
                // other messages get ids for the target screen to load.
                if (!data.containsKey("IdFuncionariosMensagens") && Integer.parseInt(data.get("Type")) != 7 && Integer.parseInt(data.get("Type")) != 8
                        && Integer.parseInt(data.get("Type")) != 9 && Integer.parseInt(data.get("Type")) != 10 && !data.containsKey("fk_idTipoQuestionario")){
                    intent.putExtra("Title",data.get("Title"));
                    intent.putExtra("From",data.get("Professor"));
                    intent.putExtra("Mensagem",data.get("Message"));
                }
                else{
                    if (Integer.parseInt(data.get("Type")) == 6)
                    {
                        intent.putExtra("messageToReadAppointments", data.get("idTarefa"));
                        intent.putExtra("data_tarefa", data.get("data_tarefa"));
                    }
                    else if (Integer.parseInt(data.get("Type")) == 7)
                    {
                        intent.putExtra("openPreReserve", "");
                        // Exactly one of messageDialog or idPreReservasPT is passed, chosen by
                        // whether the id parses to 0.
                        if ( Integer.parseInt(data.get("idPreReservasPT")) == 0 )
                        {
                            intent.putExtra("messageDialog", data.get("messageDialog"));
                        }
                        else {
                            intent.putExtra("idPreReservasPT", data.get("idPreReservasPT"));
                        }
                    }
                    else if (Integer.parseInt(data.get("Type")) == 8)
                    {
                        intent.putExtra("idResgatePremiosSocio", data.get("idResgatePremiosSocio"));
                        intent.putExtra("fk_idTipoLevantamento", data.get("fk_idTipoLevantamento"));
                    }
                    else if (Integer.parseInt(data.get("Type")) == 9)
                    {
                        intent.putExtra("idConteudosMedia", data.get("idConteudosMedia"));
                    }
                    else if (Integer.parseInt(data.get("Type")) == 10)
                    {
                        intent.putExtra("fk_idFuncionariosAtividadesGrupo", data.get("fk_idFuncionariosAtividadesGrupo"));
                        intent.putExtra("data_atividade", data.get("data_atividade"));
                        intent.putExtra("Message",data.get("messageTextInside"));
                    }
                    else if (data.containsKey("fk_idTipoQuestionario"))
                    {
                        intent.putExtra("fk_idQuestionarios", data.get("fk_idQuestionarios"));
                    }
                    else
                        intent.putExtra("messageToRead",data.get("IdFuncionariosMensagens"));
                }
                // This style replaces any set above, so every app-screen notification expands to
                // Message under Title, with the Professor summary.
                mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(data.get("Message"))
                        .setBigContentTitle(data.get("Title"))

                        .setSummaryText( String.format(getString(R.string.fcm_2), data.get("Professor")) ));
            }

            // Applied to both the app-screen intent and the Url intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            PendingIntent contentIntent;
            Intent intentFechar = null;
            Intent intentAbrir = null;

            // FLAG_UPDATE_CURRENT refreshes the extras if a PendingIntent with the same request
            // code already exists.
            if (Integer.parseInt(data.get("Type")) != 0){
                //tipos diferentes de 0: abre o intent construído acima
                contentIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(contentIntent);
            }
            else
            {
                //tipo 0: acções de abrir e fechar, conforme a actividade visível
                try {
                    ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);

                    // Only the top task's top activity decides the target. While a sign-in,
                    // launcher or menu screen matches by name, both actions target the login
                    // activity; otherwise they target the navigation drawer's MainActivity.
                    String activityName = taskInfo.get(0).topActivity.getClassName();

                    if (activityName.contains("VirtualGymRegistActivity") ||
                            activityName.contains("VirtualGymForgotPasswordActivity") ||
                            activityName.contains("VirtualGymInsertEmail") ||
                            activityName.contains("VirtualGymLoginActivity") ||
                            activityName.contains("VirtualGymMainLoginActivity") ||
                            activityName.contains("Launcher") ||
                            activityName.contains("VirtualGymMenu"))
                    {
                        intentFechar = new Intent(this, VirtualGymMainLoginActivity.class);
                        intentFechar.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        intentAbrir = new Intent(this, VirtualGymMainLoginActivity.class);
                        intentAbrir.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        // messageToReadType0 marks the action: 1 for open, which carries the
                        // message contents, and 2 for close, which carries none.
                        intentAbrir.putExtra("messageToReadType0","1");
                        intentAbrir.putExtra("profNot",data.get("Professor"));
                        intentAbrir.putExtra("messageNot",data.get("Message"));
                        intentAbrir.putExtra("titleNot",data.get("Title"));

                        intentFechar.putExtra("messageToReadType0","2");
                    }
                    else{
                        intentFechar = new Intent(this, MainActivity.class);
                        intentFechar.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        intentAbrir = new Intent(this, MainActivity.class);
                        intentAbrir.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        intentAbrir.putExtra("messageToReadType0","1");
                        intentAbrir.putExtra("profNot",data.get("Professor"));
                        intentAbrir.putExtra("messageNot",data.get("Message"));
                        intentAbrir.putExtra("titleNot",data.get("Title"));

                        intentFechar.putExtra("messageToReadType0","2");
                    }

                }catch(Exception e){
                    Log.e("FCM", "Running task lookup failed", e);
                    // If the task lookup fails, close falls back to the login screen. Open reuses
                    // the app-screen intent built above, which already holds the extras chosen for
                    // this message.
                    intentFechar = new Intent(this, VirtualGymMainLoginActivity.class);
                    intentFechar.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intentFechar.putExtra("messageToReadType0","2");
                    intentAbrir = intent;
                }

                // Request code 1 is fixed, so every type-0 notification shares one close
                // PendingIntent, and FLAG_UPDATE_CURRENT gives it the newest extras.
                PendingIntent contentIntentFechar = PendingIntent.getActivity(this, 1, intentFechar, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.addAction(R.drawable.icon_not_fechar, getString(R.string.fcm_7), contentIntentFechar);
                mBuilder.setPriority(Notification.PRIORITY_MAX);

                // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with this request code
                // before the open intent is created.
                contentIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, intentAbrir, PendingIntent.FLAG_CANCEL_CURRENT);
                mBuilder.setContentIntent(contentIntent);
            }

            // With the time-based id, each message normally adds a new notification instead of
            // replacing an earlier one.
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        }
    }
}
