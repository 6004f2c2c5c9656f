/*
 * Adapter for the map list that can also filter it. maps holds the caller's full list and
 * shownMaps holds the rows on screen; getCount, getItem and getView read only shownMaps. Each
 * getFilter call builds a Filter. Its performFiltering scans maps off the UI thread, and its
 * publishResults swaps the result into shownMaps on the UI thread and then calls
 * notifyDataSetChanged.
 */
package com.pribenor.changoapp.route;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.pribenor.changoapp.R;
import com.pribenor.changoapp.mobileentity.MobileMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the map list, showing each map's name. The filter keeps the maps whose name contains
 * the typed text, ignoring case; the caller's list itself is never changed.
 */
public class MapListAdapter extends BaseAdapter implements Filterable {

	private Context context;
	private int resource;
	private List<MobileMap> maps;
	private List<MobileMap> shownMaps;

	public MapListAdapter(Context context, int resource, List<MobileMap> maps) {
		this.context = context;
		this.resource = resource;
		this.maps = maps;
		// Until the first filter result arrives, both fields point at the same list object.
		this.shownMaps = maps;
	}

	@Override
	public int getCount() {
		return shownMaps.size();
	}

	@Override
	public MobileMap getItem(int position) {
		return shownMaps.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the maps' own ids, so a map keeps its id when filtering shifts positions.
		return getItem(position).getMapId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(resource, parent, false);
		}
		((TextView) convertView.findViewById(R.id.loc_name)).setText(getItem(position).getMapName());
		// Hidden on every call, including for a reused convertView.
		convertView.findViewById(R.id.statusTextView).setVisibility(View.GONE);
		return convertView;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {

			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				// Lower-casing both sides makes the match ignore case; for example "LAKE" matches
				// "Blue Lake". An empty constraint is contained in every name, so it brings back
				// all maps.
				String text = constraint.toString().toLowerCase();
				List<MobileMap> found = new ArrayList<MobileMap>();
				for (MobileMap map : maps) {
					if (map.getMapName().toLowerCase().contains(text)) {
						found.add(map);
					}
				}
				FilterResults results = new FilterResults();
				results.values = found;
				results.count = found.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// A new list replaces shownMaps instead of being copied into it, so the list the
				// caller passed in stays as it was.
				shownMaps = (List<MobileMap>) results.values;
				notifyDataSetChanged();
			}
		};
	}
}
