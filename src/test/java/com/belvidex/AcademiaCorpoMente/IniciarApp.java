/*
 * Launches the launcher activity once under Robolectric, made visible, and writes its class, title
 * and every visible non-empty text to a file under target, one line per text view in depth-first
 * view order.
 */
package com.belvidex.AcademiaCorpoMente;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * IniciarApp the start command's runner (./start): brings up the gym API stand-in, launches the launcher
 * activity under Robolectric and writes what the first screen shows to target/primeiro-ecra.txt.
 */
public class IniciarApp extends AppTestBase {

    @Test
    public void iniciar() throws Exception {
        Activity activity = Robolectric.buildActivity(VirtualGymMainLoginActivity.class).setup().visible().get();
        // Files.newBufferedWriter truncates any earlier file; the target directory must already
        // exist or the write fails.
        try (PrintWriter out = new PrintWriter(Files.newBufferedWriter(Paths.get("target", "primeiro-ecra.txt")))) {
            out.println("Ecrã: " + activity.getClass().getSimpleName() + " — " + activity.getTitle());
            escrever(activity.getWindow().getDecorView(), out);
        }
    }

    private static void escrever(View v, PrintWriter out) {
        // Each view's own visibility flag is checked at every level, so a hidden group keeps all
        // its children out of the dump.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.println("  [" + v.getClass().getSimpleName() + "] " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                escrever(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
