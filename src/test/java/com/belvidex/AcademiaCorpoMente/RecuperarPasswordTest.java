/*
 * Walks the forgotten-password flow. The member number goes in on the first screen, which opens
 * the e-mail screen with the username and a masked e-mail. The address retyped in full must match
 * the one the server holds before a reset message is queued. Assertions read the server's outbox
 * and its stored member data, including the recovery token the message must carry. A member with
 * no account is refused at the first step.
 */
package com.belvidex.AcademiaCorpoMente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;

import gymapi.GymServer;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * RecuperarPasswordTest password recovery: member number, then the masked e-mail retyped in full, and the server e-mails
 * the password reset.
 */
public class RecuperarPasswordTest extends ContaTestBase {

    /**
     * The mask keeps the first and last letters of the local part and the whole domain: a
     * nine-letter local part shows as its first letter, seven asterisks and its last letter.
     * Exactly one message goes to the full address, and accepting the dialog returns to login.
     */
    @Test
    public void recuperarPasswordPorEmail() throws Exception {
        Intent inserirEmail = pedirRecuperacao("1002");
        assertEquals(VirtualGymInsertEmail.class.getName(), inserirEmail.getComponent().getClassName());
        assertEquals("rui", inserirEmail.getStringExtra("username"));
        assertEquals("r*******a@example.com", inserirEmail.getStringExtra("email"));

        VirtualGymInsertEmail email = Robolectric.buildActivity(VirtualGymInsertEmail.class, inserirEmail).setup().get();
        escrever(email, R.id.editTextEmail, "rui.costa@example.com");
        email.findViewById(R.id.bt_sendEmailForgotPassword).performClick();
        AlertDialog enviado = esperarAviso(texto(R.string.pass_renew_dialog_title));

        List<GymServer.Email> caixa = server.caixaSaida();
        assertEquals(1, caixa.size());
        assertEquals("rui.costa@example.com", caixa.get(0).para());
        assertTrue(caixa.get(0).texto().contains("rui"));
        assertTrue(caixa.get(0).texto().contains(socio("1002").get("tokenRecuperacao").getAsString()));
        enviado.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(VirtualGymLoginActivity.class.getName(), esperarEcra(email).getComponent().getClassName());
    }

    /**
     * A one-letter local part has no separate first and last letter, yet typed in full it must
     * still be accepted and receive the message.
     */
    @Test
    public void emailDeUmaLetraNumDominioLongo() throws Exception {
        socio("1002").addProperty("email", "r@academia.online");
        VirtualGymInsertEmail email = Robolectric.buildActivity(VirtualGymInsertEmail.class, pedirRecuperacao("1002")).setup().get();
        escrever(email, R.id.editTextEmail, "r@academia.online");
        email.findViewById(R.id.bt_sendEmailForgotPassword).performClick();

        esperarAviso(texto(R.string.pass_renew_dialog_title));
        assertEquals("r@academia.online", server.caixaSaida().get(0).para());
    }

    /**
     * This address has the same length and the same first and last letters as the real one, so it
     * fits the mask; it is still refused with the no-match message, and the outbox stays empty.
     */
    @Test
    public void emailComAMesmaMascaraMasErradoORecusaOServidor() throws Exception {
        VirtualGymInsertEmail email = Robolectric.buildActivity(VirtualGymInsertEmail.class, pedirRecuperacao("1002")).setup().get();
        escrever(email, R.id.editTextEmail, "rua.costa@example.com");
        email.findViewById(R.id.bt_sendEmailForgotPassword).performClick();

        AlertDialog aviso = esperarAviso("Recuperar Palavra-passe");
        assertEquals("O email indicado não corresponde ao deste número de sócio.", mensagem(aviso));
        assertTrue(server.caixaSaida().isEmpty());
    }

    /**
     * Member 1003 has no account until RegistoTest registers it, so the first step answers with
     * the no-account message.
     */
    @Test
    public void socioSemContaNaoRecupera() throws Exception {
        VirtualGymForgotPasswordActivity esqueci = abrir();
        escrever(esqueci, R.id.editTextCustomerNumber, "1003");
        esqueci.findViewById(R.id.bt_sendForgotPassword).performClick();

        AlertDialog aviso = esperarAviso(texto(R.string.renew_password_dialog_title));
        assertEquals(texto(R.string.account_do_not_exists_dialog_message), mensagem(aviso));
    }

    private static VirtualGymForgotPasswordActivity abrir() throws InterruptedException {
        VirtualGymForgotPasswordActivity esqueci = Robolectric.buildActivity(VirtualGymForgotPasswordActivity.class).setup().get();
        // The dialog shown while the screen opens must close before the number is typed and sent.
        esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
        return esqueci;
    }

    private static Intent pedirRecuperacao(String numSocio) throws InterruptedException {
        VirtualGymForgotPasswordActivity esqueci = abrir();
        escrever(esqueci, R.id.editTextCustomerNumber, numSocio);
        esqueci.findViewById(R.id.bt_sendForgotPassword).performClick();
        // Callers get the intent started after sending, so they can check its target and extras or
        // build the next screen from it.
        return esperarEcra(esqueci);
    }
}
