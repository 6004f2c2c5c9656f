/*
 * Maps one row of the categories table through ORMLite. The row holds a database-generated local
 * id, a separate categoryId, a plain description and up to ten localized texts, dsc1 to dsc10.
 * toString reads the current language sequence from the session on every call and returns the
 * matching text. Anything that renders a category as text therefore shows it in the active
 * language.
 */
package com.pribenor.changoapp.mobileentity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pribenor.changoapp.ChangoApplication;
import com.pribenor.changoapp.SessionManager;
import com.pribenor.changoapp.entity.BaseEntity;

import java.io.Serializable;

@DatabaseTable(tableName = "categories")
public class Categories extends BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The database assigns this key on insert. It is unrelated to categoryId, so two rows can
	 * carry the same categoryId without clashing here.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	@DatabaseField
	private int categoryId;
	
	
	@DatabaseField
	private String description;
	
	
	/**
	 * This accessor pair reads and writes the description column only, never any of the dsc fields
	 * that toString uses.
	 */
	public String getDesciption() {
		return description;
	}
	public void setDesciption(String desciption) {
		this.description = desciption;
	}

	public Categories() {
	}
	@Override
	public String toString() {
		// A new SessionManager is built on each call, so a change of language shows up at the next
		// render without refreshing this object.
		String language_SEQUENCE=new SessionManager(ChangoApplication.getAppContext()).getLANGUAGE_SEQUENCE();
		String categoriesLanguage="dsc"+language_SEQUENCE;
		// Example: sequence "3" builds "dsc3" and returns dsc3. A sequence outside 1 to 10, such
		// as "0" or a null that concatenates to "dscnull", falls through to dsc1. The result is
		// null when the chosen field was never set.
		return categoriesLanguage.equals("dsc1")?dsc1:categoriesLanguage.equals("dsc2")?dsc2:categoriesLanguage.equals("dsc3")?dsc3:categoriesLanguage.equals("dsc4")?dsc4:categoriesLanguage.equals("dsc5")?dsc5:categoriesLanguage.equals("dsc6")?dsc6:categoriesLanguage.equals("dsc7")?dsc7:categoriesLanguage.equals("dsc8")?dsc8:categoriesLanguage.equals("dsc9")?dsc9:categoriesLanguage.equals("dsc10")?dsc10:dsc1;
		
	}
	/**
	 * dsc1 doubles as the fallback text for any language sequence that matches none of the ten
	 * names.
	 */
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
