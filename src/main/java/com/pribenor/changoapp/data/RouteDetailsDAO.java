/*
 * Thin ORMLite wrapper over MobileRouteDetails rows from DatabaseHelper, with insert, update,
 * delete, one lookup and a full listing. Each method catches SQLException, prints it and returns 0
 * or null. A 0 from create, update or delete can therefore mean that nothing changed or that an
 * error was caught.
 */
package com.pribenor.changoapp.data;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.pribenor.changoapp.mobileentity.MobileRouteDetails;

import java.sql.SQLException;
import java.util.List;

public class RouteDetailsDAO {
    /**
     * Left null if DatabaseHelper throws in the constructor.
     */
    Dao<MobileRouteDetails, String> routeDetailsDao;

    public RouteDetailsDAO(DatabaseHelper db) {
        try {
            this.routeDetailsDao = db.getRouteDetailsDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the row count the Dao reports for the insert, or 0 after a caught error.
     */
    public int create(MobileRouteDetails routeDetails) {
        try {
            return routeDetailsDao.create(routeDetails);


        } catch (SQLException e) {
            Log.e("error message", e.toString());
            e.printStackTrace();
        }
        return 0;
    }

    public int update(MobileRouteDetails routeDetails) {
        int update = 0;
        try {
            // Rows updated as counted by the Dao; 0 if the call throws.
            update = routeDetailsDao.update(routeDetails);

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return update;
    }


    public int delete(MobileRouteDetails routeDetails) {
        int deleted = 0;
        try {
            deleted = routeDetailsDao.delete(routeDetails);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return deleted;
    }


    /**
     * Compares the given id with the userId column and returns the first match, or null when none
     * matches or the query throws.
     */
    public MobileRouteDetails getRouteDetailById(int id) {
        MobileRouteDetails routeDetails = null;
        try {
            QueryBuilder<MobileRouteDetails, String> qb = routeDetailsDao.queryBuilder();
            qb.where().eq("userId", id);
            PreparedQuery<MobileRouteDetails> pq = qb.prepare();

            routeDetails = routeDetailsDao.queryForFirst(pq);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return routeDetails;
    }

    public List<MobileRouteDetails> getAll() {
        List<MobileRouteDetails> routeDetails = null;
        try {
            // Every stored row, or null if the query throws.
            routeDetails = routeDetailsDao.queryForAll();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return routeDetails;
    }


}
