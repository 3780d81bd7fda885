package com.belvidex.AcademiaCorpoMente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.belvidex.AcademiaCorpoMente.library.MenuTitles;
import com.belvidex.AcademiaCorpoMente.navigationdrawer.MainActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * MenuInicialTest the home tile grid after login hands the chosen section to MainActivity, and the drawer
 * lists the menu entries and swaps the chosen section into the container (its header photo comes from the
 * camera or the gallery).
 */
public class MenuInicialTest extends ContaTestBase {

    @Test
    public void mosaicoDevolveASeccaoEscolhida() throws Exception {
        MainActivity main = entrar("joana", "joana123");
        Intent pedido = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(VirtualGymMenu.class.getName(), pedido.getComponent().getClassName());

        VirtualGymMenu menu = Robolectric.buildActivity(VirtualGymMenu.class, pedido).setup().get();
        View v = procurar(menu.getWindow().getDecorView(), MenuTitles.title_ShareApp.toUpperCase());
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        assertTrue(menu.isFinishing());

        shadowOf(main).receiveResult(pedido, Activity.RESULT_OK, shadowOf(menu).getResultIntent());
        esperar(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof VirtualGymShareApp);
    }

    @Test
    public void gavetaAbreASeccaoTocada() throws Exception {
        MainActivity main = entrar("joana", "joana123");
        abrirSeccao(main, MenuTitles.title_Definições);
        esperar(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SettingsFragment);
        assertEquals(MenuTitles.title_Definições, prefs().getString("mTitle", ""));
    }

    @Test
    public void sairApagaAPasswordEVoltaAoEcraDeEntrada() throws Exception {
        MainActivity main = entrar("joana", "joana123");
        abrirSeccao(main, MenuTitles.title_Sair);
        esperarAviso(texto(R.string.logout_dialog_title)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertEquals(VirtualGymMainLoginActivity.class.getName(), esperarEcra(main).getComponent().getClassName());
        assertFalse(prefs().contains("password"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void fotografiaDoCabecalhoDaCameraEDaGaleria() throws Exception {
        MainActivity main = entrar("joana", "joana123");
        shadowOf(main).getNextStartedActivityForResult(); // the home tile menu
        ImageView fundo = main.findViewById(R.id.imageViewDrawerFundo);

        // the camera writes temp.jpg in the app's pictures folder (20x10: the header background is 512x256)
        ShadowActivity.IntentForResult camera = pedirFoto(main, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertEquals(65537, camera.requestCode);
        assertTrue(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath().endsWith("/temp.jpg"));
        File foto = new File(main.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "temp.jpg");
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", foto);
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        esperar(() -> fundo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) fundo.getDrawable()).getBitmap().getHeight() == 256);

        // the gallery's picture replaces it (the request comes under the next index the support library hands out)
        Bitmap daCamera = ((BitmapDrawable) fundo.getDrawable()).getBitmap();
        ShadowActivity.IntentForResult galeria = pedirFoto(main, 1);
        assertEquals(Intent.ACTION_PICK, galeria.intent.getAction());
        Uri escolhida = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(main.getContentResolver()).registerInputStream(escolhida, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(main).receiveResult(galeria.intent, Activity.RESULT_OK, new Intent().setData(escolhida));
        esperar(() -> ((BitmapDrawable) fundo.getDrawable()).getBitmap() != daCamera);
    }

    @Test
    public void fotografiaDaCameraSemIntentDeVoltaEAoAlto() throws Exception {
        MainActivity main = entrar("joana", "joana123");
        shadowOf(main).getNextStartedActivityForResult(); // the home tile menu
        ImageView foto = main.findViewById(R.id.imageViewDrawerFoto);
        ImageView fundo = main.findViewById(R.id.imageViewDrawerFundo);

        // a camera that wrote the picture where EXTRA_OUTPUT asked may give no intent back (10x20: standing);
        // its answer comes under 65537 as above (FileProvider keeps the first test's folder, so no second request here)
        ImageIO.write(new BufferedImage(10, 20, BufferedImage.TYPE_INT_RGB), "png", new File(main.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "temp.jpg"));
        shadowOf(main).callOnActivityResult(65537, Activity.RESULT_OK, null);
        esperar(() -> fundo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) fundo.getDrawable()).getBitmap().getHeight() == 512);
        assertEquals(256, ((BitmapDrawable) fundo.getDrawable()).getBitmap().getWidth());
        assertEquals(220, ((BitmapDrawable) foto.getDrawable()).getBitmap().getHeight());
    }

    /** pedirFoto taps the header photo, picks the option and gives the request the app started. */
    private static ShadowActivity.IntentForResult pedirFoto(MainActivity main, int opcao) {
        main.findViewById(R.id.imageViewDrawerFoto).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(opcao);
        return shadowOf(main).getNextStartedActivityForResult();
    }
}
