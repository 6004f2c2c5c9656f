/*
 * Stores MobileRoute rows through an ORMLite Dao from DatabaseHelper and keeps each route's POIs
 * and points in step with it. Before create() overwrites a route or delete() removes one, both
 * call DataAccessLayer to clear those child rows for the route id. create() treats serverRouteId
 * as the identity of a route, so saving the same server route twice reuses the first local
 * routeId; createNewRoute() skips that check. The query methods filter on type, routeName,
 * isPublished and isUploaded, and SQL errors are printed and turned into 0 or null.
 */
package com.pribenor.changoapp.data;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.pribenor.changoapp.mobileentity.MobileRoute;

import java.sql.SQLException;
import java.util.List;

public class RouteDAO {
    /**
     * Stays null if DatabaseHelper throws in the constructor.
     */
    Dao<MobileRoute, String> routeDao;

    public RouteDAO(DatabaseHelper db) {
        try {
            this.routeDao = db.getRouteDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Upsert keyed by serverRouteId. Say a stored row has routeId 5 and serverRouteId 300, and a
     * new object with serverRouteId 300 is saved. The method clears route 5's POIs and points,
     * copies 5 into the object, updates row 5 and returns 5. With no match, the object is inserted
     * and its own routeId is returned. A result of 0 means an SQL error was caught.
     */
    public int create(MobileRoute mobileRoute) {
        try {

            MobileRoute routeByServerId = getRouteByServerId(mobileRoute.getServerRouteId());
            if (routeByServerId == null) {
                routeDao.create(mobileRoute);
                System.out.println("Route id " + mobileRoute.getRouteId() + " was persisted to the database");
                return mobileRoute.getRouteId();
            } else {
                // Route already stored: drop its old POIs and points, then overwrite it in place
                DataAccessLayer.getInstance().deleteAllPoi(routeByServerId.getRouteId());
                DataAccessLayer.getInstance().deleteAllRoutePoint(routeByServerId.getRouteId());
                // The Dao's update matches rows by id, so copying the stored id makes it overwrite
                // the existing row.
                mobileRoute.setRouteId(routeByServerId.getRouteId());
                update(mobileRoute);
                return routeByServerId.getRouteId();
            }


        } catch (SQLException e) {
            Log.e("error message", e.toString());
            e.printStackTrace();
        }
        return 0;
    }

    public int update(MobileRoute mobileRoute) {
        int update = 0;
        try {
            update = routeDao.update(mobileRoute);

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return update;
    }


    /**
     * A null route deletes nothing and returns 0. The POIs and points go before the route row, and
     * the count returned covers route rows only.
     */
    public int delete(MobileRoute mobileRoute) {
        int deleted = 0;
        try {
            if (mobileRoute != null) {
                DataAccessLayer.getInstance().deleteAllPoi(mobileRoute.getRouteId());
                DataAccessLayer.getInstance().deleteAllRoutePoint(mobileRoute.getRouteId());
                deleted = routeDao.delete(mobileRoute);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return deleted;
    }


    public MobileRoute getRouteById(int routeId) {
        MobileRoute route = null;
        try {
            QueryBuilder<MobileRoute, String> qb = routeDao.queryBuilder();
            // The first row whose routeId equals the argument, or null when there is none.
            qb.where().eq("routeId", routeId);
            PreparedQuery<MobileRoute> pq = qb.prepare();
            route = routeDao.queryForFirst(pq);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return route;
    }

    /**
     * queryForFirst returns null when no row has this serverRouteId, and create() takes that as a
     * route not yet stored.
     */
    public MobileRoute getRouteByServerId(int serverRouteId) {
        MobileRoute route = null;
        try {

            QueryBuilder<MobileRoute, String> qb = routeDao.queryBuilder();
            qb.where().eq("serverRouteId", serverRouteId);
            PreparedQuery<MobileRoute> pq = qb.prepare();
            route = routeDao.queryForFirst(pq);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return route;
    }


    public List<MobileRoute> getRoutesByType(String routeType) {
        List<MobileRoute> routes = null;
        try {
            QueryBuilder<MobileRoute, String> qb = routeDao.queryBuilder();
            // Rows whose routeName is the empty string are left out, even when their type matches.
            qb.where().eq("type", routeType).and().ne("routeName", "");
            PreparedQuery<MobileRoute> pq = qb.prepare();
            routes = routeDao.query(pq);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return routes;


    }


    public List<MobileRoute> getAll() {
        List<MobileRoute> routes = null;
        try {
            routes = routeDao.queryForAll();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return routes;
    }

    public List<MobileRoute> getUnPublishedRoutes() {
        List<MobileRoute> routes = null;
        try {
            QueryBuilder<MobileRoute, String> qb = routeDao.queryBuilder();
            // Compares isPublished with 0, picking the rows stored as not published.
            qb.where().eq("isPublished", 0);
            PreparedQuery<MobileRoute> pq = qb.prepare();
            routes = routeDao.query(pq);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return routes;
    }


    public List<MobileRoute> getUploadedRoutes() {
        List<MobileRoute> routes = null;
        try {
            QueryBuilder<MobileRoute, String> qb = routeDao.queryBuilder();
            // All three conditions must hold: isUploaded is 1, isPublished is 0 and type is
            // exactly "recRoute".
            qb.where().eq("isUploaded", 1).and().eq("isPublished", 0).and().eq("type", "recRoute");
            PreparedQuery<MobileRoute> pq = qb.prepare();
            routes = routeDao.query(pq);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return routes;
    }


    /**
     * Unlike create(), this does no serverRouteId check and always inserts a new row. The
     * generated id is confirmed by reading the row back, and 0 is returned if the insert or that
     * read throws.
     */
    public int createNewRoute(MobileRoute mobileRoute) {
        try {
            routeDao.create(mobileRoute);

        } catch (SQLException e) {
            e.printStackTrace();
            return 0;
        }
        System.out.println("Route id " + mobileRoute.getRouteId() + " was persisted to the database");
        MobileRoute mobileRouteCreated;
        try {
            // Reads the new row by the routeId on the object after the insert, passed as the
            // String key.
            mobileRouteCreated = routeDao.queryForId(mobileRoute.getRouteId() + "");
            return mobileRouteCreated.getRouteId();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;


    }

}
