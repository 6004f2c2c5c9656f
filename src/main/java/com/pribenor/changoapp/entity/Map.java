/*
 * A serializable holder for one map: its id, name, image and file URLs, its City, and its list of
 * Routes. Each setter stores the reference it is given without copying it.
 */
package com.pribenor.changoapp.entity;

import java.io.Serializable;
import java.util.List;

public class Map extends BaseEntity implements Serializable {
	
	/**
	 * Fixed at 1 so that serialized copies stay readable after compatible changes to the class.
	 */
	private static final long serialVersionUID = 1L;

	private int mapId;
	private String imageUrl;
	private String mapName;
	private City city;
	/**
	 * This is the caller's own list, so changes made through either reference are seen by both.
	 */
	private List<Route> routes;
	private String fileUrl;

	public int getMapId() {
		return mapId;
	}

	public void setMapId(int mapId) {
		this.mapId = mapId;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getMapName() {
		return mapName;
	}

	public void setMapName(String mapName) {
		this.mapName = mapName;
	}

	public City getCity() {
		return city;
	}

	public void setCity(City city) {
		this.city = city;
	}

	public List<Route> getRoutes() {
		return routes;
	}

	public void setRoutes(List<Route> routes) {
		this.routes = routes;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

}
