/*
 * Only reflective reading such as Gson's fills these fields; success stays false and entities null
 * when a key is absent.
 */
package com.pribenor.changoapp.web;

import com.pribenor.changoapp.mobileentity.Language;

/**
 * Server reply listing Language rows.
 */
public class LanguageMobileResponse {

	private boolean success;

	private Language[] entities;

	public boolean isSuccess() {
		return success;
	}

	public Language[] getEntities() {
		return entities;
	}
}
