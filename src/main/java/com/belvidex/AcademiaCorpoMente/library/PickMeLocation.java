/*
 * Record for one pickup location: public String fields plus horariosArray, a list of rows that are
 * each a list of Strings.
 */
package com.belvidex.AcademiaCorpoMente.library;

import java.util.ArrayList;

public class PickMeLocation{

	public String number, name, address, doorNumber, storeNumber, postalCode, postalCodeLocation, status, latitude, longitude, PhoneNumber, email;
	public ArrayList<ArrayList<String>> horariosArray;
	
	public PickMeLocation(String number, String name, String address,
			String doorNumber, String storeNumber, String postalCode,
			String postalCodeLocation, String status, String latitude,
			String longitude, String phoneNumber, String email, ArrayList<ArrayList<String>> horarios) {
		super();
		this.number = number;
		this.name = name;
		this.address = address;
		this.doorNumber = doorNumber;
		this.storeNumber = storeNumber;
		this.postalCode = postalCode;
		this.postalCodeLocation = postalCodeLocation;
		this.status = status;
		this.latitude = latitude;
		this.longitude = longitude;
		PhoneNumber = phoneNumber;
		this.email = email;
		// ArrayList.clone is shallow, so the outer list is new but the inner row lists are still
		// the caller's own; a null horarios throws NullPointerException.
		this.horariosArray = (ArrayList<ArrayList<String>>) horarios.clone();
	}
	
	
	
	
	
}
