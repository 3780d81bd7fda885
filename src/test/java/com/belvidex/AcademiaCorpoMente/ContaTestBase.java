package com.belvidex.AcademiaCorpoMente;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvidex.AcademiaCorpoMente.navigationdrawer.MainActivity;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * ContaTestBase what the account tests (login, registration, password recovery, token renewal) share: the session preferences, typing into
 * a field, waiting for an alert or for the next screen, and the server's member records.
 */
public abstract class ContaTestBase extends AppTestBase {

    /** prefs the app's session preferences. */
    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.virtualgym", Context.MODE_PRIVATE);
    }

    protected static String texto(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    protected static void escrever(Activity activity, int id, String texto) {
        ((EditText) activity.findViewById(id)).setText(texto);
    }

    /** esperarAviso waits until an alert (not a progress dialog) with this title shows and gives it. */
    protected static AlertDialog esperarAviso(String titulo) throws InterruptedException {
        esperar(() -> aviso(titulo) != null);
        return aviso(titulo);
    }

    protected static String mensagem(AlertDialog aviso) {
        return String.valueOf(shadowOf(aviso).getMessage());
    }

    /** aviso the latest alert with this title still showing, also when another dialog came after it. */
    private static AlertDialog aviso(String titulo) {
        AlertDialog aviso = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()
                    && titulo.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                aviso = (AlertDialog) d;
            }
        }
        return aviso;
    }

    /** esperarEcra waits until the activity starts another screen and gives its intent. */
    protected static Intent esperarEcra(Activity activity) throws InterruptedException {
        esperar(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** guardarEntrada saves the credentials as a previous login leaves them, so the launcher logs in by itself. */
    protected static void guardarEntrada(String username, String password) {
        prefs().edit().putString("username", username).putString("password", password).putString("nome", username).commit();
    }

    /** entrar logs in from the launcher with saved credentials and gives the app shell it opens. */
    protected static MainActivity entrar(String username, String password) throws InterruptedException {
        return entrarComControlador(username, password).get();
    }

    /** entrarComControlador logs in as entrar does and gives the app shell's controller, to close the app in a test. */
    protected static ActivityController<MainActivity> entrarComControlador(String username, String password) throws InterruptedException {
        guardarEntrada(username, password);
        VirtualGymMainLoginActivity login = Robolectric.buildActivity(VirtualGymMainLoginActivity.class).setup().get();
        return Robolectric.buildActivity(MainActivity.class, esperarEcra(login)).setup().visible();
    }

    /** sairAntesDaResposta opens the drawer section with this title, closes the app before the section's reply comes
     *  and waits until the reply has closed the section's progress dialog; gives the section as it was opened. */
    protected static Fragment sairAntesDaResposta(String titulo) throws InterruptedException {
        ActivityController<MainActivity> app = entrarComControlador("joana", "joana123");
        abrirSeccao(app.get(), titulo);
        app.get().getSupportFragmentManager().executePendingTransactions();
        Fragment seccao = app.get().getSupportFragmentManager().findFragmentById(R.id.container);
        ProgressDialog espera = (ProgressDialog) ShadowDialog.getLatestDialog();
        app.pause().stop().destroy();
        esperar(() -> !espera.isShowing());
        return seccao;
    }

    /** abrirSeccao taps the drawer entry with this title. */
    protected static void abrirSeccao(MainActivity main, String titulo) {
        ListView lista = main.findViewById(R.id.listViewDrawer);
        int posicao = -1;
        for (int i = 0; i < lista.getCount(); i++) {
            if (titulo.equals(lista.getItemAtPosition(i))) {
                posicao = i;
            }
        }
        assertTrue("sem a entrada " + titulo, posicao >= 0);
        lista.performItemClick(null, posicao, posicao);
    }

    /** procurar the first view under v that shows exactly this text, or null. */
    protected static View procurar(View v, String texto) {
        if (v instanceof TextView && texto.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View achado = procurar(((ViewGroup) v).getChildAt(i), texto);
                if (achado != null) {
                    return achado;
                }
            }
        }
        return null;
    }

    /** paginaCarregada fetches the address that the web view was last given, with its headers, and gives the page. */
    protected static String paginaCarregada(WebView web) throws IOException {
        HttpURLConnection ligacao = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        Map<String, String> cabecalhos = shadowOf(web).getLastAdditionalHttpHeaders();
        if (cabecalhos != null) {
            cabecalhos.forEach(ligacao::setRequestProperty);
        }
        InputStream corpo = ligacao.getResponseCode() < 400 ? ligacao.getInputStream() : ligacao.getErrorStream();
        return ligacao.getResponseCode() + " " + new String(corpo.readAllBytes(), StandardCharsets.UTF_8);
    }

    /** socio the server's record of a member. */
    protected static JsonObject socio(String numSocio) {
        for (var e : server.dados().getAsJsonArray("socios")) {
            if (e.getAsJsonObject().get("numSocio").getAsString().equals(numSocio)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
