/*
 * Checks the start screen: its login button is visible, and tapping it asks to open
 * VirtualGymLoginActivity.
 */
package com.belvidex.AcademiaCorpoMente;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;

public class VirtualGymMainLoginActivityTest extends AppTestBase {

    @Test
    public void arranqueMostraEntrarERegistar() {
        VirtualGymMainLoginActivity activity = Robolectric.buildActivity(VirtualGymMainLoginActivity.class).setup().get();
        Button login = activity.findViewById(R.id.buttonLogin);
        assertEquals(View.VISIBLE, login.getVisibility());
        login.performClick();
        // Robolectric records the intent instead of starting the screen, so the test reads it from
        // the queue.
        Intent seguinte = shadowOf(activity).getNextStartedActivity();
        assertEquals(VirtualGymLoginActivity.class.getName(), seguinte.getComponent().getClassName());
    }
}
