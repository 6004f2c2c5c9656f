/*
 * Gson target for route service replies: a success flag, a message, an authentication failure
 * flag, and either one Route or an array of them. getMobileBalanceFromMessage reads the message as
 * JSON text and copies eight named fields from it into a MobileBalance.
 */
package com.pribenor.changoapp.web;

import com.pribenor.changoapp.entity.Route;
import com.pribenor.changoapp.mobileentity.MobileBalance;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileRouteResponse  {

	private boolean success;
	
	private String message;
	
	private boolean authenticationFaliure;
	
	private Route entity;
	
	private Route[] entities;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isAuthenticationFaliure() {
		return authenticationFaliure;
	}

	public void setAuthenticationFaliure(boolean authenticationFaliure) {
		this.authenticationFaliure = authenticationFaliure;
	}

	public Route getEntity() {
		return entity;
	}

	public void setEntity(Route entity) {
		this.entity = entity;
	}

	public Route[] getEntities() {
		return entities;
	}

	public void setEntities(Route[] entities) {
		this.entities = entities;
	}
	
	
	
	/**
	 * Every key must be present, or getString throws JSONException and no MobileBalance is
	 * returned. Keys match case-sensitively, and Premium_message starts with a capital, unlike the
	 * other seven.
	 */
	public MobileBalance getMobileBalanceFromMessage() throws JSONException{
		MobileBalance mobileBalance = new MobileBalance();
		JSONObject mjson = new JSONObject(message);
		mobileBalance.setUserBalance(mjson.getString("userBalance"));
		mobileBalance.setPurchasedRoutes(mjson.getString("purchasedRoutes"));
		mobileBalance.setAmountSpentOnPurchase(mjson.getString("amountSpentOnPurchase"));
		mobileBalance.setPublishedRouteSize(mjson.getString("publishedRouteSize"));
		mobileBalance.setSoldAmountCount(mjson.getString("soldAmountCount"));
		mobileBalance.setBankDetails(mjson.getString("bankDetails"));
		mobileBalance.setPriceToBecomeAdvanceUser(mjson.getString("priceToBecomeAdvanceUser"));
		mobileBalance.setPremium_message(mjson.getString("Premium_message"));
		return mobileBalance;
	}
}
