/*
 * Plays a POI description's video with media controls. onCreate reads the description id from the
 * intent extras, loads the description through DataAccessLayer and streams its video URL in a
 * VideoView. The playback position survives recreation through the saved-state bundle:
 * onSaveInstanceState stores it under "pos", and onCreate seeks to it after playback starts.
 */
package com.pribenor.changoapp.route;

import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.pribenor.changoapp.R;
import com.pribenor.changoapp.activity.CommonBaseActivity;
import com.pribenor.changoapp.data.DataAccessLayer;
import com.pribenor.changoapp.mobileentity.MobilePoiDescription;

public class PreviewVideoActivity extends CommonBaseActivity
	{

	private VideoView videoHolder;

	@Override
	protected void onCreate(Bundle savedInstanceState)
		{
		init (R.layout.preview_video, savedInstanceState, R.id.previewVideoLayout, true);

		int poiDescriptionId;
		// getInt returns 0 when the key is absent, so a missing or zero poiDescriptionId falls
		// back to existingPoiDescriptionId.
		if (getIntent().getExtras().getInt("poiDescriptionId") == 0)
			{
			poiDescriptionId = getIntent().getExtras().getInt("existingPoiDescriptionId");
			}
		else
			{
			poiDescriptionId = getIntent().getExtras().getInt("poiDescriptionId");
			}
		MobilePoiDescription poiDescription = DataAccessLayer.getInstance ().getPoiDescriptionById (
				poiDescriptionId);
		String videoUrl = poiDescription.getVideoUrl ();
		Uri videoUri = Uri.parse (videoUrl);

		getWindow ().setFormat (PixelFormat.TRANSLUCENT);

		videoHolder = (VideoView) findViewById (R.id.previewVideo);

		MediaController mediaController = new MediaController (this);
		videoHolder.setMediaController (mediaController);
		videoHolder.setVideoURI (videoUri);
		videoHolder.requestFocus ();
		videoHolder.start ();

		int pos = 0;
		// A fresh start has no saved state, so playback begins at position 0.
		if (savedInstanceState != null)
			{
			pos = savedInstanceState.getInt ("pos");
			}

		videoHolder.seekTo (pos);
		backBtnClick ();
		}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
		{
		super.onRestoreInstanceState (savedInstanceState);

		}

	@Override
	protected void onSaveInstanceState(Bundle outState)
		{
		super.onSaveInstanceState (outState);

		// The position is written only while playing, so a paused video starts again at 0 after
		// recreation.
		if (videoHolder.isPlaying ())
			{
			outState.putInt ("pos", videoHolder.getCurrentPosition ());
			}

		outState.putInt ("orientation", getResources ().getConfiguration ().orientation);
		}
	}
