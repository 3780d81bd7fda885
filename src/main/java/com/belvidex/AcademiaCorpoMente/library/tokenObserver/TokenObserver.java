package com.belvidex.AcademiaCorpoMente.library.tokenObserver;

public interface TokenObserver {
    //Method to get updates from subject
    public void onTokenChange(Integer res);
}
