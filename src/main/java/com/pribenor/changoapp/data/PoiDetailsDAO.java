/*
 * Wraps an ORMLite Dao for MobilePoiDescription rows, obtained from DatabaseHelper and keyed by a
 * String id. Each method catches SQLException and prints it, so callers get 0 or null instead of
 * an exception. Rows are looked up by poiDetailsId or by poiId. The poiId lookups sort by
 * localIndex, and create() sets localIndex to the row's own id, so rows that share a poiId come
 * back in insert order.
 */
package com.pribenor.changoapp.data;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.pribenor.changoapp.mobileentity.MobilePoiDescription;

import java.sql.SQLException;
import java.util.List;

public class PoiDetailsDAO {
    /**
     * Stays null if DatabaseHelper throws while building the Dao, since that exception is only
     * printed.
     */
    Dao<MobilePoiDescription, String> poiDetailsDao;

    public PoiDetailsDAO(DatabaseHelper db) {
        try {
            this.poiDetailsDao = db.getPoiDetailsDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * Inserts, then reads the row back by poiDetailsId, sets its localIndex to that id and saves
     * it again. For id 7 this queries key "7", sets localIndex to 7 and returns 7. It returns 0 if
     * any SQL step throws.
     */
    public int create(MobilePoiDescription poiDetails) {
        try {
            poiDetailsDao.create(poiDetails);
            System.out.println("MobileRoutePoint id " + poiDetails.getPoiDetailsId() + " was persisted to the database");
            // The Dao is keyed by String, so the int id is turned into text for the lookup.
            MobilePoiDescription mobilePoiCreated = poiDetailsDao.queryForId(poiDetails.getPoiDetailsId() + "");
            mobilePoiCreated.setLocalIndex(poiDetails.getPoiDetailsId());
            update(mobilePoiCreated);

            return mobilePoiCreated.getPoiDetailsId();

        } catch (SQLException e) {
            Log.e("error message", e.toString());
            e.printStackTrace();
        }
        return 0;
    }

    public int update(MobilePoiDescription poiDetails) {
        int update = 0;
        try {
            // Holds the Dao's count of rows updated; it stays 0 if the call throws.
            update = poiDetailsDao.update(poiDetails);

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return update;
    }


    public int delete(MobilePoiDescription poiDetails) {
        int deleted = 0;
        try {
            deleted = poiDetailsDao.delete(poiDetails);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return deleted;
    }



    public MobilePoiDescription getPoiDescriptionById(int poiDetailsId) {
        MobilePoiDescription poiDetails = null;
        try {
            QueryBuilder<MobilePoiDescription, String> qb = poiDetailsDao.queryBuilder();
            // Matches poiDetailsId only, with no ordering; queryForFirst gives null when no row
            // matches.
            qb.where().eq("poiDetailsId", poiDetailsId);
            PreparedQuery<MobilePoiDescription> pq = qb.prepare();
            poiDetails = poiDetailsDao.queryForFirst(pq);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return poiDetails;
    }


    /**
     * Matches the poiId column, which several rows can share. Only the first row in localIndex
     * order is returned.
     */
    public MobilePoiDescription getPoiDescription(int poiId) {
        MobilePoiDescription poiDetails = null;
        try {
            QueryBuilder<MobilePoiDescription, String> qb = poiDetailsDao.queryBuilder();
            qb.where().eq("poiId", poiId);
            qb.orderBy("localIndex", true);
            PreparedQuery<MobilePoiDescription> pq = qb.prepare();
            poiDetails = poiDetailsDao.queryForFirst(pq);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return poiDetails;
    }


    /**
     * Same filter and ordering as getPoiDescription, but returns every match. The list is empty
     * when nothing matches, and null only if the query throws.
     */
    public List<MobilePoiDescription> getAllPoiDescriptionById(int poiId) {
        List<MobilePoiDescription> poiDetails = null;
        try {
            QueryBuilder<MobilePoiDescription, String> qb = poiDetailsDao.queryBuilder();
            qb.where().eq("poiId", poiId);
            qb.orderBy("localIndex", true);
            PreparedQuery<MobilePoiDescription> pq = qb.prepare();
            poiDetails = poiDetailsDao.query(pq);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return poiDetails;
    }


    public List<MobilePoiDescription> getAll() {
        List<MobilePoiDescription> poiDetails = null;
        try {
            // Every stored description, or null if the query throws.
            poiDetails = poiDetailsDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return poiDetails;
    }
}
