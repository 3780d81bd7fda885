package com.belvidex.AcademiaCorpoMente;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belvidex.AcademiaCorpoMente.library.ConstantsNew;
import com.facebook.internal.FacebookInitProvider;
import com.squareup.picasso.PicassoProvider;

import gymapi.GymServer;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * AppTestBase starts the gym API stand-in once (a free port on localhost, given to the app through the
 * gym.api.url setting before any app class loads), puts its state back to the seed before each test and
 * plays the host's part of creating the Facebook SDK's and Picasso's init providers, as Android does at process start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static GymServer server;

    @BeforeClass
    public static void iniciarServidor() throws Exception {
        if (server == null) {
            server = new GymServer(0);
            server.start();
            System.setProperty("gym.api.url", server.getBaseUrl());
        }
    }

    @Before
    public void prepararApp() throws Exception {
        server.repor();
        // a new process starts with the home menu not yet shown
        ConstantsNew.firstTimeMenu = true;
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.belvidex.AcademiaCorpoMente.FacebookInitProvider");
        Robolectric.setupContentProvider(PicassoProvider.class, "com.belvidex.AcademiaCorpoMente.com.squareup.picasso");
    }

    /** esperar runs the main looper until the condition holds (answers from the server arrive on it). */
    protected static void esperar(BooleanSupplier condicao) throws InterruptedException {
        for (int i = 0; i < 200 && !condicao.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!condicao.getAsBoolean()) {
            throw new AssertionError("a condição não se cumpriu a tempo");
        }
    }
}
