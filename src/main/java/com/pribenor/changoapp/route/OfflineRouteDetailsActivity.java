/*
 * Shows the details of one stored route whose id comes from the launching intent. onCreate sets up
 * the layout, the header gradient and the back button, then calls fillRouteDetails. That method
 * reads the route and its linked language, category, city, country and type from DataAccessLayer
 * and fills the text views. getRouteSize adds up the media sizes of every description of every
 * point of the route. loadImage hands either a remote address or a path under the app root folder
 * to the shared image loader.
 */
package com.pribenor.changoapp.route;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribenor.changoapp.R;
import com.pribenor.changoapp.SessionManager;
import com.pribenor.changoapp.activity.CommonBaseActivity;
import com.pribenor.changoapp.data.DataAccessLayer;
import com.pribenor.changoapp.mobileentity.Categories;
import com.pribenor.changoapp.mobileentity.Cities;
import com.pribenor.changoapp.mobileentity.Countries;
import com.pribenor.changoapp.mobileentity.Language;
import com.pribenor.changoapp.mobileentity.MobilePoi;
import com.pribenor.changoapp.mobileentity.MobilePoiDescription;
import com.pribenor.changoapp.mobileentity.MobileRoute;
import com.pribenor.changoapp.mobileentity.Type;
import com.pribenor.changoapp.ui.UtilForGradientBackground;
import com.pribenor.changoapp.util.Utils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

public class OfflineRouteDetailsActivity extends CommonBaseActivity
{
	private int routeId;

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		init( R.layout.route_details_withoutdownload, savedInstanceState, R.id.routeDetailsPageWithoutDownlaodContainer, true );

