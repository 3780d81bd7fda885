/*
 * Three states: no buttons shown, left buttons visible, or right buttons visible.
 */
package com.belvidex.LayoutRes;

enum ButtonsState {
    GONE,
    LEFT_VISIBLE,
    RIGHT_VISIBLE
}
