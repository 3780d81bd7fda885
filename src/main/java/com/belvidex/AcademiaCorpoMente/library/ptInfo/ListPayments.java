/*
 * Stores payment lists keyed by period id for the whole process; getSingletonInstance creates the
 * instance lazily and removeSingletonInstance resets it.
 */
package com.belvidex.AcademiaCorpoMente.library.ptInfo;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.HashMap;

public class ListPayments {

    private static ListPayments singletonInstance;

    private HashMap<Integer,ArrayList<PtPayment>> payments = new HashMap<>();

    @SuppressLint("UseSparseArrays")
    public ListPayments(){
    }

    public static ListPayments getSingletonInstance() {

        if (singletonInstance == null) {
            singletonInstance = new ListPayments();
        }
        return singletonInstance;
    }

    public static void removeSingletonInstance(){
        singletonInstance = null;
    }

    /**
     * Replaces any existing list for that period with an empty one.
     */
    public void addPeriod(Integer period){
        payments.put(period,new ArrayList<PtPayment>());
    }

    /**
     * addPeriod must be called first: for an unknown period, get returns null and add throws
     * NullPointerException.
     */
    public void addPayment(Integer period ,PtPayment ptPayment){
        payments.get(period).add(ptPayment);
    }

    public ArrayList<PtPayment> getPayments(Integer period){
        return payments.containsKey(period)? payments.get(period):null;
    }
}
