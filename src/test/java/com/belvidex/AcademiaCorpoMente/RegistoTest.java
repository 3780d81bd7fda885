/*
 * Covers member registration and the registration-code request against the base class's test
 * server. A valid club code stores the username on member 1003, and the login screen that follows
 * enters the main screen by itself. A wrong code leaves the member unregistered. Requesting a code
 * takes a member number, shows a masked e-mail and requires the address retyped. A message with
 * the code reaches the outbox only when that address fits the mask and matches the stored one.
 */
package com.belvidex.AcademiaCorpoMente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.belvidex.AcademiaCorpoMente.navigationdrawer.MainActivity;

import gymapi.GymServer;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * RegistoTest registering with the club's registration code, then the login screen enters by itself, and
 * asking for the registration code by e-mail (member number, masked e-mail, retype the e-mail).
 */
public class RegistoTest extends ContaTestBase {

    /**
     * The test waits for the request-code label to show regist_1 before typing, so the screen's
     * setup has run. After login is built from the captured intent, it must move on to the main
     * screen with no credentials typed and save the member's name.
     */
    @Test
    public void registarComCodigoDoClubeEDepoisEntra() throws Exception {
        VirtualGymRegistActivity registo = Robolectric.buildActivity(VirtualGymRegistActivity.class).setup().get();
        TextView pedirCodigo = registo.findViewById(R.id.textViewRequestCode);
        esperar(() -> pedirCodigo.getText().toString().equals(texto(R.string.regist_1)));
        escrever(registo, R.id.editTextUsername, "pedro");
        escrever(registo, R.id.editTextPassword, "pedro123");
        escrever(registo, R.id.editTextRepeatPassword, "pedro123");
        escrever(registo, R.id.editTextCustomerRegistCode, "px7k2m");
        registo.findViewById(R.id.bt_registUser).performClick();
        Intent entrada = esperarEcra(registo);

        assertEquals(VirtualGymLoginActivity.class.getName(), entrada.getComponent().getClassName());
        // The member number is already in preferences straight after registration, before the
        // login screen exists.
        assertEquals("1003", prefs().getString("numSocio", ""));
        assertEquals("pedro", socio("1003").get("username").getAsString());

        VirtualGymLoginActivity login = Robolectric.buildActivity(VirtualGymLoginActivity.class, entrada).setup().get();
        assertEquals(MainActivity.class.getName(), esperarEcra(login).getComponent().getClassName());
        assertEquals("Pedro Lopes", prefs().getString("nome", ""));
    }

    /**
     * A rejected code shows the server's message, starts no screen and leaves member 1003's
     * username as JSON null.
     */
    @Test
    public void codigoErradoMostraAMensagemDoServidor() throws Exception {
        VirtualGymRegistActivity registo = Robolectric.buildActivity(VirtualGymRegistActivity.class).setup().get();
        escrever(registo, R.id.editTextUsername, "pedro");
        escrever(registo, R.id.editTextPassword, "pedro123");
        escrever(registo, R.id.editTextRepeatPassword, "pedro123");
        escrever(registo, R.id.editTextCustomerRegistCode, "ZZZZZZ");
        registo.findViewById(R.id.bt_registUser).performClick();
        AlertDialog aviso = esperarAviso(texto(R.string.regist_5));

        assertEquals("O código de registo não é válido.", mensagem(aviso));
        assertNull(shadowOf(registo).getNextStartedActivity());
        assertTrue(socio("1003").get("username").isJsonNull());
    }

    /**
     * Full path: request a code for 1003 and confirm the e-mail. The test reads the code the
     * server stored on the member and checks that the message carries it. It then registers with
     * that code under a new username and password. The 11-letter local part is masked as its first
     * letter, nine asterisks and its last letter.
     */
    @Test
    public void pedirCodigoPorEmailEDepoisRegistarComEle() throws Exception {
        VirtualGymRequestRegistCodeActivity pedido = abrirPedidoDeCodigo();
        escrever(pedido, R.id.editTextCustomerNumber, "1003");
        pedido.findViewById(R.id.bt_sendRegistCode).performClick();
        Intent confirmar = esperarEcra(pedido);
        assertEquals(VirtualGymRegistCodeConfirmEmailActivity.class.getName(), confirmar.getComponent().getClassName());
        assertEquals("p*********s@example.com", confirmar.getStringExtra("email"));

        VirtualGymRegistCodeConfirmEmailActivity email = Robolectric.buildActivity(VirtualGymRegistCodeConfirmEmailActivity.class, confirmar).setup().get();
        escrever(email, R.id.editTextEmail, "pedro.lopes@example.com");
        email.findViewById(R.id.bt_sendEmailRequestCode).performClick();
        AlertDialog enviado = esperarAviso("Obter Código");

        List<GymServer.Email> caixa = server.caixaSaida();
        assertEquals(1, caixa.size());
        assertEquals("pedro.lopes@example.com", caixa.get(0).para());
        // The code is read from the server's member record, so the message is only required to
        // contain it, whatever its wording.
        String codigo = socio("1003").get("codigoRegisto").getAsString();
        assertTrue(caixa.get(0).texto().contains(codigo));
        enviado.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent registo = esperarEcra(email);
        assertEquals(VirtualGymRegistActivity.class.getName(), registo.getComponent().getClassName());

        VirtualGymRegistActivity registar = Robolectric.buildActivity(VirtualGymRegistActivity.class, registo).setup().get();
        escrever(registar, R.id.editTextUsername, "pedrol");
        escrever(registar, R.id.editTextPassword, "segredo");
        escrever(registar, R.id.editTextRepeatPassword, "segredo");
        escrever(registar, R.id.editTextCustomerRegistCode, codigo);
        registar.findViewById(R.id.bt_registUser).performClick();
        assertEquals(VirtualGymLoginActivity.class.getName(), esperarEcra(registar).getComponent().getClassName());
        assertEquals("pedrol", socio("1003").get("username").getAsString());
    }

