/*
 * Holds a user account as read from the server, with a nested UserDetail profile; every field is
 * read-only except password, which setPassword replaces.
 */
package com.pribenor.changoapp.entity;

import java.io.Serializable;

/**
 * A user as the server sends it; MobileUser is its stored copy.
 */
public class User extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private int userId;
	private String email;
	private String userName;
	private String password;
	private String mobile;
	private double balance;
	private boolean isActivated;
	private double pendingAmount;
	private String userType;
	private boolean adminDeactivated;
	private String deviceId;
	/**
	 * A plain reference with no default, so it is null unless filled in; callers check it before
	 * reading names or the photo URL.
	 */
	private UserDetail userDetail;

	public int getUserId() {
		return userId;
	}

	public String getEmail() {
		return email;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public String getMobile() {
		return mobile;
	}

	public double getBalance() {
		return balance;
	}

	public boolean getIsActivated() {
		return isActivated;
	}

	public double getPendingAmount() {
		return pendingAmount;
	}

	public String getUserType() {
		return userType;
	}

	public boolean isAdminDeactivated() {
		return adminDeactivated;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public UserDetail getUserDetail() {
		return userDetail;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
