/*
 * Stores map records and removes their downloaded files from disk. create works as an
 * insert-or-update keyed on mapId: it checks with getMapById, then inserts or calls update.
 * Because of this, re-saving a known map keeps its stored downloaded flag. delete removes the file
 * before the row, and getDownloadedMaps filters on downloaded = 1. SQL errors are printed and the
 * method returns its default of 0 or null.
 */
package com.pribenor.changoapp.data;

import android.os.Environment;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.pribenor.changoapp.mobileentity.MobileMap;

import java.io.File;
import java.sql.SQLException;
import java.util.List;

public class MapDAO {

    Dao<MobileMap, String> mapDao;

    public MapDAO(DatabaseHelper db) {
        try {
            this.mapDao = db.getMapDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * If a row with this mapId already exists, the incoming object first takes the stored
     * downloaded value, so refreshed metadata does not reset which maps are marked as downloaded.
     */
    public void create(MobileMap map) {
        try {
            MobileMap storedMap = this.getMapById(map.getMapId());
            if (storedMap == null) {
                this.mapDao.create(map);
            } else {
                map.setDownloaded(storedMap.getDownloaded());
                this.update(map);
            }
        } catch (SQLException e) {
            Log.e("error message", e.toString());
            e.printStackTrace();
        }
    }

    public int update(MobileMap map) {
        int updated = 0;
        try {
            updated = this.mapDao.update(map);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return updated;
    }

    public int delete(MobileMap map) {
        int deleted = 0;
        try {
            // The path is external storage, then osmdroid, then fileUrl. The row is deleted
            // afterwards whatever the file delete() returned, including when no file existed.
            File f = new File(Environment.getExternalStorageDirectory() + File.separator + "osmdroid" + File.separator + map.getFileUrl());
            f.delete();
            deleted = this.mapDao.delete(map);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return deleted;
    }

    public MobileMap getMapById(int id) {
        MobileMap m = null;
        try {
            QueryBuilder<MobileMap, String> qb = this.mapDao.queryBuilder();
            qb.where().eq("mapId", id);
            PreparedQuery<MobileMap> pq = qb.prepare();
            m = this.mapDao.queryForFirst(pq);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return m;
    }

    /**
     * Returns only rows whose downloaded column equals 1, and an empty list when none match.
     */
    public List<MobileMap> getDownloadedMaps() {
        List<MobileMap> m = null;
        try {
            QueryBuilder<MobileMap, String> qb = this.mapDao.queryBuilder();
            qb.where().eq("downloaded", 1);
            PreparedQuery<MobileMap> pq = qb.prepare();
            m = this.mapDao.query(pq);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return m;
    }

    public List<MobileMap> getAll() {
        List<MobileMap> ms = null;
        try {
            ms = this.mapDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return ms;
    }
}
