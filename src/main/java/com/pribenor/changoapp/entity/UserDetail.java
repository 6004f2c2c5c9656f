/*
 * Holds a user's profile: names, photo URL, gender, birth date text, security question and answer,
 * and the city, country and language both as ids and as display names.
 */
package com.pribenor.changoapp.entity;

import java.io.Serializable;

/**
 * The profile part of a user as the server sends it.
 */
public class UserDetail extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private String firstName;
	private String lastName;
	private String photoUrl;
	/**
	 * cityId and languageId sit beside the city and language name strings; nothing here keeps each
	 * pair in agreement.
	 */
	private int cityId;
	private int languageId;
	/**
	 * The security question is paired the same way: the id and the nested SecurityQuestion object
	 * are separate fields.
	 */
	private int securityQuestionId;
	private int userAccountId;
	private String securityAnswer;
	private String gender;
	/**
	 * The birth date is text in whatever form it was received, so callers parse it themselves.
	 */
	private String dob;
	private String city;
	private String country;
	private String language;
	private SecurityQuestion securityQuestion;

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public int getCityId() {
		return cityId;
	}

	public int getLanguageId() {
		return languageId;
	}

	public int getSecurityQuestionId() {
		return securityQuestionId;
	}

	public int getUserAccountId() {
		return userAccountId;
	}

	public String getSecurityAnswer() {
		return securityAnswer;
	}

	public String getGender() {
		return gender;
	}

	public String getDob() {
		return dob;
	}

	public String getCity() {
		return city;
	}

	public String getCountry() {
		return country;
	}

	public String getLanguage() {
		return language;
	}

	public SecurityQuestion getSecurityQuestion() {
		return securityQuestion;
	}
}