    /**
     * A one-letter local part, typed exactly, must get through the mask check and receive the
     * message.
     */
    @Test
    public void emailDeUmaLetraNumDominioLongo() throws Exception {
        socio("1003").addProperty("email", "p@academia.online");
        VirtualGymRegistCodeConfirmEmailActivity email = abrirConfirmacao("1003");
        escrever(email, R.id.editTextEmail, "p@academia.online");
        email.findViewById(R.id.bt_sendEmailRequestCode).performClick();

        esperarAviso("Obter Código");
        assertEquals("p@academia.online", server.caixaSaida().get(0).para());
    }

    /**
     * An address that does not fit the mask gets the Email Errado dialog, and nothing is sent.
     */
    @Test
    public void emailQueNaoBateComAMascaraNemChegaAoServidor() throws Exception {
        VirtualGymRegistCodeConfirmEmailActivity email = abrirConfirmacao("1003");
        escrever(email, R.id.editTextEmail, "pedro@example.com");
        email.findViewById(R.id.bt_sendEmailRequestCode).performClick();

        esperarAviso("Email Errado");
        assertTrue(server.caixaSaida().isEmpty());
    }

    /**
     * Same length and same first and last letters as the real address, so it fits the mask; the
     * no-match message and the empty outbox show it is still refused.
     */
    @Test
    public void emailComAMesmaMascaraMasErradoORecusaOServidor() throws Exception {
        VirtualGymRegistCodeConfirmEmailActivity email = abrirConfirmacao("1003");
        escrever(email, R.id.editTextEmail, "paulo.lopes@example.com");
        email.findViewById(R.id.bt_sendEmailRequestCode).performClick();

        AlertDialog aviso = esperarAviso("Obter Código");
        assertEquals("O email indicado não corresponde ao deste número de sócio.", mensagem(aviso));
        assertTrue(server.caixaSaida().isEmpty());
    }

    /**
     * An unknown number and an inactive one, 1004, each get a dialog under the same title but with
     * their own wording, and neither starts a screen.
     */
    @Test
    public void numeroDesconhecidoOuInativo() throws Exception {
        VirtualGymRequestRegistCodeActivity pedido = abrirPedidoDeCodigo();
        escrever(pedido, R.id.editTextCustomerNumber, "9999");
        pedido.findViewById(R.id.bt_sendRegistCode).performClick();
        AlertDialog desconhecido = esperarAviso("Obter Código");
        assertTrue(mensagem(desconhecido).contains("não se encontra registado"));
        // Dismissing the first dialog lets the second esperarAviso find the new one, not the old
        // one still showing.
        desconhecido.dismiss();

        escrever(pedido, R.id.editTextCustomerNumber, "1004");
        pedido.findViewById(R.id.bt_sendRegistCode).performClick();
        assertTrue(mensagem(esperarAviso("Obter Código")).contains("inativo"));
        assertNull(shadowOf(pedido).getNextStartedActivity());
    }

    private static VirtualGymRequestRegistCodeActivity abrirPedidoDeCodigo() throws InterruptedException {
        VirtualGymRequestRegistCodeActivity pedido = Robolectric.buildActivity(VirtualGymRequestRegistCodeActivity.class).setup().get();
        // The screen's opening dialog has to close before the member number is typed.
        esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
        return pedido;
    }

    /**
     * The confirm-e-mail screen for a member number is reached by sending the code request and
     * building the activity from the intent it starts.
     */
    private static VirtualGymRegistCodeConfirmEmailActivity abrirConfirmacao(String numSocio) throws InterruptedException {
        VirtualGymRequestRegistCodeActivity pedido = abrirPedidoDeCodigo();
        escrever(pedido, R.id.editTextCustomerNumber, numSocio);
        pedido.findViewById(R.id.bt_sendRegistCode).performClick();
        return Robolectric.buildActivity(VirtualGymRegistCodeConfirmEmailActivity.class, esperarEcra(pedido)).setup().get();
    }
}
