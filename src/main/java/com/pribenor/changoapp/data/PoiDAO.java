/*
 * Persists points of interest per route and picks the one nearest the user. Rows are grouped by
 * routeId and ordered by localIndex. updateMUltiplePois writes a whole route's pois and their
 * descriptions in one batch through DataAccessLayer, numbering them with a single running index.
 * checkForNearestPoi gathers the pois of every navigationRoute route plus the session's current
 * route. It measures each one's great-circle distance to a Location and returns the closest only
 * when it lies within the session's auto-description distance.
 */
package com.pribenor.changoapp.data;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.pribenor.changoapp.SessionManager;
import com.pribenor.changoapp.entity.Poi;
import com.pribenor.changoapp.entity.PoiDetail;
import com.pribenor.changoapp.mobileentity.MobilePoi;
import com.pribenor.changoapp.mobileentity.MobilePoiDescription;
import com.pribenor.changoapp.mobileentity.MobileRoute;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

public class PoiDAO {

	Dao<MobilePoi, String> poiDao;

	public PoiDAO(DatabaseHelper db) {
		try {
			this.poiDao = db.getPoiDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * After the insert, the row is read back by the poi's id and its localIndex is set to that id,
	 * so the two are equal. Returns the id, or 0 if any step throws.
	 */
	public int create(MobilePoi poi) {
		int poiId = 0;
		try {
			this.poiDao.create(poi);
			System.out.println("MobileRoutePoint id " + poi.getPoiId() + " was persisted to the database");
			MobilePoi created = this.poiDao.queryForId(poi.getPoiId() + "");
			created.setLocalIndex(poi.getPoiId());
			this.update(created);
			poiId = created.getPoiId();
		} catch (SQLException e) {
			Log.e("error message", e.toString());
			e.printStackTrace();
		}
		return poiId;
	}

	public int update(MobilePoi poi) {
		int updated = 0;
		try {
			updated = this.poiDao.update(poi);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return updated;
	}

	public int deletePoi(MobilePoi poi) {
		int deleted = 0;
		try {
			deleted = this.poiDao.delete(poi);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return deleted;
	}

	public MobilePoi getPoiById(int id) {
		MobilePoi poi = null;
		try {
			poi = this.poiDao.queryForId(id + "");
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return poi;
	}

	/**
	 * Removes every poi whose routeId matches and returns how many rows were deleted.
	 */
	public int delete(int routeId) {
		int deleted = 0;
		try {
			DeleteBuilder<MobilePoi, String> qb = this.poiDao.deleteBuilder();
			qb.where().eq("routeId", routeId);
			PreparedDelete<MobilePoi> pq = qb.prepare();
			deleted = this.poiDao.delete(pq);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return deleted;
	}

	public List<MobilePoi> getPoisByRouteId(int routeId) {
		List<MobilePoi> list = null;
		try {
			QueryBuilder<MobilePoi, String> qb = this.poiDao.queryBuilder();
			qb.where().eq("routeId", routeId);
			// Ascending localIndex gives the order in which create or updateMUltiplePois numbered
			// the rows.
			qb.orderBy("localIndex", true);
			PreparedQuery<MobilePoi> pq = qb.prepare();
			list = this.poiDao.query(pq);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	public void deletePoiById(int poiId) {
		this.deletePoi(this.getPoiById(poiId));

	}

	/**
	 * Runs inside callBatchTasks so all saves go through as one batch. An exception from any save
	 * propagates to the caller; on success the return value is 0.
	 */
	public int updateMUltiplePois(final List<Poi> pois, final int routeId) throws Exception {
		this.poiDao.callBatchTasks(new Callable<Void>() {
			@Override
			public Void call() throws Exception {
				Iterator<Poi> it = pois.iterator();
				// one running index shared by the pois and their descriptions
				int localIndex = 1;
				while (it.hasNext()) {
					Poi poi = it.next();
					MobilePoi mRoutePoi = new MobilePoi();
					mRoutePoi.setPoiId(poi.getPoiId());
					mRoutePoi.setRouteId(routeId);
					mRoutePoi.setLatitude(poi.getLatitude());
					mRoutePoi.setLongitude(poi.getLongitude());
					mRoutePoi.setPoiName(poi.getPoiName());
					mRoutePoi.setLocalIndex(localIndex++);
					int savedPoiId = DataAccessLayer.getInstance().savePoi(mRoutePoi);
					List<PoiDetail> details = poi.getPoiDetails();
					Iterator<PoiDetail> detailIterator = details.iterator();
					while (detailIterator.hasNext()) {
						PoiDetail poiDetail = detailIterator.next();
						MobilePoiDescription mPoiDescription = new MobilePoiDescription(poiDetail);
						// Details take the next index after their poi. For example, poi A with two
						// details followed by poi B gives A=1, details 2 and 3, and B=4.
						mPoiDescription.setLocalIndex(localIndex++);
						// Descriptions link to the id that savePoi returned, not to the incoming
						// poi's id.
						mPoiDescription.setPoiId(savedPoiId);
						DataAccessLayer.getInstance().savePoiDetails(mPoiDescription);
					}
					System.out.println("Route id " + routeId + " was persisted to the database");
				}
				return null;
			}
		});
		return 0;
	}

	/**
	 * Returns null for a null location, an empty poi list, a nearest poi out of range, or any
	 * exception. Otherwise it returns the sorted list cut down to just the nearest poi.
	 */
	public List<MobilePoi> checkForNearestPoi(Location loc, Context c) {
		List<MobilePoi> poiList = null;
		if (loc == null) {
			return null;
		}
		try {
			// Routes of type navigationRoute, plus the session's current navigation route,
			// contribute their pois.
			poiList = this.getPoisAccordingToRouteType("navigationRoute",
					new SessionManager(c).getCurrentNavigationRoute());
			for (MobilePoi poi : poiList) {
				double distance = this.distance(poi.getLatitude(), poi.getLongitude(), loc.getLatitude(),
						loc.getLongitude());
				poi.setDistanceToCurrentLocation(distance);
			}
			if (poiList.size() > 0) {
				Collections.sort(poiList, new Comparator<MobilePoi>() {
					@Override
					public int compare(MobilePoi object1, MobilePoi object2) {
						if (object1.getDistanceToCurrentLocation() < object2.getDistanceToCurrentLocation()) {
							return -1;
						} else if (object1.getDistanceToCurrentLocation() > object2.getDistanceToCurrentLocation()) {
							return 1;
						} else {
							return 0;
						}
					}
				});
				if (poiList.size() > 0) {
					MobilePoi mp = poiList.get(0);
					// The session setting is a string parsed as a double and compared with
					// distance() metres. For example, with a setting of "50", a nearest poi at 40
					// m is kept, while one at 60 m makes the method return null.
					if (mp.getDistanceToCurrentLocation() <= Double.valueOf(new SessionManager(c).getdistAutoPoiDesc())) {
						poiList.clear();
						poiList.add(mp);
						return poiList;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private List<MobilePoi> getPoisAccordingToRouteType(String routeType, int currentNavigationRoute) {
		List<MobilePoi> poiList = new ArrayList<MobilePoi>();
		List<MobileRoute> routes = DataAccessLayer.getInstance().getRoutesByType(routeType);
		// A currentNavigationRoute of 0 means no route is added from the session.
		if (currentNavigationRoute != 0) {
			MobileRoute r = DataAccessLayer.getInstance().getRoute(currentNavigationRoute);
			routes.add(r);
		}

		if (routes != null) {
			for (MobileRoute r : routes) {
				List<MobilePoi> p = DataAccessLayer.getInstance().getPois(r.getRouteId());
				poiList.addAll(p);
			}
			return poiList;
		} else {
			return poiList;
		}

	}

	// great-circle distance in metres
	private double distance(double lat1, double lon1, double lat2, double lon2) {
		// Spherical law of cosines: cos c = sin φ1·sin φ2 + cos φ1·cos φ2·cos Δλ.
		double sin_val1 = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2));
		double cos_val1 = Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2));
		double theta = lon1 - lon2;
		double cos_val2 = Math.cos(deg2rad(theta));
		double cos_centralAngle = sin_val1 + cos_val1 * cos_val2;
		double acos_val = Math.acos(cos_centralAngle);
		// The central angle in degrees, which the factors below expect.
		double dist_inDegree = rad2deg(acos_val);
		// One degree of arc is 60 nautical miles × 1.1515 statute miles × 1.609344 km × 1000,
		// about 111,189 m. So a 0.01° separation is about 1,112 m.
		return (dist_inDegree * 60 * 1.1515 * 1.609344 * 1000);
	}

	private double deg2rad(double deg) {
		return (deg * Math.PI / 180.0);
	}

	private double rad2deg(double rad) {
		return (rad * 180.0 / Math.PI);
	}

}
