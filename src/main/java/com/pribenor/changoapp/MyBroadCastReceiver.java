/*
 * Reacts to each location broadcast by looking up the nearest POI in DataAccessLayer. It opens
 * DescriptionPageActivity for that POI only when the POI differs from the last one recorded in
 * SessionManager and has at least one description. It then records the POI so that repeat fixes
 * near the same place do not reopen the page.
 */
package com.pribenor.changoapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.pribenor.changoapp.data.DataAccessLayer;
import com.pribenor.changoapp.mobileentity.MobilePoi;
import com.pribenor.changoapp.mobileentity.MobilePoiDescription;
import com.pribenor.changoapp.navigate.DescriptionPageActivity;

import java.util.List;

public class MyBroadCastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent receivedIntent) {
		Bundle bundle = receivedIntent.getExtras();
		// The "Location" key matches LocationHelper.LOCATION_OBJECT, under which LocationService
		// puts each fix.
		Location location = bundle.getParcelable("Location");
		if (location != null) {
			// check for nearer poi location
			List<MobilePoi> listMobilePois = DataAccessLayer.getInstance()
					.checkForNearestPoi(location);
			if (listMobilePois != null && listMobilePois.size() > 0) {
				boolean isNewPoi = true;
				Intent intent = new Intent(context,
						DescriptionPageActivity.class);
				intent.putExtra("mobilePoiId", listMobilePois.get(0).getPoiId());
				intent.putExtra(
						"fromReceiver",
						(new SessionManager(context))
								.getContPlayDesc());

				// NEW_TASK is needed because the activity is started from a receiver context
				// rather than an activity; SINGLE_TOP reuses an instance already on top.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				SessionManager session = new SessionManager(context);
				// A stored id of 0 means nothing has been visited yet, so any POI counts as new.
				if (session.getLAST_VISITED_POI_ID() != 0
						&& session.getLAST_VISITED_POI_ID() == listMobilePois
								.get(0).getPoiId()) {
					isNewPoi = false;
				}
				List<MobilePoiDescription> listPoiDescs = DataAccessLayer
						.getInstance().getAllPoiDescription(
								listMobilePois.get(0).getPoiId());
				// Closed after the last query and before the activity starts.
				DataAccessLayer.closeDbConnection();
				if (listPoiDescs != null && listPoiDescs.size() > 0 && isNewPoi) {
					session.setLAST_VISITED_POI_ID(listMobilePois.get(0)
							.getPoiId());
					context.startActivity(intent);
				}

			}

		}
	}

}
