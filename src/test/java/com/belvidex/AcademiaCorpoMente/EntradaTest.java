/*
 * Checks the account entry screens end to end under Robolectric: each test builds the launcher or
 * login activity, types into its fields and taps, then waits with the base's polling helpers for
 * an alert title or a started screen before asserting. Results are read from three places: the
 * intent of the next screen, the session preferences the login writes, and the server's data. Two
 * tests edit that data before building the activity, so the first request already sees the change.
 * getNextStartedActivity removes what it returns, so each test reads a started screen once.
 */
package com.belvidex.AcademiaCorpoMente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.belvidex.AcademiaCorpoMente.library.MenuTitles;
import com.belvidex.AcademiaCorpoMente.navigationdrawer.MainActivity;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * EntradaTest start with saved credentials logs in by itself, login with username and password,
 * and a minimum version above the app's stops it with the update notice.
 */
public class EntradaTest extends ContaTestBase {

    @Test
    public void arranqueComCredenciaisGuardadasEntraSozinho() throws Exception {
        // Leaves the credentials as an earlier login would, but with a full display name rather
        // than the username that guardarEntrada stores; the launcher then logs in without any
        // typing.
        prefs().edit().putString("username", "joana").putString("password", "joana123").putString("nome", "Joana Martins").commit();

        VirtualGymMainLoginActivity activity = Robolectric.buildActivity(VirtualGymMainLoginActivity.class).setup().get();
        // The automatic login runs after setup returns, so the test polls until the launcher
        // starts its next screen instead of reading the intent at once.
        Intent seguinte = esperarEcra(activity);

        assertEquals(MainActivity.class.getName(), seguinte.getComponent().getClassName());
        // The plan name travels as an intent extra to the app shell, while the member and plan ids
        // below are written to the session preferences.
        assertEquals("B", seguinte.getStringExtra("nomePlano"));
        assertEquals("1001", prefs().getString("numSocio", ""));
        assertEquals("501", prefs().getString("id_planoTreino", ""));
        // The stored plan date must use the same day-month-year pattern as hoje, so both sides
        // have to agree on the format, not only on the day.
        assertEquals(hoje(), prefs().getString("LastTrainingPlanDate", ""));
        assertEquals("Rita", prefs().getString("gestorClienteMenu", ""));
        assertEquals("1", prefs().getString("numNotificacoes", ""));
        // Only checks that a token was stored; its value comes from the server and is compared
        // nowhere here.
        assertFalse(prefs().getString("accessToken", "").isEmpty());
        // The drawer titles live in static fields of MenuTitles, filled during login: this member
        // gets the training plan entry but not the personal trainer availability entry.
        assertTrue(MenuTitles.menuToShow.contains("Plano de Treino"));
        assertFalse(MenuTitles.menuToShow.contains("Disponibilidade PT"));
        assertEquals("Mensagens", MenuTitles.title_Notifications);
        // Login must register the device's push token: the value the Firebase instance reports has
        // to match what the server stored for member 1001.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), socio("1001").get("gcm_reg_id").getAsString());
    }

