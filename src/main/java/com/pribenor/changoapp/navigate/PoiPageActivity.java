package com.pribenor.changoapp.navigate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribenor.changoapp.R;
import com.pribenor.changoapp.activity.CommonBaseActivity;
import com.pribenor.changoapp.data.DataAccessLayer;
import com.pribenor.changoapp.mobileentity.MobilePoi;
import com.pribenor.changoapp.mobileentity.MobilePoiDescription;
import com.pribenor.changoapp.ui.UtilForGradientBackground;
import com.pribenor.changoapp.util.Utils;

import java.util.List;

/**
 * This class is used to open a page to discuss about the poi, for it's name,
 * description, image, attachments etc
 * 
 * 
 */
public class PoiPageActivity extends CommonBaseActivity {

	/**
	 * Keys for the extras passed to DescriptionPageActivity. The values must match the keys read
	 * there.
	 */
	protected static final String position = "position";
	// to move from one activity to another
	protected static final String mobilePoiId = "mobilePoiId";
	protected static final String mobilePoiDescriptionId = "mobilePoiDescriptionId";
	// list of poi descriptions
	private List<MobilePoiDescription> poiListFromDataBase;
	private PoiListAdapter objAdapter;
	// to create list of poi descriptions
	private ListView poidescriptionListview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		init(R.layout.poi_page, savedInstanceState, R.id.poiPageContainer,
				true);
		// set gradient color, called method from another class
		UtilForGradientBackground.gradientBgCreatorFromHex(
				findViewById(R.id.poiNameContainer), "2E64FE", "819FF7");
		// check for the parameters from selected poi
		if (getIntent() != null) {
			// get poiid
			int poiId = getIntent().getIntExtra("mobilePoi", 0);
			// get list of all poi description
			poiListFromDataBase = DataAccessLayer.getInstance()
					.getAllPoiDescription(poiId);
			poidescriptionListview = (ListView) findViewById(R.id.poidescriptionListview);
			// A cache color hint of 0 is transparent. This keeps the gradient background from
			// being covered by a solid colour while scrolling.
			poidescriptionListview.setCacheColorHint(0);
			poidescriptionListview.setOnItemClickListener(onItemClickListener);
			// internal method to handle the event if user clicks on list item

			if (poiListFromDataBase != null) {
				// The adapter and the click listener share this same list. A clicked row position
				// therefore indexes the same description in both.
				objAdapter = new PoiListAdapter(this,
						R.layout.poi_desrciption_list_item, poiListFromDataBase);
				objAdapter.notifyDataSetChanged();
				poidescriptionListview.setAdapter(objAdapter);
			}
		}
		TextView poi_name = (TextView) findViewById(R.id.poi_name);
		// get name of the poi
		MobilePoi poiObject = DataAccessLayer.getInstance().getPoi(
				getIntent().getIntExtra("mobilePoi", 0));
		// The poi id from the intent, defaulting to 0, must resolve to a stored poi. The result is
		// used without a null check.
		poi_name.setText(poiObject.getPoiName());
		backBtnClick();

	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		// to handle event of clicking
		@Override
		public void onItemClick(AdapterView<?> adapter, View selectedView,
				int descriptionPos, long arg3) {
			// The emptiness test calls length() on all four fields, so none of them may be null.
			MobilePoiDescription mobilePoiDescription = poiListFromDataBase
					.get(descriptionPos);
			// get each description of the poi
			String imageUrl = mobilePoiDescription.getImageUrl();
			// get the url of the images associated with the poi
			String videoUrl = mobilePoiDescription.getVideoUrl();
			// get the url of the videos associated with the poi
			String poiText = mobilePoiDescription.getText();
			// get text description of the poi
			String poiAudioUrl = mobilePoiDescription.getAudioUrl();
			// get the audio file url of the poi
			if ((imageUrl.length() == 0) && (videoUrl.length() == 0)
					&& poiText.length() == 0 && poiAudioUrl.length() == 0) {
				// if none of the values are available of imageurl, videourl,
				// text or audio

				Utils.showAlertDialog(PoiPageActivity.this,
						getResources().getString(R.string.no_media_in_description));
			} else {
				Intent descriptionPage = new Intent(PoiPageActivity.this,
						DescriptionPageActivity.class);
				descriptionPage.putExtra(mobilePoiDescriptionId, mobilePoiDescription
						.getPoiDetailsId());
				descriptionPage.putExtra(mobilePoiId, mobilePoiDescription.getPoiId());
				// Passes the row index so the next screen knows where this description sits in the
				// list.
				descriptionPage.putExtra(position, descriptionPos);
				startActivity(descriptionPage);
				// Must come right after startActivity to replace the default transition.
				overridePendingTransition(R.anim.left_to_right,
						R.anim.right_to_left);
			}
		}
	};
}
