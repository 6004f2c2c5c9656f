/*
 * Maps one row of the route table through ORMLite, with a no-argument constructor for loading and
 * a second constructor that fills a new row from a server Route. The row's own id is generated on
 * insert, while serverRouteId keeps the server's id. POIs and track points live in separate
 * tables, linked by an int routeId with no cascade, so removing a route here leaves them in place.
 */
package com.pribenor.changoapp.mobileentity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pribenor.changoapp.entity.Route;

/**
 * Stored copy of a route: downloaded from the server (type "myRoute"), recorded here ("recRoute"),
 * or put on the navigation list ("navigationRoute", the earlier type kept in from). Its POIs and
 * track points refer to it by routeId.
 */
@DatabaseTable(tableName = "route")
public class MobileRoute {

	/**
	 * 0 on a new object and assigned by the database on insert; the Route constructor never sets
	 * it, so a copy must be inserted before its id can link POIs or points.
	 */
	@DatabaseField(generatedId = true)
	private int routeId;

	/**
	 * Stays 0 unless set, as it is for a row built with the no-argument constructor.
	 */
	@DatabaseField
	private int serverRouteId;

	@DatabaseField
	private String routeName;

	/**
	 * Both type and from start as "", so a new object holds no null here before a value is set.
	 */
	@DatabaseField
	private String type = "";

	@DatabaseField
	private String from = "";

	/**
	 * These flags are ints rather than booleans; the Route constructor copies only isPublished,
	 * and the others stay 0 unless set.
	 */
	@DatabaseField
	private int isUploaded;

	@DatabaseField
	private int isPublished;

	@DatabaseField
	private int isApproved;

	@DatabaseField
	private int isWebCreated;

	@DatabaseField
	private int descriptionDownloaded;

	/**
	 * imageUrl takes the server's address, or "" when it is absent; image is a separate text
	 * column that both constructors leave null.
	 */
	@DatabaseField
	private String imageUrl;

	@DatabaseField
	private String image;

	@DatabaseField
	private String downloaded;

	@DatabaseField
	private int mapId;

	@DatabaseField
	private int languageId;

	@DatabaseField
	private int categoryId;

	@DatabaseField
	private int cityId;

	@DatabaseField
	private int countryId;

	@DatabaseField
	private int typeId;

	/**
	 * Not taken from Route, so it is 0 after the copy constructor until set.
	 */
	@DatabaseField
	private double distance;

	@DatabaseField
	private double priceToBuy;

	@DatabaseField
	private double duration;

	@DatabaseField
	private double rating;

	@DatabaseField
	private double size;

	@DatabaseField
	private String description;

	@DatabaseField
	private String created;

	@DatabaseField
	private String author;

	/**
	 * Not copied from Route, which carries only a user name; author receives that name instead.
	 */
	@DatabaseField
	private int userId;

	/**
	 * Required by ORMLite to build objects when reading; fields keep their defaults, with type and
	 * from set to "".
	 */
	public MobileRoute() {
	}

	/**
	 * Copies a server route; its id becomes serverRouteId, by which a later download of the same
	 * route finds this row. Null texts are stored as "", so the route is listed and compared safely.
	 */
	public MobileRoute(Route route) {
		this.serverRouteId = route.getRouteId();
		// Example: a route with name null and description "Old town" stores routeName "" and
		// description "Old town".
		this.routeName = route.getName() != null ? route.getName() : "";
		this.description = route.getDescription() != null ? route.getDescription() : "";
		this.imageUrl = route.getImageUrl() != null ? route.getImageUrl() : "";
		this.author = route.getUserName() != null ? route.getUserName() : "";
		// Ids and figures are copied as is; Route's country, city, category, type and language
		// name strings are not stored, only their ids.
		this.countryId = route.getCountryId();
		this.cityId = route.getCityId();
		this.categoryId = route.getCategoryId();
		this.typeId = route.getTypeId();
		this.languageId = route.getLanguageId();
		this.duration = route.getDuration();
		this.rating = route.getRating();
		this.priceToBuy = route.getPriceToBuy();
		this.isPublished = route.getIsPublished();
		// The Double is unboxed only when present, so a null size leaves 0 instead of throwing a
		// NullPointerException on unboxing.
		if (route.getSize() != null)
			this.size = route.getSize();
	}

	public int getRouteId() {
		return routeId;
	}

	public void setRouteId(int routeId) {
		this.routeId = routeId;
	}

	public int getServerRouteId() {
		return serverRouteId;
	}

	public void setServerRouteId(int serverRouteId) {
		this.serverRouteId = serverRouteId;
	}

	public String getRouteName() {
		return routeName;
	}

	public void setRouteName(String routeName) {
		this.routeName = routeName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public int getIsUploaded() {
		return isUploaded;
	}

	public void setIsUploaded(int isUploaded) {
		this.isUploaded = isUploaded;
	}

	public int getIsPublished() {
		return isPublished;
	}

	public void setIsPublished(int isPublished) {
		this.isPublished = isPublished;
	}

	public int getIsApproved() {
		return isApproved;
	}

	public void setIsApproved(int isApproved) {
		this.isApproved = isApproved;
	}

	public int getIsWebCreated() {
		return isWebCreated;
	}

	public void setIsWebCreated(int isWebCreated) {
		this.isWebCreated = isWebCreated;
	}

	public int getDescriptionDownloaded() {
		return descriptionDownloaded;
	}

	public void setDescriptionDownloaded(int descriptionDownloaded) {
		this.descriptionDownloaded = descriptionDownloaded;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getDownloaded() {
		return downloaded;
	}

	public void setDownloaded(String downloaded) {
		this.downloaded = downloaded;
	}

	public int getMapId() {
		return mapId;
	}

	public void setMapId(int mapId) {
		this.mapId = mapId;
	}

	public int getLanguageId() {
		return languageId;
	}

	public void setLanguageId(int languageId) {
		this.languageId = languageId;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public int getCountryId() {
		return countryId;
	}

	public void setCountryId(int countryId) {
		this.countryId = countryId;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public double getPriceToBuy() {
		return priceToBuy;
	}

	public void setPriceToBuy(double priceToBuy) {
		this.priceToBuy = priceToBuy;
	}

	public double getDuration() {
		return duration;
	}

	public void setDuration(double duration) {
		this.duration = duration;
	}

	public double getRating() {
		return rating;
	}

	public void setRating(double rating) {
		this.rating = rating;
	}

	public double getSize() {
		return size;
	}

	public void setSize(double size) {
		this.size = size;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
}
