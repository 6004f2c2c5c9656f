/*
 * Only reflective reading such as Gson's fills these fields; success stays false and entities null
 * when a key is absent.
 */
package com.pribenor.changoapp.web;

import com.pribenor.changoapp.mobileentity.Countries;

/**
 * Server reply listing Countries rows.
 */
public class CountryMobileResponse {

	private boolean success;

	private Countries[] entities;

	public boolean isSuccess() {
		return success;
	}

	public Countries[] getEntities() {
		return entities;
	}
}
