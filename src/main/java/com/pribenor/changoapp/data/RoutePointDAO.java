/*
 * Persists MobileRoutePoint rows, each tied to a route by its routeId column, through an ORMLite
 * Dao from DatabaseHelper. Besides single-row calls it works on a whole route at once: deleteAll
 * removes, getRoutePointById lists and markRoutePointAsVisited updates every point with a given
 * routeId. updateMUltiplePoints inserts a batch on its own thread, so those rows may not be stored
 * yet when it returns. SQL errors are printed and become 0, null or no effect.
 */
package com.pribenor.changoapp.data;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.pribenor.changoapp.mobileentity.MobileRoutePoint;

import java.sql.SQLException;
import java.util.List;

public class RoutePointDAO {
    /**
     * Null if DatabaseHelper threw in the constructor.
     */
    Dao<MobileRoutePoint, String> routePointDao;

    public RoutePointDAO(DatabaseHelper db) {
        try {
            this.routePointDao = db.getRoutePointDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    public int create(MobileRoutePoint mobileRoutePoint) {
        try {
            return routePointDao.create(mobileRoutePoint);

        } catch (SQLException e) {
            Log.e("error message", e.toString());
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Deletes every point of the route in one statement and returns how many were removed. That is
     * 0 for a route with no points or after a caught error.
     */
    public int deleteAll(int routeId) {
        int deleted = 0;
        try {

            DeleteBuilder<MobileRoutePoint, String> qb = routePointDao.deleteBuilder();
            qb.where().eq("routeId", routeId);
            PreparedDelete<MobileRoutePoint> pq = qb.prepare();
            deleted = routePointDao.delete(pq);

        } catch (SQLException e) {
            e.printStackTrace();

        }
        return deleted;
    }

    /**
     * Rows updated, or 0 when the Dao throws.
     */
    public int update(MobileRoutePoint point) {
        int update = 0;
        try {
            update = routePointDao.update(point);

        } catch (SQLException e) {
            e.printStackTrace();

        }
        return update;
    }

    /**
     * Deletes by primary key, turned into the String key the Dao uses. Nothing is returned, so a
     * missing id and a caught error look the same to the caller.
     */
    public void deletePoint(int pointId) {
        try {
            routePointDao.deleteById(pointId + "");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The argument is matched against routeId, so all points of that route come back in no set
     * order. The list is empty if the route has none, and null on error.
     */
    public List<MobileRoutePoint> getRoutePointById(int routeId) {
        List<MobileRoutePoint> routePoints = null;
        try {
            QueryBuilder<MobileRoutePoint, String> qb = routePointDao.queryBuilder();
            qb.where().eq("routeId", routeId);
            PreparedQuery<MobileRoutePoint> pq = qb.prepare();
            routePoints = routePointDao.query(pq);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return routePoints;
    }

    public List<MobileRoutePoint> getAll() {
        List<MobileRoutePoint> routePoints = null;
        try {

            routePoints = routePointDao.queryForAll();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return routePoints;
    }

    /**
     * One UPDATE sets dmpValue to "1" on every point of the given route; points of other routes
     * are left unchanged.
     */
    public void markRoutePointAsVisited(int currentRouteId) {

        try {
            UpdateBuilder<MobileRoutePoint, String> updateBuilder = routePointDao.updateBuilder();
            updateBuilder.where().eq("routeId", currentRouteId);
            updateBuilder.updateColumnValue("dmpValue", "1");

            updateBuilder.update();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets routeId on each point and inserts it. Returns 0 before any insert has run.
     * The caller must not change routePoints while the thread iterates it, and a failed insert is
     * printed and skipped.
     */
    public int updateMUltiplePoints(final List<MobileRoutePoint> routePoints, final int routeId) throws Exception {

        // Points are stored on a background thread; the caller does not wait for completion
        new Thread(new Runnable() {

            @Override
            public void run() {
                for (MobileRoutePoint mobileRoutePoint : routePoints) {
                    // Each point is stamped with the target route before its insert, replacing any
                    // routeId it carried.
                    mobileRoutePoint.setRouteId(routeId);
                    try {
                        routePointDao.create(mobileRoutePoint);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
        return 0;
    }
}
