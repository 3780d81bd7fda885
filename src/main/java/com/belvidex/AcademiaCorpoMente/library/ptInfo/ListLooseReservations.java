/*
 * Stores payments for the whole process in two groups: one flat list of loose reservations, and
 * lists keyed by an integer id. getSingletonInstance creates the shared instance lazily, and
 * removeSingletonInstance drops it so the next call starts empty.
 */
package com.belvidex.AcademiaCorpoMente.library.ptInfo;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.HashMap;

public class ListLooseReservations {

    private static ListLooseReservations singletonInstance;

    private ArrayList<PtPayment> looseReservations = new ArrayList<>();
    private HashMap<Integer,ArrayList<PtPayment>> otherReservations = new HashMap<>();

    @SuppressLint("UseSparseArrays")
    public ListLooseReservations(){
    }

    public static ListLooseReservations getSingletonInstance() {

        if (singletonInstance == null) {
            singletonInstance = new ListLooseReservations();
        }
        return singletonInstance;
    }

    public static void removeSingletonInstance(){
        singletonInstance = null;
    }

    public void addLooseReservation(PtPayment ptPayment){

        looseReservations.add(ptPayment);
    }

    /**
     * Returns the stored list itself, so changes made by callers show up here.
     */
    public ArrayList<PtPayment> getLooseReservations(){
        return looseReservations;
    }

    /**
     * Creates the id's list on first use, so getOtherReservations returns null only for ids that
     * were never added.
     */
    public void addOtherReservation(Integer id, PtPayment ptPayment){
        if(!otherReservations.containsKey(id)){
            otherReservations.put(id, new ArrayList<PtPayment>());
        }
        otherReservations.get(id).add(ptPayment);
    }

    public ArrayList<PtPayment> getOtherReservations(Integer id){
        return otherReservations.get(id);
    }
}
