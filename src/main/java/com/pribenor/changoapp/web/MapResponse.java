/*
 * Filled by field name through reflection; message carries the server's text, and entities is null
 * when the reply has none.
 */
package com.pribenor.changoapp.web;

import com.pribenor.changoapp.entity.Map;

/**
 * Server reply to getMap: a page of online maps.
 */
public class MapResponse {

	private boolean success;

	private String message;

	private Map[] entities;

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public Map[] getEntities() {
		return entities;
	}
}
