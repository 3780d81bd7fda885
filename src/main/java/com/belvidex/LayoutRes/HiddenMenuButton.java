/*
 * Holds how one swipe-menu button looks: either a text label or a bitmap, plus its color and a
 * caller-chosen type value. buttonType records which constructor built it (1 for text, 2 for
 * bitmap), so the code that draws it knows whether text or drawable is set. Subclasses override
 * onButtonClick.
 */
package com.belvidex.LayoutRes;

import android.graphics.Bitmap;

public abstract class HiddenMenuButton implements SwipeControllerButtonHandler {
    Integer color;
    Integer buttonType; //1 text, 2 Drawable
    Integer type;
    String text;
    Bitmap drawable;

    /**
     * Text buttons leave drawable null and set buttonType to 1.
     */
    public HiddenMenuButton(Integer color, String text, Integer type) {
        this.color = color;
        this.text = text;
        this.type = type;
        buttonType = 1;
    }

    /**
     * Bitmap buttons leave text null and set buttonType to 2.
     */
    public HiddenMenuButton(Integer color, Bitmap drawable, Integer type) {
        this.color = color;
        this.drawable = drawable;
        this.type = type;
        buttonType = 2;
    }

    /**
     * The default does nothing; subclasses override it to act on the clicked position.
     */
    @Override
    public void onButtonClick(int position) {

    }

    @Override
    public Integer getColor() {
        return color;
    }

    @Override
    public Bitmap getDrawable() {
        return drawable;
    }

    @Override
    public Integer getButtonType() {
        return buttonType;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public Integer getType() {
        return type;
    }
}
