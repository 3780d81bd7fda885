package com.belvidex.LayoutRes;

import android.graphics.Bitmap;

public interface SwipeControllerButtonHandler {

    //Api of a handler for button to display him when user swipes

    void onButtonClick(int position);

    Integer getColor();

    Integer getButtonType(); // 1 text, 2 Drawable

    String getText();

    Integer getType();

    Bitmap getDrawable();
}
