/*
 * Thin ORMLite wrapper over MobileRouteInstructions rows from DatabaseHelper, with insert, update,
 * delete, one lookup and a listing. SQL failures are caught and printed inside each method.
 * Callers see 0 for writes and null for reads, so they must treat those values as possible errors.
 */
package com.pribenor.changoapp.data;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.pribenor.changoapp.mobileentity.MobileRouteInstructions;

import java.sql.SQLException;
import java.util.List;

public class RouteInstructionsDAO {
    /**
     * Null if DatabaseHelper threw while the constructor ran.
     */
    Dao<MobileRouteInstructions, String> routeInstructionsDao;

    public RouteInstructionsDAO(DatabaseHelper db) {
        try {
            this.routeInstructionsDao = db.getRouteInstructionsDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * The Dao's inserted-row count, or 0 when the insert throws.
     */
    public int create(MobileRouteInstructions routeInstructions) {
        try {
            return routeInstructionsDao.create(routeInstructions);


        } catch (SQLException e) {
            Log.e("error message", e.toString());
            e.printStackTrace();
        }
        return 0;
    }

    public int update(MobileRouteInstructions routeInstructions) {
        int update = 0;
        try {
            // Counts rows the Dao updated; it stays 0 after an error.
            update = routeInstructionsDao.update(routeInstructions);

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return update;
    }


    public int delete(MobileRouteInstructions routeInstructions) {
        int deleted = 0;
        try {
            // Rows removed for this object, or 0 if none matched or the delete threw.
            deleted = routeInstructionsDao.delete(routeInstructions);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return deleted;
    }


    /**
     * The id is matched against the userId column. Only the first matching row comes back, and
     * null means no match or a caught error.
     */
    public MobileRouteInstructions getRouteInstructionsById(int id) {
        MobileRouteInstructions routeInstructions = null;
        try {
            QueryBuilder<MobileRouteInstructions, String> qb = routeInstructionsDao.queryBuilder();
            qb.where().eq("userId", id);
            PreparedQuery<MobileRouteInstructions> pq = qb.prepare();

            routeInstructions = routeInstructionsDao.queryForFirst(pq);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return routeInstructions;
    }

    public List<MobileRouteInstructions> getAll() {
        List<MobileRouteInstructions> routeInstructions = null;
        try {
            // Full table read; null rather than an empty list if it throws.
            routeInstructions = routeInstructionsDao.queryForAll();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return routeInstructions;
    }


}
