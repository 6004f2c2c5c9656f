/*
 * A serializable record that links one User to one Route, with its own id and two byte flags. The
 * setters accept any byte value without checks.
 */
package com.pribenor.changoapp.entity;

import java.io.Serializable;

public class UserRoute extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private int userRouteId;
	/**
	 * Both flags are bytes, not booleans, so any value from -128 to 127 can be stored.
	 */
	private byte isNavigation;
	private byte isPurchased;
	private Route route;
	private User user;

	public int getUserRouteId() {
		return userRouteId;
	}

	public void setUserRouteId(int userRouteId) {
		this.userRouteId = userRouteId;
	}

	public byte getIsNavigation() {
		return isNavigation;
	}

	public void setIsNavigation(byte isNavigation) {
		this.isNavigation = isNavigation;
	}

	public byte getIsPurchased() {
		return isPurchased;
	}

	public void setIsPurchased(byte isPurchased) {
		this.isPurchased = isPurchased;
	}

	public Route getRoute() {
		return route;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

}
