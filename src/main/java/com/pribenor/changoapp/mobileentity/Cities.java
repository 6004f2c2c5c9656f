/*
 * Maps one row of the cities table through ORMLite. A row is either built empty or copied from a
 * City entity. The copy flattens the city's country object into its name and turns a null name or
 * country into an empty string. The other copied fields go in as they are. toString chooses one of
 * the ten localized texts by the session's current language sequence, the same way the other
 * localized tables do.
 */
package com.pribenor.changoapp.mobileentity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pribenor.changoapp.ChangoApplication;
import com.pribenor.changoapp.SessionManager;
import com.pribenor.changoapp.entity.BaseEntity;
import com.pribenor.changoapp.entity.City;

import java.io.Serializable;

@DatabaseTable(tableName = "cities")
public class Cities extends BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	@DatabaseField
	private int cityId;
	@DatabaseField
	private String cityName;
	@DatabaseField
	private String country;
	/**
	 * ORMLite needs a no-argument constructor to build rows it reads back from the database.
	 */
	public Cities()
	{
		
	}
	 public Cities(City city)
	 {
		 
		this.cityId = city.getCityId();
		// A null city name is stored as "", so a copied row never carries a null cityName.
		if(city.getCityName()!=null)
			this.cityName =  city.getCityName();
		else
			this.cityName = "";
		// Only the country's name is kept. A missing country object gives an empty name, while
		// countryId is still copied on its own below.
		if(city.getCountry()!=null)
			this.setCountry(city.getCountry().getCountryName());
		else
			this.setCountry("");
		// zip, longitude and latitude are copied without null checks, so they can be null when the
		// source's values are.
		this.zip =city.getZip();
		this.longitude = city.getLongitude();
		this.latitude=city.getLatitude();
		// countryId and the country name come from different getters on the source. Nothing here
		// checks that they refer to the same country.
		this.countryId=city.getCountryId();
		// The ten localized texts are copied so that toString on the copy shows the same names as
		// the source in every language.
		this.dsc1=city.getDsc1();
		this.dsc2=city.getDsc2();
		this.dsc3=city.getDsc3();
		this.dsc4=city.getDsc4();
		this.dsc5=city.getDsc5();
		this.dsc6=city.getDsc6();
		this.dsc7=city.getDsc7();
		this.dsc8=city.getDsc8();
		this.dsc9=city.getDsc9();
		this.dsc10=city.getDsc10();
		 
	 }
	 
	/**
	 * Used only by the copying constructor. The public setCountryName(String) writes the same field.
	 */
	private void setCountry(String countryName) {
		this.country = countryName;
	}
	public int getCityId() {
		return cityId;
	}
	public void setCityId(int cityId) {
		this.cityId = cityId;
	}
	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	@Override
	public String toString() {
		// The language sequence is read fresh on each call, so the displayed name follows the
		// session's current language.
		String language_SEQUENCE=new SessionManager(ChangoApplication.getAppContext()).getLANGUAGE_SEQUENCE();
		String citieslanguage="dsc"+language_SEQUENCE;
		
		
		// The comparisons use exact equals, so "dsc10" reaches dsc10 and is not taken for "dsc1".
		// Example: sequence "10" returns dsc10. An unknown sequence such as "11" returns dsc1.
		return citieslanguage.equals("dsc1")?dsc1:citieslanguage.equals("dsc2")?dsc2:citieslanguage.equals("dsc3")?dsc3:citieslanguage.equals("dsc4")?dsc4:citieslanguage.equals("dsc5")?dsc5:citieslanguage.equals("dsc6")?dsc6:citieslanguage.equals("dsc7")?dsc7:citieslanguage.equals("dsc8")?dsc8:citieslanguage.equals("dsc9")?dsc9:citieslanguage.equals("dsc10")?dsc10:dsc1;
	}
	/**
	 * This key is generated on insert and is separate from cityId, which is copied from the source
	 * City.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCountry() {
		return country;
	}

	/**
	 * Writes the country name field, not countryId; setCountryId below sets countryId.
	 */
	public void setCountryName(String country) {
		this.country = country;
	}
	@DatabaseField
	private String dsc1;

	@DatabaseField
	private String dsc2;

	@DatabaseField
	private String dsc3;
	@DatabaseField
	private String dsc4;

	@DatabaseField
	private String dsc5;

	@DatabaseField
	private String dsc6;
	@DatabaseField
	private String dsc7;

	@DatabaseField
	private String dsc8;
	@DatabaseField
	private String dsc9;

	@DatabaseField
	private String dsc10;
	
	public String getDsc1() {
		return dsc1;
	}
	public void setDsc1(String dsc1) {
		this.dsc1 = dsc1;
	}
	public String getDsc2() {
		return dsc2;
	}
	public void setDsc2(String dsc2) {
		this.dsc2 = dsc2;
	}
	public String getDsc3() {
		return dsc3;
	}
	public void setDsc3(String dsc3) {
		this.dsc3 = dsc3;
	}
	public String getDsc4() {
		return dsc4;
	}
	public void setDsc4(String dsc4) {
		this.dsc4 = dsc4;
	}
	public String getDsc5() {
		return dsc5;
	}
	public void setDsc5(String dsc5) {
		this.dsc5 = dsc5;
	}
	public String getDsc6() {
		return dsc6;
	}
	public void setDsc6(String dsc6) {
		this.dsc6 = dsc6;
	}
	public String getDsc7() {
		return dsc7;
	}
	public void setDsc7(String dsc7) {
		this.dsc7 = dsc7;
	}
	public String getDsc8() {
		return dsc8;
	}
	public void setDsc8(String dsc8) {
		this.dsc8 = dsc8;
	}
	public String getDsc9() {
		return dsc9;
	}
	public void setDsc9(String dsc9) {
		this.dsc9 = dsc9;
	}
	public String getDsc10() {
		return dsc10;
	}
	public void setDsc10(String dsc10) {
		this.dsc10 = dsc10;
	}
	@DatabaseField
	private String zip;
	/**
	 * Coordinates are kept as strings. Any numeric parsing is left to the code that reads them.
	 */
	@DatabaseField
	private String longitude;
	@DatabaseField
	private String latitude;
	@DatabaseField
	private int countryId;
	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}
	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public int getCountryId() {
		return countryId;
	}

	public void setCountryId(int countryId) {
		this.countryId = countryId;
	}

}
