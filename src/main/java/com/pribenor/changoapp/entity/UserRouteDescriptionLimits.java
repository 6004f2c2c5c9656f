/*
 * ORMLite maps this class to a table where every column is a String, even for counts, sizes, dates
 * and a price, so callers must parse values before comparing or computing. Instances are created
 * through the implicit no-argument constructor when rows are read. The accessors store and return
 * values unchanged.
 */
package com.pribenor.changoapp.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Rows live in the user_route_criteria table, not a table named after the class, so raw SQL must
 * use that name.
 */
@DatabaseTable (tableName="user_route_criteria")
public class UserRouteDescriptionLimits {
	
	// @DatabaseField with no columnName uses the field name as the column name, so renaming any
	// field here renames its column and no longer matches tables already created.
	@DatabaseField
	private String created;
    
	// Most limits come in pairs, one name with Adv and one without, and each member of a pair is a
	// separate column.
	@DatabaseField
	private String maxUserProfileSize;
	
	@DatabaseField
	private String maxAdvUserProfileSize;
	
	@DatabaseField
	private String maxUsrUploadedRoutes;
	
	@DatabaseField
	private String maxAdvUsrUploadedRoutes;
	
	@DatabaseField
	private String maxUsrDownloadedRoutes; 
	
	@DatabaseField
	private String maxAdvUsrDownloadedRoutes;
	
	@DatabaseField
	private String maxUsrWebCreatedRoutes;
	
	@DatabaseField
	private String maxAdvUsrWebCreatedRoutes;

	// Date fields are free text, and nothing here checks or enforces a format.
	@DatabaseField
	private String advUsrCreatedDate;
	
	@DatabaseField
	private String updatedDate;
	
	@DatabaseField
	private String routeCreatedDate;
	
	@DatabaseField
	private String downloadedDate;
	
	// Counts stored as text compare as strings, so "10" sorts before "9" unless both are parsed as
	// numbers first.
	@DatabaseField
	private String maxUserPoiNumber;
	
	@DatabaseField
	private String maxAdvUserPoiNumber;
	
	// Size limits are text as well, and the code records no unit for them.
	@DatabaseField
	private String maxUserRouteSize;
	
	@DatabaseField
	private String maxUserDscImageSize;
	
	@DatabaseField
	private String maxUserDscAudioSize;
	
	@DatabaseField
	private String maxUserDscVideoSize;
	
	@DatabaseField
	private String maxAdvUserRouteSize;
	
	@DatabaseField
	private String maxAdvUserDscImageSize;
	
	@DatabaseField
	private String maxAdvUserDscAudioSize;
	
	@DatabaseField
	private String maxAdvUserDscVideoSize;
	
	// The price is kept as the exact stored text, and it has to be parsed before any arithmetic.
	@DatabaseField
	private String priceToBecomeAdvUsr;
	
