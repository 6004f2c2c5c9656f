/*
 * Filled by field name through reflection, so each JSON key must match a field name exactly,
 * authenticationFaliure included; entity holds the user when one is returned.
 */
package com.pribenor.changoapp.web;

import com.pribenor.changoapp.entity.User;

/**
 * Server reply about a user (login, forgotPassword, getUserDetails, register, updateUser).
 */
public class MobileUserResponse {

	private boolean success;

	private String message;

	private boolean authenticationFaliure;

	private User entity;

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public boolean isAuthenticationFaliure() {
		return authenticationFaliure;
	}

	public User getEntity() {
		return entity;
	}
}
