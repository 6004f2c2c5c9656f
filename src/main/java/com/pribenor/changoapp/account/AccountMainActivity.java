/*
 * Shows a grid of account sections and opens the matching screen when a tile is tapped. ICONS is
 * the one table both halves read: ImageAdapter draws one tile per entry, using the icon and label
 * at the grid position. onItemClick looks up that same position and picks the target activity from
 * the entry's map key. The order of ICONS therefore fixes both where each tile sits and what it
 * opens.
 */
package com.pribenor.changoapp.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribenor.changoapp.R;
import com.pribenor.changoapp.activity.CommonBaseActivity;

public class AccountMainActivity extends CommonBaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * One grid tile: the drawable and string resource ids for its image and label, plus the map
	 * key that onItemClick matches to choose a screen.
	 */
	static class LauncherIcon {
		final int imgId;
		final int textId;
		final String map;

		public LauncherIcon(int imgId, int textId, String map) {
			this.imgId = imgId;
			this.textId = textId;
			this.map = map;
		}
	}

	/**
	 * Array order is grid order: position 0 is the info tile and position 8 the unpublished one. A
	 * new entry adds a tile, but tapping it opens nothing until onItemClick gets a branch for its
	 * map key.
	 */
	final static LauncherIcon[] ICONS = { new LauncherIcon(R.drawable.info, R.string.my_info_label, "info"),
			new LauncherIcon(R.drawable.balance, R.string.my_balance_label, "balance"),
			new LauncherIcon(R.drawable.uploaded_routes, R.string.uploaded_routes_strings, "uploaded"),
			new LauncherIcon(R.drawable.web_created_routes, R.string.webcreated_routes_string, "webcreated"),
			new LauncherIcon(R.drawable.downloaded_routes, R.string.purchases_routes_string, "purchased"),
			new LauncherIcon(R.drawable.navigation_routes, R.string.navigation_routes_string, "navigation"),

			new LauncherIcon(R.drawable.published_routes, R.string.published_routes_string, "published"),
			new LauncherIcon(R.drawable.pending_routes, R.string.pending_routes_string, "pending"),
			new LauncherIcon(R.drawable.unpublished_routes, R.string.unpublished_routes_string, "unpublished") };

	// The key to the EXTRA field.
	final static String EXTRA_MAP = "map";
	public static int MYINFOACTIVITY = 101;
	
	public static int UPDATE_USER_RESPONSE = 103;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		init(R.layout.account_layout, savedInstanceState, R.id.rootContainer, true);

		GridView gridview = (GridView) findViewById(R.id.dashboard_grid);
		gridview.setAdapter(new ImageAdapter(this));
		gridview.setOnItemClickListener(this);
		backBtnClick();
	}

	

	@Override
	protected void onResume() {
		super.onResume();
// Runs on every return to this screen, so the header back button is hidden again even if it was
// shown while the user was away.
getAppHeaderBackButton().setVisibility(View.GONE);
	}



	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The grid has exactly ICONS.length items, so position is always a valid index; tapping
		// the third tile, for example, gives position 2 and the uploaded key.
		LauncherIcon launcherIcon = ICONS[position];
		if (launcherIcon.map.equals("info")) {
			Intent intent = new Intent(this, MyInfoActivity.class);
			startActivity(intent);
			
		}else if (launcherIcon.map.equals("balance")) {
			Intent intent = new Intent(this, MyBalanceActivity.class);
			startActivity(intent);
		}  else if (launcherIcon.map.equals("purchased")) {
			Intent intent = new Intent(this, PurchasedRoutesActivity.class);
			startActivity(intent);
		}  else if (launcherIcon.map.equals("uploaded")) {
			Intent intent = new Intent(this, UploadedRoutesActivity.class);
			startActivity(intent);
		} else if (launcherIcon.map.equals("webcreated")) {
			Intent intent = new Intent(this, WebcreatedRoutesActivity.class);
			startActivity(intent);
		} else if (launcherIcon.map.equals("navigation")) {
			Intent intent = new Intent(this, NavigationRoutesActivity.class);
			startActivity(intent);
		} else if (launcherIcon.map.equals("published")) {
			Intent intent = new Intent(this, PublishedRoutesActivity.class);
			startActivity(intent);
		} else if (launcherIcon.map.equals("pending")) {
			Intent intent = new Intent(this, PendingRoutesActivity.class);
			startActivity(intent);
		} else if (launcherIcon.map.equals("unpublished")) {
			Intent intent = new Intent(this, UnpublishedRoutesActivity.class);
			startActivity(intent);
		}

	}

	static class ImageAdapter extends BaseAdapter {

		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		@Override
		public int getCount() {
			return ICONS.length;
		}

		@Override
		public LauncherIcon getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;
			// A null convertView means there is no recycled tile, so the layout is inflated and
			// its two child views are cached in a ViewHolder on the tag. A recycled tile reuses
			// the cached views, and only its image and text are replaced below.
			if (v == null) {
				LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = li.inflate(R.layout.dashboard, null);
				holder = new ViewHolder();
				holder.text = (TextView) v.findViewById(R.id.dashboard_icon_text);
				holder.icon = (ImageView) v.findViewById(R.id.dashboard_icon_img);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			
			holder.icon.setImageResource(ICONS[position].imgId);
			holder.text.setText(ICONS[position].textId);
			return v;
		}

		static class ViewHolder {
			TextView text;
			ImageView icon;
		}
	}


}
