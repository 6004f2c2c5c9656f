/*
 * Holds a map record as a row of the ORMLite table "map", either converted from the shared Map
 * entity or copied from another MobileMap. Both constructors turn a null file URL, image URL or
 * name into an empty string, so rows written from them carry no null text in those columns.
 * Identity rests on mapId alone, because equals and toString read only that field.
 */
package com.pribenor.changoapp.mobileentity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pribenor.changoapp.entity.Map;

@DatabaseTable(tableName = "map")
public class MobileMap {
	/**
	 * Primary key given by the caller rather than generated, so it must be set before the row is
	 * stored. Both constructors take it from their source.
	 */
	@DatabaseField(id = true)
	private int mapId;

	@DatabaseField
	private int cityId;

	@DatabaseField
	private String mapName;

	@DatabaseField
	private String imageUrl;

	@DatabaseField
	private String fileUrl;

	/**
	 * Kept as an int column. The Map-based constructor starts it at 0.
	 */
	@DatabaseField
	private int downloaded;

	@DatabaseField
	private int size;

	public MobileMap() {}

	public MobileMap(Map mapDetail) {
		super();

		// Neither value is read from the source, so both start at 0 and are left for setCityId and
		// setDownloaded.
		this.cityId = 0;
		this.downloaded = 0;

		if (mapDetail.getFileUrl() != null)
			this.fileUrl = mapDetail.getFileUrl();
		else
			this.fileUrl = "";

		if (mapDetail.getImageUrl() != null)
			this.imageUrl = mapDetail.getImageUrl();
		else
			this.imageUrl = "";

		this.mapId = mapDetail.getMapId();

		if (mapDetail.getMapName() != null)
			this.mapName = mapDetail.getMapName();
		else
			this.mapName = "";

	}

	public MobileMap(MobileMap mapDetail) {
		super();

		// Unlike the Map-based constructor, this one carries city and download state over from the
		// source.
		this.cityId = mapDetail.getCityId();
		this.downloaded = mapDetail.getDownloaded();

		if (mapDetail.getFileUrl() != null)
			this.fileUrl = mapDetail.getFileUrl();
		else
			this.fileUrl = "";

		if (mapDetail.getImageUrl() != null)
			this.imageUrl = mapDetail.getImageUrl();
		else
			this.imageUrl = "";

		this.mapId = mapDetail.getMapId();

		if (mapDetail.getMapName() != null)
			this.mapName = mapDetail.getMapName();
		else
			this.mapName = "";

	}

	/**
	 * @return the cityId
	 */
	public int getCityId() {
		return cityId;
	}

	/**
	 * @param cityId the cityId to set
	 */
	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	/**
	 * @return the imageUrl
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * @param imageUrl the imageUrl to set
	 */
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * @return the fileUrl
	 */
	public String getFileUrl() {
		return fileUrl;
	}

	/**
	 * @param fileUrl the fileUrl to set
	 */
	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public int getDownloaded() {
		return downloaded;
	}

	public void setDownloaded(int downloaded) {
		this.downloaded = downloaded;
	}

	public int getMapId() {
		return mapId;
	}

	public void setMapId(int mapId) {
		this.mapId = mapId;
	}

	public String getMapName() {
		return mapName;
	}

	public void setMapName(String mapName) {
		this.mapName = mapName;
	}

	@Override
	public String toString() {
		// Renders only the id, so mapId 42 gives "42".
		return "" + mapId;
	}

	@Override
	public boolean equals(Object o) {
		// Two maps are equal when their ids match, whatever their names or URLs. A null or
		// non-MobileMap argument fails the instanceof test and gives false.
		return (o instanceof MobileMap && getMapId() == ((MobileMap) o).getMapId());
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

}
