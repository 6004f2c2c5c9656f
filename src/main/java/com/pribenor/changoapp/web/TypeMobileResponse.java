/*
 * Filled by field name through reflection; success stays false and entities null when a key is
 * absent.
 */
package com.pribenor.changoapp.web;

import com.pribenor.changoapp.mobileentity.Type;

/**
 * Server reply listing Type rows.
 */
public class TypeMobileResponse {

	private boolean success;

	private Type[] entities;

	public boolean isSuccess() {
		return success;
	}

	public Type[] getEntities() {
		return entities;
	}
}
