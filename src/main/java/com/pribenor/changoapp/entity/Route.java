/*
 * Holds a route from the server: ids and display names for country, city, category, type and
 * language, figures such as duration, rating, price and download count, its POIs, and its track
 * points. MobileRoute(Route) copies most of the scalar fields into a stored row; that constructor
 * does not copy the nested POIs and points.
 */
package com.pribenor.changoapp.entity;

import com.pribenor.changoapp.mobileentity.MobileRoutePoint;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A route as the server sends it, with its POIs and track points; MobileRoute is its stored copy.
 */
public class Route extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private int routeId;
	private String name;
	private String description;
	private String imageUrl;
	private String userName;
	private String typeName;
	private String countryName;
	private String cityName;
	private String languageName;
	private String categoryName;
	private int countryId;
	private int cityId;
	private int categoryId;
	private int typeId;
	private int languageId;
	private double duration;
	private double rating;
	/**
	 * Boxed so that a missing size can be told apart from zero; MobileRoute(Route) copies it only
	 * when it is non-null and otherwise leaves 0.
	 */
	private Double size;
	private int numberOfDownloads;
	private double priceToBuy;
	/**
	 * An int flag rather than a boolean, copied as is into MobileRoute.isPublished.
	 */
	private int isPublished;
	private ArrayList<Poi> poi;
	/**
	 * Reuses the stored point type, which must be Serializable for the route to serialize;
	 * MobileRoutePoint is.
	 */
	private List<MobileRoutePoint> routePoints;

	public int getRouteId() {
		return routeId;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getUserName() {
		return userName;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getCountryName() {
		return countryName;
	}

	public String getCityName() {
		return cityName;
	}

	public String getLanguageName() {
		return languageName;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public int getCountryId() {
		return countryId;
	}

	public int getCityId() {
		return cityId;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public int getTypeId() {
		return typeId;
	}

	public int getLanguageId() {
		return languageId;
	}

	public double getDuration() {
		return duration;
	}

	public double getRating() {
		return rating;
	}

	public Double getSize() {
		return size;
	}

	public int getNumberOfDownloads() {
		return numberOfDownloads;
	}

	public double getPriceToBuy() {
		return priceToBuy;
	}

	public int getIsPublished() {
		return isPublished;
	}

	public ArrayList<Poi> getPoi() {
		return poi;
	}

	public List<MobileRoutePoint> getRoutePoints() {
		return routePoints;
	}
}
