/*
 * Maps one security question to a row of the ORMLite table securityQuestion. toString returns the
 * question text, so a spinner or list adapter that shows items through toString displays the
 * question itself.
 */
package com.pribenor.changoapp.mobileentity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Stored copy of a security question; the server's list starts with a placeholder of id -1.
 */
@DatabaseTable(tableName = "securityQuestion")
public class MobileSecurityQuestion {

	/**
	 * Local key that ORMLite assigns on insert; it is separate from securityQuestionId.
	 */
	@DatabaseField(generatedId = true)
	private int id;

	@DatabaseField
	private int securityQuestionId;

	@DatabaseField
	private String question;

	public MobileSecurityQuestion() {
	}

	public int getId() {
		return id;
	}

	public int getSecurityQuestionId() {
		return securityQuestionId;
	}

	public String getQuestion() {
		return question;
	}

	@Override
	public String toString() {
		return question;
	}
}
