/*
 * Stores the media and text of a point of interest as a row of the ORMLite table "poiDetails",
 * filled either from the shared PoiDetail entity or field by field through setters. The setters
 * for the three media URLs do more than assign. An empty or null URL clears the URL and zeroes its
 * size, while any other URL is resolved under Utils.getAppRootFolder() and the local file's length
 * sets the matching size. The constructor instead copies sizes straight from the source and does
 * no file access.
 */
package com.pribenor.changoapp.mobileentity;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pribenor.changoapp.entity.PoiDetail;
import com.pribenor.changoapp.util.Utils;

import java.io.File;

@DatabaseTable(tableName = "poiDetails")
public class MobilePoiDescription implements Parcelable {

	/**
	 * Plain int column linking to the point of interest. It stays 0 when the source detail has no
	 * poi.
	 */
	@DatabaseField
	private int poiId;

	/**
	 * Marked as generated, so ORMLite assigns it when the row is created.
	 */
	@DatabaseField(generatedId = true)
	private int poiDetailsId;

	@DatabaseField
	private String text;

	@DatabaseField
	private String description;

	@DatabaseField
	private String imageUrl;

	@DatabaseField
	private String audioUrl;

	@DatabaseField
	private String videoUrl;

	@DatabaseField
	private int localIndex;

	@DatabaseField
	private double videoSize;

	@DatabaseField
	private double imageSize;

	@DatabaseField
	private double audioSize;
	
	/**
	 * Not a database field, so it lives only in memory and is false on every object read back from
	 * the table.
	 */
	private boolean changeInDescription;

	public MobilePoiDescription() {}

	public MobilePoiDescription(PoiDetail pDetail) {
		this.audioUrl = pDetail.getAudioUrl();
		this.description = pDetail.getDescription();
		this.imageUrl = pDetail.getImageUrl();
		this.poiDetailsId = pDetail.getPoiDetailsId();
		if (pDetail.getPoi() != null)
			this.poiId = pDetail.getPoi().getPoiId();
		// A null source text leaves this field null, whereas setText would store "" instead.
		if (pDetail.getText() != null)
			this.text = pDetail.getText();
		this.videoUrl = pDetail.getVideoUrl();
		this.audioSize = pDetail.getAudioSize();
		this.videoSize = pDetail.getVideoSize();
		this.imageSize = pDetail.getImageSize();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

	/**
	 * @return the poiId
	 */
	public int getPoiId() {
		return poiId;
	}

	/**
	 * @param poiId the poiId to set
	 */
	public void setPoiId(int poiId) {
		this.poiId = poiId;
	}

	/**
	 * @return the poiDetailsId
	 */
	public int getPoiDetailsId() {
		return poiDetailsId;
	}

	/**
	 * @param poiDetailsId the poiDetailsId to set
	 */
	public void setPoiDetailsId(int poiDetailsId) {
		this.poiDetailsId = poiDetailsId;
	}

	/**
	 * @return the text
	 */
	public String getText() {
		return text;
	}

	/**
	 * @param text
	 *            the text to set
	 */
	public void setText(String text) {
		if (text == null)
			this.text = "";
		else
			this.text = text;
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description
	 *            the description to set
	 */
	public void setDescription(String description) {
		if (description == null)
			this.description = "";
		else
			this.description = description;
	}

	/**
	 * @return the imageUrl
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * @param imageUrl
	 *            the imageUrl to set
	 */
	public void setImageUrl(String imageUrl) {
		if (imageUrl == null || imageUrl.length() == 0) {
			this.imageUrl = "";
			imageSize = 0;
		} else {
			this.imageUrl = imageUrl;
			// The URL is taken as a path relative to the app root folder.
			String path = Utils.getAppRootFolder() + File.separator + imageUrl;
			if (path != null) {
				File file = new File(path);
				// The byte count is divided as a long before it becomes a double, so sizes are
				// whole kilobytes rounded down. For example, 1536 bytes give 1.0, and a file that
				// does not exist has length 0 and gives 0.0.
				double fileSize = file.length() / 1024;
				setImageSize(fileSize);
			}

		}

	}

	/**
	 * @return the audioUrl
	 */
	public String getAudioUrl() {
		return audioUrl;
	}

	/**
	 * @param audioUrl
	 *            the audioUrl to set
	 */
	public void setAudioUrl(String audioUrl) {
		// Same rule as setImageUrl: no URL means no size, and anything else is measured from disk.
		if (audioUrl == null || audioUrl.length() == 0) {
			this.audioUrl = "";
			audioSize = 0;
		} else {
			this.audioUrl = audioUrl;
			String path = Utils.getAppRootFolder() + File.separator + audioUrl;
			File file = new File(path);
			double fileSize = file.length() / 1024;
			setAudioSize(fileSize);
		}
	}

	/**
	 * @return the videoUrl
	 */
	public String getVideoUrl() {
		return videoUrl;
	}

	/**
	 * @param videoUrl
	 *            the videoUrl to set
	 */
	public void setVideoUrl(String videoUrl) {
		if (videoUrl == null || videoUrl.length() == 0) {
			this.videoUrl = "";
			videoSize = 0;
		} else {
			this.videoUrl = videoUrl;

			// Reads the file length on the calling thread, like the image and audio setters.
			String path = Utils.getAppRootFolder() + File.separator + videoUrl;
			File file = new File(path);
			double fileSize = file.length() / 1024;
			setVideoSize(fileSize);
		}
	}

	public int getLocalIndex() {
		return localIndex;
	}

	public void setLocalIndex(int localIndex) {
		this.localIndex = localIndex;
	}

	public boolean isChangeInDescription() {
		return changeInDescription;
	}

	public void setChangeInDescription(boolean changeInDescription) {
		this.changeInDescription = changeInDescription;
	}

	public double getVideoSize() {
		return videoSize;
	}

	public void setVideoSize(double videoSize) {
		this.videoSize = videoSize;
	}

	public double getImageSize() {
		return imageSize;
	}

	public void setImageSize(double imageSize) {
		this.imageSize = imageSize;
	}

	public double getAudioSize() {
		return audioSize;
	}

	public void setAudioSize(double audioSize) {
		this.audioSize = audioSize;
	}


}
