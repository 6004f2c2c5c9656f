/*
 * Maps one row of the countries table through ORMLite. The row holds a generated local id, the
 * country's own countryId, a plain countryName and ten localized texts. toString does not return
 * countryName. It reads the language sequence from the session each time and returns the matching
 * dsc field, so lists of countries display in the active language.
 */
package com.pribenor.changoapp.mobileentity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pribenor.changoapp.ChangoApplication;
import com.pribenor.changoapp.SessionManager;
import com.pribenor.changoapp.entity.BaseEntity;

import java.io.Serializable;

@DatabaseTable(tableName = "countries")
public class Countries extends BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	public int getCountryId() {
		return countryId;
	}

	public void setCountryId(int countryId) {
		this.countryId = countryId;
	}

	/**
	 * countryName is a single stored text. It does not change with the language, unlike what
	 * toString returns.
	 */
	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	@Override
	public String toString() {
		// The session is consulted on every call, so a language change takes effect at the next
		// render.
		String language_SEQUENCE=new SessionManager(ChangoApplication.getAppContext()).getLANGUAGE_SEQUENCE();
		String countrieslanguage="dsc"+language_SEQUENCE;
		// Example: sequence "5" gives "dsc5" and returns dsc5. A sequence missing from 1 to 10,
		// including null ("dscnull"), returns dsc1. The result is null if the selected column was
		// left empty in the database.
		return countrieslanguage.equals("dsc1")?dsc1:countrieslanguage.equals("dsc2")?dsc2:countrieslanguage.equals("dsc3")?dsc3:countrieslanguage.equals("dsc4")?dsc4:countrieslanguage.equals("dsc5")?dsc5:countrieslanguage.equals("dsc6")?dsc6:countrieslanguage.equals("dsc7")?dsc7:countrieslanguage.equals("dsc8")?dsc8:countrieslanguage.equals("dsc9")?dsc9:countrieslanguage.equals("dsc10")?dsc10:dsc1;
	}
	

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * The database generates this key on insert. It is distinct from countryId, so lookups by
	 * country must use countryId, not this id.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private int countryId;
	@DatabaseField
	private String countryName;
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

}
