/*
 * Holds one description of a POI: a text, a longer description, and a URL with a size for an
 * image, an audio file and a video, all read through getters only.
 */
package com.pribenor.changoapp.entity;

import java.io.Serializable;

/**
 * One description of a POI as the server sends it; MobilePoiDescription is its stored copy.
 */
public class PoiDetail extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	private int poiDetailsId;
	/**
	 * Back reference to a Poi; Java serialization follows it and handles the Poi-to-details-to-Poi
	 * cycle without looping.
	 */
	private Poi poi;
	private String text;
	private String description;
	private String imageUrl;
	private String audioUrl;
	private String videoUrl;
	/**
	 * Each size is a double next to its URL and reads 0 when nothing has set it.
	 */
	private double imageSize;
	private double audioSize;
	private double videoSize;

	public int getPoiDetailsId() {
		return poiDetailsId;
	}

	public Poi getPoi() {
		return poi;
	}

	public String getText() {
		return text;
	}

	public String getDescription() {
		return description;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public double getImageSize() {
		return imageSize;
	}

	public double getAudioSize() {
		return audioSize;
	}

	public double getVideoSize() {
		return videoSize;
	}
}
