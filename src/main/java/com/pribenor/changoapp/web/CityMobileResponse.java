/*
 * Filled by field name through reflection; entities stays null when the reply leaves it out.
 */
package com.pribenor.changoapp.web;

import com.pribenor.changoapp.entity.City;

/**
 * Server reply listing City rows.
 */
public class CityMobileResponse {

	private boolean success;

	private City[] entities;

	public boolean isSuccess() {
		return success;
	}

	public City[] getEntities() {
		return entities;
	}
}
