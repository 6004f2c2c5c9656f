/*
 * Maps one row of the mobilebalance table through ORMLite, holding a user's balance figures.
 * Unlike the localized tables, this class does not extend BaseEntity. Every amount and count is
 * kept as a string, so any arithmetic or formatting is left to callers. userId ties the row to a
 * user, and id is a separate key generated on insert.
 */
package com.pribenor.changoapp.mobileentity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "mobilebalance")
public class MobileBalance implements Serializable {
	private static final long serialVersionUID = 1L;
	@DatabaseField(generatedId = true)
	private int id;

	public int getId() {
		return id;
	}

	 /**
	  * ORMLite needs a no-argument constructor to build rows it reads back from the database.
	  */
	 public MobileBalance() {	
		}

	public void setId(int id) {
		this.id = id;
	}

	public String getPurchasedRoutes() {
		return purchasedRoutes;
	}

	public void setPurchasedRoutes(String purchasedRoutes) {
		this.purchasedRoutes = purchasedRoutes;
	}

	/**
	 * The userBalance field must be set before this is called. If the field is null, the call
	 * throws NullPointerException.
	 */
	public String getUserBalance() {
		
		return this.userBalance.replace("", "");
	}

	public void setUserBalance(String userBalance) {
		this.userBalance = userBalance;
	}

	public String getAmountSpentOnPurchase() {
		return amountSpentOnPurchase;
	}

	public void setAmountSpentOnPurchase(String amountSpentOnPurchase) {
		this.amountSpentOnPurchase = amountSpentOnPurchase;
	}

	public String getPublishedRouteSize() {
		return publishedRouteSize;
	}

	public void setPublishedRouteSize(String publishedRouteSize) {
		this.publishedRouteSize = publishedRouteSize;
	}

	public String getSoldAmountCount() {
		return soldAmountCount;
	}

	public void setSoldAmountCount(String soldAmountCount) {
		this.soldAmountCount = soldAmountCount;
	}

	public String getBankDetails() {
		return bankDetails;
	}

	public void setBankDetails(String bankDetails) {
		this.bankDetails = bankDetails;
	}

	
	@DatabaseField
	private String purchasedRoutes;
	/**
	 * The balance is a string column and is not parsed or validated when it is set.
	 */
	@DatabaseField
	private String userBalance;
	@DatabaseField
	private String amountSpentOnPurchase;
	@DatabaseField
	private String publishedRouteSize;
	@DatabaseField
	private String soldAmountCount;
	@DatabaseField
	private String bankDetails;
	
	/**
	 * userId is the link to the owning user. The generated id is only this row's own key.
	 */
	@DatabaseField
	private int userId;
	
	@DatabaseField
	private String priceToBecomeAdvanceUser;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getPriceToBecomeAdvanceUser() {
		return priceToBecomeAdvanceUser;
	}

	public void setPriceToBecomeAdvanceUser(String priceToBecomeAdvanceUser) {
		this.priceToBecomeAdvanceUser = priceToBecomeAdvanceUser;
	
	}
	/**
	 * With no columnName given, ORMLite names the column after the field, Premium_message, capital
	 * letter included.
	 */
	@DatabaseField
	private String Premium_message;

	public String getPremium_message() {
		return Premium_message;
	}

	public void setPremium_message(String premium_message) {
		Premium_message = premium_message;
	}
}
