package com.belvidex.AcademiaCorpoMente;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * TabHostReal lets the framework's own TabHost run under Robolectric, as on a device: Robolectric's stand-in keeps
 * the tabs in a list and puts no tab indicators in the TabWidget, which several screens read and style. Set for
 * every test in robolectric.properties.
 */
@Implements(TabHost.class)
public class TabHostReal extends ShadowViewGroup {

    /** TabSpecReal lets the framework's own TabSpec make its indicator. */
    @Implements(TabHost.TabSpec.class)
    public static class TabSpecReal {
    }
}
