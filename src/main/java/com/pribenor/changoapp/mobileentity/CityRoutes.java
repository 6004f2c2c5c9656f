/*
 * Holds arrays of cities, categories, languages and types, plus price and duration bounds, with
 * getters only and no database mapping.
 */
package com.pribenor.changoapp.mobileentity;

/**
 * The search choices that the server offers for a country or a city, with the ranges of price and duration.
 */
public class CityRoutes {

	private Cities[] cities;

	private Categories[] category;

	private Language[] language;

	private Type[] type;

	/**
	 * The bounds are strings, so a caller parses them before using them as numbers and must handle
	 * null or non-numeric text.
	 */
	private String minPrice;

	private String maxPrice;

	private String minDuration;

	private String maxDuration;

	public Cities[] getCities() {
		return cities;
	}

	public Categories[] getCategory() {
		return category;
	}

	public Language[] getLanguage() {
		return language;
	}

	public Type[] getType() {
		return type;
	}

	public String getMinPrice() {
		return minPrice;
	}

	public String getMaxPrice() {
		return maxPrice;
	}

	public String getMinDuration() {
		return minDuration;
	}

	public String getMaxDuration() {
		return maxDuration;
	}
}