    /**
     * Today's date in the test machine's default zone, as two-digit day, two-digit month and
     * four-digit year joined by hyphens.
     */
    private static String hoje() {
        return java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("dd-MM-yyyy"));
    }

    @Test
    public void passwordGuardadaJaNaoServeMostraAvisoEBotoes() throws Exception {
        // Same saved user as the auto-login test but with a password the server rejects, so the
        // launcher's automatic attempt fails.
        prefs().edit().putString("username", "joana").putString("password", "antiga").putString("nome", "Joana Martins").commit();

        VirtualGymMainLoginActivity activity = Robolectric.buildActivity(VirtualGymMainLoginActivity.class).setup().get();
        esperarAviso(texto(R.string.login_labels_13));

        // No screen was started, and the launcher falls back to showing its own login button.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonLogin).getVisibility());
    }

    @Test
    public void entrarComUtilizadorEPassword() throws Exception {
        VirtualGymLoginActivity activity = Robolectric.buildActivity(VirtualGymLoginActivity.class).setup().get();
        escrever(activity, R.id.editTextUsername, "rui");
        escrever(activity, R.id.editTextPassword, "rui123");
        activity.findViewById(R.id.bt_connect).performClick();
        Intent seguinte = esperarEcra(activity);

        assertEquals(MainActivity.class.getName(), seguinte.getComponent().getClassName());
        assertEquals("rui", prefs().getString("username", ""));
        assertEquals("rui123", prefs().getString("password", ""));
        assertEquals("1002", prefs().getString("numSocio", ""));
        // A member without a training plan gets no plan id key at all, rather than an empty value,
        // so contains is the check.
        assertFalse(prefs().contains("id_planoTreino"));
        assertEquals("old", prefs().getString("typeOfNutritionPlan", ""));
    }

    @Test
    public void passwordErradaNaoEntra() throws Exception {
        VirtualGymLoginActivity activity = Robolectric.buildActivity(VirtualGymLoginActivity.class).setup().get();
        escrever(activity, R.id.editTextUsername, "rui");
        escrever(activity, R.id.editTextPassword, "errada");
        activity.findViewById(R.id.bt_connect).performClick();
        AlertDialog aviso = esperarAviso(texto(R.string.login_labels_13));

        assertEquals(texto(R.string.login_labels_14), mensagem(aviso));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A rejected login must not leave a password key in the session preferences.
        assertFalse(prefs().contains("password"));
        // The connect button is enabled again after the failure so the user can retry.
        assertTrue(activity.findViewById(R.id.bt_connect).isEnabled());
    }

    @Test
    public void campoVazioAvisaENaoEntra() throws Exception {
        VirtualGymLoginActivity activity = Robolectric.buildActivity(VirtualGymLoginActivity.class).setup().get();
        escrever(activity, R.id.editTextUsername, "rui");
        // Only the username is typed; the password field stays empty.
        activity.findViewById(R.id.bt_connect).performClick();

        // The toast is read straight after the click without any wait, so the empty field is
        // caught on the click itself.
        assertEquals(texto(R.string.login_labels_8), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.bt_connect).isEnabled());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void esqueciPasswordAbreRecuperacaoQuandoOClubeEnviaEmails() throws Exception {
        VirtualGymLoginActivity activity = Robolectric.buildActivity(VirtualGymLoginActivity.class).setup().get();
        View esqueci = activity.findViewById(R.id.bt_forgotpassword);
        // The listener is attached later, not during setup, so the test waits for it; a click
        // before then would do nothing.
        esperar(esqueci::hasOnClickListeners);
        esqueci.performClick();

        assertEquals(VirtualGymForgotPasswordActivity.class.getName(), esperarEcra(activity).getComponent().getClassName());
    }

    @Test
    public void esqueciPasswordSoAvisaQuandoOClubeNaoEnviaEmails() throws Exception {
        // Turning off the gym's client e-mails before the activity exists means the settings it
        // fetches already carry the change.
        server.dados().getAsJsonObject("ginasio").addProperty("enviaEmailClientes", 0);
        VirtualGymLoginActivity activity = Robolectric.buildActivity(VirtualGymLoginActivity.class).setup().get();
        View esqueci = activity.findViewById(R.id.bt_forgotpassword);
        esperar(esqueci::hasOnClickListeners);
        esqueci.performClick();

        esperarAviso(texto(R.string.login_labels_1));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void versaoMinimaAcimaDaAppPedeAtualizacaoEParaAli() throws Exception {
        // A minimum version that the test name states is above the app's own.
        server.dados().getAsJsonObject("ginasio").addProperty("versaoMinima", 2);
        VirtualGymLoginActivity activity = Robolectric.buildActivity(VirtualGymLoginActivity.class).setup().get();
        escrever(activity, R.id.editTextUsername, "joana");
        escrever(activity, R.id.editTextPassword, "joana123");
        activity.findViewById(R.id.bt_connect).performClick();
        AlertDialog aviso = esperarAviso(texto(R.string.update_required_title));

        assertNull(shadowOf(activity).getNextStartedActivity());
        // The update notice is not cancelable, so back does not dismiss it.
        assertFalse(shadowOf(aviso).isCancelable());
        // The positive button opens the store page for the app's own package and finishes the
        // login screen, so nothing continues past the notice.
        aviso.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent loja = esperarEcra(activity);
        assertEquals(Intent.ACTION_VIEW, loja.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), loja.getDataString());
        assertTrue(activity.isFinishing());
    }
}
