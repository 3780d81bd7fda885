package com.belvidex.AcademiaCorpoMente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.belvidex.AcademiaCorpoMente.library.MenuTitles;
import com.belvidex.AcademiaCorpoMente.navigationdrawer.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * MenuInicialTest J7 (the home tile grid after login hands the chosen section to MainActivity) and
 * J8 (the drawer lists the menu entries and swaps the chosen section into the container).
 */
public class MenuInicialTest extends ContaTestBase {

    @Test
    public void j7_mosaicoDevolveASeccaoEscolhida() throws Exception {
        MainActivity main = entrar("joana", "joana123");
        Intent pedido = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(VirtualGymMenu.class.getName(), pedido.getComponent().getClassName());

        VirtualGymMenu menu = Robolectric.buildActivity(VirtualGymMenu.class, pedido).setup().get();
        View mosaico = procurar(menu.getWindow().getDecorView(), MenuTitles.title_ShareApp.toUpperCase());
        View v = mosaico;
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        assertTrue(menu.isFinishing());

        shadowOf(main).receiveResult(pedido, Activity.RESULT_OK, shadowOf(menu).getResultIntent());
        esperar(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof VirtualGymShareApp);
    }

    @Test
    public void j8_gavetaAbreASeccaoTocada() throws Exception {
        MainActivity main = entrar("joana", "joana123");
        abrirSeccao(main, MenuTitles.title_Definições);
        esperar(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SettingsFragment);
        assertEquals(MenuTitles.title_Definições, prefs().getString("mTitle", ""));
    }

    @Test
    public void j8_sairApagaAPasswordEVoltaAoEcraDeEntrada() throws Exception {
        MainActivity main = entrar("joana", "joana123");
        abrirSeccao(main, MenuTitles.title_Sair);
        esperarAviso(texto(R.string.logout_dialog_title)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertEquals(VirtualGymMainLoginActivity.class.getName(), esperarEcra(main).getComponent().getClassName());
        assertFalse(prefs().contains("password"));
        assertTrue(main.isFinishing());
    }
}
