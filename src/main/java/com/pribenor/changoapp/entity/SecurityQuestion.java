/*
 * A serializable question with an id, its text, and an int marking user-defined ones. toString
 * returns the text, so anything that renders the object as a string shows the question.
 */
package com.pribenor.changoapp.entity;

import java.io.Serializable;

public class SecurityQuestion extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private int securityQuestionId;
	private int isUserDefined;
	private String question;
	
	public SecurityQuestion()
	{
	}
	
	/**
	 * Goes through the setters and leaves isUserDefined at its default of 0.
	 */
	public SecurityQuestion(int securityQuestionId, String question)
	{
		this.setSecurityQuestionId(securityQuestionId);
		this.setQuestion(question);
	}

	public int getSecurityQuestionId() {
		return securityQuestionId;
	}

	public void setSecurityQuestionId(int securityQuestionId) {
		this.securityQuestionId = securityQuestionId;
	}

	public int getIsUserDefined() {
		return isUserDefined;
	}

	public void setIsUserDefined(int isUserDefined) {
		this.isUserDefined = isUserDefined;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}
	
    @Override
    public String toString()
    {
        // Returns null when no question has been set, and string concatenation then shows it as
        // "null".
        return this.question;
    }
}
