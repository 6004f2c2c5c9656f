/*
 * Holds all the lookup tables in one reply, each array read from the JSON key of the same name.
 * There is no success flag, so a table the reply leaves out is simply null. Keys are matched to
 * the field names as written, so city, category, type and memory are singular here even though
 * they hold arrays.
 */
package com.pribenor.changoapp.web;

import com.pribenor.changoapp.entity.City;
import com.pribenor.changoapp.entity.UserRouteDescriptionLimits;
import com.pribenor.changoapp.mobileentity.Categories;
import com.pribenor.changoapp.mobileentity.Countries;
import com.pribenor.changoapp.mobileentity.Language;
import com.pribenor.changoapp.mobileentity.SupportLanguage;
import com.pribenor.changoapp.mobileentity.Type;

/**
 * Server reply to getSearchCriteria: every lookup table at once.
 */
public class SearchCriteriaResponse {

	private SupportLanguage[] supportLanguage;

	private Countries[] countries;

	private City[] city;

	private Categories[] category;

	private Type[] type;

	private Language[] language;

	private UserRouteDescriptionLimits[] memory;

	public SupportLanguage[] getSupportLanguage() {
		return supportLanguage;
	}

	public Countries[] getCountries() {
		return countries;
	}

	public City[] getCity() {
		return city;
	}

	public Categories[] getCategory() {
		return category;
	}

	public Type[] getType() {
		return type;
	}

	public Language[] getLanguage() {
		return language;
	}

	public UserRouteDescriptionLimits[] getMemory() {
		return memory;
	}
}
