/*
 * Holds a city's fields as read from the server, with getters only and no setters. It is
 * Serializable with a fixed serialVersionUID of 1, so serialized copies stay readable as long as
 * the fields do not change.
 */
package com.pribenor.changoapp.entity;

import com.pribenor.changoapp.mobileentity.Countries;
import java.io.Serializable;

/**
 * A city as the server sends it; mobileentity.Cities is its stored copy.
 */
public class City extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private int cityId;
	private String cityName;
	/**
	 * The country object and countryId are separate fields; nothing here keeps them in agreement.
	 */
	private Countries country;
	private int countryId;
	private String zip;
	/**
	 * Coordinates are kept as strings, unlike Poi's doubles, so a caller must parse them and
	 * handle a null or malformed value.
	 */
	private String latitude;
	private String longitude;
	private String dsc1;
	private String dsc2;
	private String dsc3;
	private String dsc4;
	private String dsc5;
	private String dsc6;
	private String dsc7;
	private String dsc8;
	private String dsc9;
	private String dsc10;

	public int getCityId() {
		return cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public Countries getCountry() {
		return country;
	}

	public int getCountryId() {
		return countryId;
	}

	public String getZip() {
		return zip;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getDsc1() {
		return dsc1;
	}

	public String getDsc2() {
		return dsc2;
	}

	public String getDsc3() {
		return dsc3;
	}

	public String getDsc4() {
		return dsc4;
	}

	public String getDsc5() {
		return dsc5;
	}

	public String getDsc6() {
		return dsc6;
	}

	public String getDsc7() {
		return dsc7;
	}

	public String getDsc8() {
		return dsc8;
	}

	public String getDsc9() {
		return dsc9;
	}

	public String getDsc10() {
		return dsc10;
	}
}
