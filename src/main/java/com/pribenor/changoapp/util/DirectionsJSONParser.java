/*
 * Turns a directions reply into drawable paths. parse walks routes, legs and steps in order and
 * hands each step's encoded string to decodePoly, which appends the decoded points to the route's
 * single list, so all legs of a route run together in one path. Coordinates are kept as strings
 * and must be parsed back to numbers before use.
 */
package com.pribenor.changoapp.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a Google Directions reply: one path per route, made of the points of the encoded
 * polylines of its steps (routes[].legs[].steps[].polyline.points), each point a map with the
 * keys "lat" and "lng".
 */
public class DirectionsJSONParser {

	public List<List<HashMap<String, String>>> parse(JSONObject jObject) throws JSONException {
		List<List<HashMap<String, String>>> routes = new ArrayList<List<HashMap<String, String>>>();
		// A missing routes, legs, steps or polyline key throws JSONException; an empty routes
		// array gives an empty list.
		JSONArray jRoutes = jObject.getJSONArray("routes");
		for (int i = 0; i < jRoutes.length(); i++) {
			List<HashMap<String, String>> path = new ArrayList<HashMap<String, String>>();
			JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
			for (int j = 0; j < jLegs.length(); j++) {
				JSONArray jSteps = jLegs.getJSONObject(j).getJSONArray("steps");
				for (int k = 0; k < jSteps.length(); k++) {
					// Each call starts again from 0,0, because every step's string encodes its
					// first point as an absolute position.
					decodePoly(jSteps.getJSONObject(k).getJSONObject("polyline").getString("points"), path);
				}
			}
			routes.add(path);
		}
		return routes;
	}

	/**
	 * Decodes an encoded polyline: each coordinate is the difference from the one before, in
	 * 1e-5 degrees, zigzag-signed and written 5 bits a character (offset 63, bit 0x20 set while
	 * more chunks follow).
	 */
	private void decodePoly(String encoded, List<HashMap<String, String>> path) {
		int index = 0, lat = 0, lng = 0;
		while (index < encoded.length()) {
			int[] value = new int[2];
			for (int c = 0; c < 2; c++) {
				int b, shift = 0, result = 0;
				do {
					b = encoded.charAt(index++) - 63;
					result |= (b & 0x1f) << shift;
					shift += 5;
				} while (b >= 0x20);
				// Example: "A@" gives b=2 for the latitude (even, so +1) and b=1 for the longitude
				// (odd, so ~0 = -1), a point at 1.0E-5, -1.0E-5.
				value[c] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
			}
			lat += value[0];
			lng += value[1];
			HashMap<String, String> point = new HashMap<String, String>();
			// Double.toString writes magnitudes below 0.001 in E notation, as in 1.0E-5.
			point.put("lat", Double.toString(lat / 1E5));
			point.put("lng", Double.toString(lng / 1E5));
			path.add(point);
		}
	}
}
