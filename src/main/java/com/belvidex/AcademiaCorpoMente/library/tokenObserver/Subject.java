package com.belvidex.AcademiaCorpoMente.library.tokenObserver;

public interface Subject {
    //Methods to register and unregister observers
    public void registerObserver(TokenObserver tokenObserver);

    public void removeObserver(TokenObserver tokenObserver);

    //Method to notify observers of change
    public void notifyObservers(Integer res);
}
