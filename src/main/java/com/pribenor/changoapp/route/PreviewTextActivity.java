/*
 * Shows the text of one POI description. The description is chosen by "poiDescriptionId" or, when
 * that is 0 or absent, by "existingPoiDescriptionId", and its text is read from DataAccessLayer
 * into the preview view.
 */
package com.pribenor.changoapp.route;

import android.os.Bundle;
import android.widget.TextView;

import com.pribenor.changoapp.R;
import com.pribenor.changoapp.activity.CommonBaseActivity;
import com.pribenor.changoapp.data.DataAccessLayer;
import com.pribenor.changoapp.mobileentity.MobilePoiDescription;

public class PreviewTextActivity extends CommonBaseActivity
{

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		init( R.layout.preview_text, savedInstanceState, R.id.previewTextLayout , true);
		int  poiDescriptionId;
		// Bundle.getInt returns 0 for a missing key, so 0 here means the newer id was not given.
		if ( getIntent().getExtras().getInt( "poiDescriptionId" ) == 0 )
		{
			poiDescriptionId = getIntent().getExtras().getInt( "existingPoiDescriptionId" );
		}
		else
		{
			poiDescriptionId = getIntent().getExtras().getInt( "poiDescriptionId" );
		}
		
		MobilePoiDescription poiDescription = DataAccessLayer.getInstance().getPoiDescriptionById( poiDescriptionId );
		TextView textView = ((TextView) findViewById( R.id.previewText ));
		textView.setText( poiDescription.getText() );
		backBtnClick();
		
	}
}
