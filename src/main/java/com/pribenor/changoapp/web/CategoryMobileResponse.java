/*
 * The fields have no setters, so only reflective reading such as GsonRequest's fills them; an
 * absent key leaves false or null.
 */
package com.pribenor.changoapp.web;

import com.pribenor.changoapp.mobileentity.Categories;

/**
 * Server reply listing Categories rows.
 */
public class CategoryMobileResponse {

	private boolean success;

	private Categories[] entities;

	public boolean isSuccess() {
		return success;
	}

	public Categories[] getEntities() {
		return entities;
	}
}
