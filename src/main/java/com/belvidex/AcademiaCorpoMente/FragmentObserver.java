/*
 * Observable whose notifyObservers calls setChanged first, so every call reaches registered
 * observers.
 */
package com.belvidex.AcademiaCorpoMente;

import java.util.Observable;

public class FragmentObserver extends Observable {
    @Override
    public void notifyObservers() {
        setChanged();
        super.notifyObservers();
    }
}
