/*
 * Maps one row of the languages table through ORMLite. The row holds a generated local id, a
 * languageId, a name, an abbreviation and ten localized labels. toString ignores languageName. It
 * returns the label matching the language sequence stored in the session, so a language list is
 * itself shown in the language the user currently has active.
 */
package com.pribenor.changoapp.mobileentity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pribenor.changoapp.ChangoApplication;
import com.pribenor.changoapp.SessionManager;
import com.pribenor.changoapp.entity.BaseEntity;

import java.io.Serializable;

@DatabaseTable(tableName = "languages")
public class Language extends BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	public String getLanguageName() {
		return languageName;
	}

	public void setLanguageName(String languageName) {
		this.languageName = languageName;
	}

	public int getLanguageId() {
		return languageId;
	}

	public void setLanguageId(int languageId) {
		this.languageId = languageId;
	}
	@Override
	public String toString() {
		// The sequence is read anew on every call, so the labels follow a language switch without
		// the objects being reloaded.
		String language_SEQUENCE=new SessionManager(ChangoApplication.getAppContext()).getLANGUAGE_SEQUENCE();
		String langLanguage="dsc"+language_SEQUENCE;
		// Example: sequence "2" builds "dsc2" and returns dsc2. A sequence such as "12" or null
		// matches none of the ten names and returns dsc1. The returned label is null when that
		// column is empty.
		return langLanguage.equals("dsc1")?dsc1:langLanguage.equals("dsc2")?dsc2:langLanguage.equals("dsc3")?dsc3:langLanguage.equals("dsc4")?dsc4:langLanguage.equals("dsc5")?dsc5:langLanguage.equals("dsc6")?dsc6:langLanguage.equals("dsc7")?dsc7:langLanguage.equals("dsc8")?dsc8:langLanguage.equals("dsc9")?dsc9:langLanguage.equals("dsc10")?dsc10:dsc1;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * languageId is a separate value from the generated id below. Which of the two other code
	 * matches against the session's sequence is not decided here.
	 */
	@DatabaseField
	private int languageId;
	
	@DatabaseField
	private String languageName;
	
	/**
	 * abbreviation is stored and returned as given. It plays no part in choosing the text that
	 * toString returns.
	 */
	@DatabaseField
	private String abbreviation;

	/**
	 * The database assigns this key on insert.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	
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

	/**
	 * dsc10 is reached only by the exact sequence "10". Every unrecognised sequence falls back to
	 * dsc1.
	 */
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
	
	public String getAbbreviation() {
		return abbreviation;
	}

	public void setAbbreviation(String abbreviation) {
		this.abbreviation = abbreviation;
	}

}
