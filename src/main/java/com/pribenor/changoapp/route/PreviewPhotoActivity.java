/*
 * Shows the photo of one POI description. The description id comes from the intent, preferring
 * "poiDescriptionId" and falling back to "existingPoiDescriptionId" when that is 0. The stored
 * image name is resolved under the app root folder and displayed through the Universal Image
 * Loader. getRealPathFromURI turns a content URI into a media file path.
 */
package com.pribenor.changoapp.route;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pribenor.changoapp.R;
import com.pribenor.changoapp.activity.CommonBaseActivity;
import com.pribenor.changoapp.data.DataAccessLayer;
import com.pribenor.changoapp.mobileentity.MobilePoiDescription;
import com.pribenor.changoapp.util.Utils;

import java.io.File;

public class PreviewPhotoActivity  extends CommonBaseActivity
{
	private  ImageLoader	imageLoader;
	private DisplayImageOptions	options;
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		init( R.layout.preview_photo, savedInstanceState, R.id.previewPhotoLayout , true);
		
		int  poiDescriptionId;
		if ( getIntent().getExtras().getInt( "poiDescriptionId" ) == 0 )
		{
			poiDescriptionId = getIntent().getExtras().getInt( "existingPoiDescriptionId" );
		}
		else
		{
			poiDescriptionId = getIntent().getExtras().getInt( "poiDescriptionId" );
		}
		imageLoader = ImageLoader.getInstance();
		// The penguin drawable stands in while loading, for an empty URI and on failure. With
		// memory and disk caching off, each display reads the file again, so a photo replaced at
		// the same path shows as it is now.
		options  = new DisplayImageOptions.Builder().showStubImage( R.drawable.penguin ).showImageForEmptyUri( R.drawable.penguin ).showImageOnFail( R.drawable.penguin ).cacheInMemory( false ).cacheOnDisc( false ).build();
		
		MobilePoiDescription poiDescription = DataAccessLayer.getInstance().getPoiDescriptionById( poiDescriptionId );		
		String imageUrl =poiDescription.getImageUrl();
		
		ImageView photo= ((ImageView)findViewById(R.id.previewPhoto));
		// Clears the layout background so that only the loaded image or the penguin placeholder
		// shows.
		photo.setBackgroundResource( 0 );
		try
		{
			imageLoader.displayImage( "file://"+Utils.getAppRootFolder() + File.separator + imageUrl, photo, options, getAnimateFirstListener() );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		backBtnClick();
		
	}
	
	public String getRealPathFromURI( Uri contentUri )
	{
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query( contentUri, proj, null, null, null );
		
		String path=null;
		// With no matching row, the path stays null.
		if ( cursor.moveToFirst() )
		{
			int column_index = cursor.getColumnIndexOrThrow( MediaStore.Images.Media.DATA );
			path=cursor.getString( column_index );
		}
		cursor.close();	
		return path;
	}
}
