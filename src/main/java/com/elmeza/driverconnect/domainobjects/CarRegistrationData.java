/*
 * Collects what the user enters about a vehicle and its owner. WebServices.searchVehicles sends it
 * as the JSON body of a POST to vehicles/search, and the matches come back as a
 * VehicleSearchResponse. It has setters only, because it is only ever written out. By default Gson
 * omits null fields, so any field never set is left out of the body rather than sent as null.
 * Being Serializable, it can be carried as an Intent or Bundle extra.
 */
package com.elmeza.driverconnect.domainobjects;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * What the user knows of a vehicle, and of its owner, to find it among the dealer's vehicles.
 */
public class CarRegistrationData implements Serializable {
	/**
	 * These are the owner's contact details and address. User names its zip field ZipCode, but
	 * this class sends it as Zip.
	 */
	@SerializedName("Email")
	private String mEmail;
	@SerializedName("HomePhone")
	private String mHomePhone;
	@SerializedName("MobilePhone")
	private String mMobilePhone;
	@SerializedName("WorkPhone")
	private String mWorkPhone;
	@SerializedName("Street")
	private String mStreet;
	@SerializedName("City")
	private String mCity;
	@SerializedName("State")
	private String mState;
	@SerializedName("Zip")
	private String mZip;
	@SerializedName("LastName")
	private String mLastName;
	/**
	 * VIN, plate and invoice number are the three identifiers that CarRegistrationOption.Key
	 * names; the dealer's registration options tell which ones the user is offered.
	 */
	@SerializedName("Vin")
	private String mVin;
	@SerializedName("LicensePlate")
	private String mLicensePlate;
	@SerializedName("InvoiceNumber")
	private String mInvoiceNumber;
	/**
	 * Year, make and model are strings, matching the string values of VehicleAttributesResponse
	 * and the string year that getVehicleMakes takes.
	 */
	@SerializedName("Year")
	private String mYear;
	@SerializedName("Make")
	private String mMake;
	@SerializedName("Model")
	private String mModel;

	public void setEmail(String email) {
		mEmail = email;
	}

	public void setHomePhone(String homePhone) {
		mHomePhone = homePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		mMobilePhone = mobilePhone;
	}

	public void setWorkPhone(String workPhone) {
		mWorkPhone = workPhone;
	}

	public void setStreet(String street) {
		mStreet = street;
	}

	public void setCity(String city) {
		mCity = city;
	}

	public void setState(String state) {
		mState = state;
	}

	public void setZip(String zip) {
		mZip = zip;
	}

	public void setLastName(String lastName) {
		mLastName = lastName;
	}

	public void setVin(String vin) {
		mVin = vin;
	}

	public void setLicensePlate(String licensePlate) {
		mLicensePlate = licensePlate;
	}

	public void setInvoiceNumber(String invoiceNumber) {
		mInvoiceNumber = invoiceNumber;
	}

	public void setYear(String year) {
		mYear = year;
	}

	public void setMake(String make) {
		mMake = make;
	}

	public void setModel(String model) {
		mModel = model;
	}
}