	// A null set here is written to the column as SQL NULL by ORMLite.
	public String getCreated() {
		return created;
	}
	public void setCreated(String created) {
		this.created = created;
	}
	public String getMaxUserProfileSize() {
		return maxUserProfileSize;
	}
	public void setMaxUserProfileSize(String maxUserProfileSize) {
		this.maxUserProfileSize = maxUserProfileSize;
	}
	public String getMaxAdvUserProfileSize() {
		return maxAdvUserProfileSize;
	}
	public void setMaxAdvUserProfileSize(String maxAdvUserProfileSize) {
		this.maxAdvUserProfileSize = maxAdvUserProfileSize;
	}
	public String getMaxUsrUploadedRoutes() {
		return maxUsrUploadedRoutes;
	}
	public void setMaxUsrUploadedRoutes(String maxUsrUploadedRoutes) {
		this.maxUsrUploadedRoutes = maxUsrUploadedRoutes;
	}
	public String getMaxAdvUsrUploadedRoutes() {
		return maxAdvUsrUploadedRoutes;
	}
	public void setMaxAdvUsrUploadedRoutes(String maxAdvUsrUploadedRoutes) {
		this.maxAdvUsrUploadedRoutes = maxAdvUsrUploadedRoutes;
	}
	public String getMaxUsrDownloadedRoutes() {
		return maxUsrDownloadedRoutes;
	}
	public void setMaxUsrDownloadedRoutes(String maxUsrDownloadedRoutes) {
		this.maxUsrDownloadedRoutes = maxUsrDownloadedRoutes;
	}
	public String getMaxAdvUsrDownloadedRoutes() {
		return maxAdvUsrDownloadedRoutes;
	}
	public void setMaxAdvUsrDownloadedRoutes(String maxAdvUsrDownloadedRoutes) {
		this.maxAdvUsrDownloadedRoutes = maxAdvUsrDownloadedRoutes;
	}
	public String getMaxUsrWebCreatedRoutes() {
		return maxUsrWebCreatedRoutes;
	}
	public void setMaxUsrWebCreatedRoutes(String maxUsrWebCreatedRoutes) {
		this.maxUsrWebCreatedRoutes = maxUsrWebCreatedRoutes;
	}
	public String getMaxAdvUsrWebCreatedRoutes() {
		return maxAdvUsrWebCreatedRoutes;
	}
	public void setMaxAdvUsrWebCreatedRoutes(String maxAdvUsrWebCreatedRoutes) {
		this.maxAdvUsrWebCreatedRoutes = maxAdvUsrWebCreatedRoutes;
	}
	public String getAdvUsrCreatedDate() {
		return advUsrCreatedDate;
	}
	public void setAdvUsrCreatedDate(String advUsrCreatedDate) {
		this.advUsrCreatedDate = advUsrCreatedDate;
	}
	public String getUpdatedDate() {
		return updatedDate;
	}
	public void setUpdatedDate(String updatedDate) {
		this.updatedDate = updatedDate;
	}
	public String getRouteCreatedDate() {
		return routeCreatedDate;
	}
	public void setRouteCreatedDate(String routeCreatedDate) {
		this.routeCreatedDate = routeCreatedDate;
	}
	public String getDownloadedDate() {
		return downloadedDate;
	}
	public void setDownloadedDate(String downloadedDate) {
		this.downloadedDate = downloadedDate;
	}
	public String getMaxUserPoiNumber() {
		return maxUserPoiNumber;
	}
	public void setMaxUserPoiNumber(String maxUserPoiNumber) {
		this.maxUserPoiNumber = maxUserPoiNumber;
	}
	public String getMaxAdvUserPoiNumber() {
		return maxAdvUserPoiNumber;
	}
	public void setMaxAdvUserPoiNumber(String maxAdvUserPoiNumber) {
		this.maxAdvUserPoiNumber = maxAdvUserPoiNumber;
	}
	public String getMaxUserRouteSize() {
		return maxUserRouteSize;
	}
	public void setMaxUserRouteSize(String maxUserRouteSize) {
		this.maxUserRouteSize = maxUserRouteSize;
	}
	public String getMaxUserDscImageSize() {
		return maxUserDscImageSize;
	}
	public void setMaxUserDscImageSize(String maxUserDscImageSize) {
		this.maxUserDscImageSize = maxUserDscImageSize;
	}
	public String getMaxUserDscAudioSize() {
		return maxUserDscAudioSize;
	}
	public void setMaxUserDscAudioSize(String maxUserDscAudioSize) {
		this.maxUserDscAudioSize = maxUserDscAudioSize;
	}
	public String getMaxUserDscVideoSize() {
		return maxUserDscVideoSize;
	}
	public void setMaxUserDscVideoSize(String maxUserDscVideoSize) {
		this.maxUserDscVideoSize = maxUserDscVideoSize;
	}
	public String getMaxAdvUserRouteSize() {
		return maxAdvUserRouteSize;
	}
	public void setMaxAdvUserRouteSize(String maxAdvUserRouteSize) {
		this.maxAdvUserRouteSize = maxAdvUserRouteSize;
	}
	public String getMaxAdvUserDscImageSize() {
		return maxAdvUserDscImageSize;
	}
	public void setMaxAdvUserDscImageSize(String maxAdvUserDscImageSize) {
		this.maxAdvUserDscImageSize = maxAdvUserDscImageSize;
	}
	public String getMaxAdvUserDscAudioSize() {
		return maxAdvUserDscAudioSize;
	}
	public void setMaxAdvUserDscAudioSize(String maxAdvUserDscAudioSize) {
		this.maxAdvUserDscAudioSize = maxAdvUserDscAudioSize;
	}
	public String getMaxAdvUserDscVideoSize() {
		return maxAdvUserDscVideoSize;
	}
	public void setMaxAdvUserDscVideoSize(String maxAdvUserDscVideoSize) {
		this.maxAdvUserDscVideoSize = maxAdvUserDscVideoSize;
	}
	public String getPriceToBecomeAdvUsr() {
		return priceToBecomeAdvUsr;
	}
	// This is the last plain setter; like the others, it neither converts nor validates its input.
	public void setPriceToBecomeAdvUsr(String priceToBecomeAdvUsr) {
		this.priceToBecomeAdvUsr = priceToBecomeAdvUsr;
	}

}