		// Bundle.getInt gives 0 when the key is absent, so the intent has to carry "routeId".
		routeId = getIntent().getExtras().getInt( "routeId" );
		UtilForGradientBackground.gradientBgCreatorFromHex( findViewById( R.id.routeNameImage ), "2E64FE", "819FF7" );
		backBtnClick();
		fillRouteDetails();
	}

	public void loadImage( String imagePath, ImageView routeImageView, boolean isUrl )
	{

		if ( isUrl )
		{
			getImageLoader().displayImage( imagePath, routeImageView, getOptions(), getAnimateFirstListener() );
		}
		else
		{

			getImageLoader().displayImage( "file://" + Utils.getAppRootFolder() + File.separator + imagePath, routeImageView, getOptions(),
			        getAnimateFirstListener() );
		}

	}

	public void fillRouteDetails()
	{
		MobileRoute mobileRoute = DataAccessLayer.getInstance().getRoute( routeId );
		ImageView routeImageView = ( ImageView ) findViewById( R.id.routeDetailImageView );
		// Clearing the background first means that when none of the image cases below loads
		// anything, the view shows empty instead of keeping the layout's own background.
		routeImageView.setBackgroundResource( 0 );
		// Any of these lookups may come back null; the checks below then leave that text view as
		// the layout set it.
		Language language = DataAccessLayer.getInstance().getLanguageById( mobileRoute.getLanguageId() );
		Categories category = DataAccessLayer.getInstance().getCategoryById( mobileRoute.getCategoryId() );
		Cities city = DataAccessLayer.getInstance().getCityById( mobileRoute.getCityId() );
		Countries country = DataAccessLayer.getInstance().getCountryById( mobileRoute.getCountryId() );
		Type type = DataAccessLayer.getInstance().getTypeById( mobileRoute.getTypeId() );

		if ( country != null )
		{
			( ( TextView ) findViewById( R.id.country_name_txtview ) ).setText( country.toString() );
		}

		if ( city != null )
		{
			( ( TextView ) findViewById( R.id.city_name_txtview ) ).setText( city.toString() );
		}

		if ( language != null )
		{
			( ( TextView ) findViewById( R.id.language_txtview ) ).setText( language.toString() );
		}

		if ( type != null )
		{
			( ( TextView ) findViewById( R.id.map_type ) ).setText( type.toString() );
		}

		// "#.00" always prints two decimals but no forced integer digit: 2.5 gives "2.50" and 0.5
		// gives ".50".
		DecimalFormat df = new DecimalFormat( "#.00" );
		String durationFormated = df.format( mobileRoute.getDuration() );
		( ( TextView ) findViewById( R.id.duration_txtview ) ).setText( durationFormated );

		( ( TextView ) findViewById( R.id.route_name ) ).setText( mobileRoute.getRouteName() );
		if ( category != null )
		{
			( ( TextView ) findViewById( R.id.category_txtview ) ).setText( category.toString() );
		}

		// The author name is filled in only while the session holds a user email.
		if ( new SessionManager( this ).getUserEmail() != null )
		{
			String author = mobileRoute.getAuthor();
			( ( TextView ) findViewById( R.id.author_name_txtview ) ).setText( author );
		}

		( ( TextView ) findViewById( R.id.route_description ) ).setText( mobileRoute.getDescription() );

		( ( TextView ) findViewById( R.id.map_size_txtview ) ).setText( Double.toString( getRouteSize( mobileRoute ) ) );
		( ( TextView ) findViewById( R.id.map_rank_txtview ) ).setText( Double.toString( mobileRoute.getRating() ) );

		// A missing image name, an empty one or "no_image.png" all fall back to the bundled
		// penguin drawable.
		if ( mobileRoute.getImageUrl() == null || mobileRoute.getImageUrl().length() == 0 || mobileRoute.getImageUrl().equals( "no_image.png" ) )
		{
			routeImageView.setBackgroundResource( R.drawable.penguin );
		}
		else if ( mobileRoute.getType().equalsIgnoreCase( "myRoute" ) )
		{

			// Routes of type "myRoute" load an image only once their description has been
			// downloaded; otherwise the view stays blank.
			if ( mobileRoute.getDescriptionDownloaded() == 1 )
			{
				// A local copy under the app root folder wins. Otherwise the name is fetched from
				// the remote route image folder, except for "routeno_image.png", which shows
				// nothing.
				if ( new File( Utils.getAppRootFolder() + File.separator + mobileRoute.getImageUrl() ).exists() )
				{
					loadImage( mobileRoute.getImageUrl(), routeImageView, false );
				}
				else
				{
					if ( !mobileRoute.getImageUrl().equals( "routeno_image.png" ) )
					{
						loadImage( "http://media.example/routeimages/" + mobileRoute.getImageUrl(), routeImageView, true );
					}
				}
			}

		}
		else
		{

			if ( mobileRoute.getImageUrl() == null || mobileRoute.getImageUrl().length() == 0 )
			{

			}
			else if ( !mobileRoute.getImageUrl().equalsIgnoreCase( "routeno_image.png" ) )
			{
				if ( new File( Utils.getAppRootFolder() + File.separator + mobileRoute.getImageUrl() ).exists() )
				{
					loadImage( mobileRoute.getImageUrl(), routeImageView, false );
				}
				else
				{
					loadImage( "http://media.example/routeimages/" + mobileRoute.getImageUrl(), routeImageView, true );
				}
			}
			else
			{
				// Only the exact name "routeno_image.png" shows nothing; any other casing of it is
				// fetched from the remote folder.
				if ( mobileRoute.getImageUrl().equals( "routeno_image.png" ) )
				{

				}
				else
				{
					loadImage( "http://media.example/routeimages/" + mobileRoute.getImageUrl(), routeImageView, true );
				}
			}

		}

	}

	public double getRouteSize( MobileRoute mobileRoute )
	{
		// Each POI of the route costs one more query for its descriptions, so the work grows with
		// POIs times descriptions.
		List<MobilePoi> pois = DataAccessLayer.getInstance().getPois( mobileRoute.getRouteId() );
		double routeSize = 0;

		for ( MobilePoi mobilePoi : pois )
		{
			List<MobilePoiDescription> allPoiDescription = DataAccessLayer.getInstance().getAllPoiDescription( mobilePoi.getPoiId() );

			for ( MobilePoiDescription mobilePoiDescription : allPoiDescription )
			{
				mobilePoiDescription.setImageUrl( mobilePoiDescription.getImageUrl() );
				mobilePoiDescription.setAudioUrl( mobilePoiDescription.getAudioUrl() );
				mobilePoiDescription.setVideoUrl( mobilePoiDescription.getVideoUrl() );

				// The image, video and audio sizes of each description are summed; a route with no
				// POIs gives 0.
				routeSize += mobilePoiDescription.getImageSize() + mobilePoiDescription.getVideoSize() + mobilePoiDescription.getAudioSize();
			}
		}
		// Sizes are stored in KB and shown in MB: 3000 gives about 2.93.
		return routeSize / 1024;

	}

	/**
	 * Returns the media path from the first row the resolver gives for the URI, or null when the
	 * cursor has no rows.
	 */
	public String getRealPathFromURI( Uri contentUri )
	{
		String[] proj = { MediaStore.Images.Media.DATA };

		Cursor cursor = getContentResolver().query( contentUri, proj, null, null, null );
		String path = null;
		if ( cursor.moveToFirst() )
		{
			int column_index = cursor.getColumnIndexOrThrow( MediaStore.Images.Media.DATA );
			path = cursor.getString( column_index );
		}
		cursor.close();
		return path;
	}
}
