/*
 * Reads, inserts and deletes Type rows through an ORMLite Dao from DatabaseHelper, matching rows
 * by the typeId column. SQL errors are printed and returned as 0 or null.
 */
package com.pribenor.changoapp.data;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.pribenor.changoapp.mobileentity.Type;

import java.sql.SQLException;
import java.util.List;

public class TypeDAO {
    /**
     * Null if DatabaseHelper threw in the constructor.
     */
    private Dao<Type, String> typesDao;

    public TypeDAO(DatabaseHelper db) {
        try {
            this.typesDao = db.getTypesDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    /**
     * The first row whose typeId equals the argument, or null.
     */
    public Type getTypeById(int typeId) {
        Type type = null;
        try {
            QueryBuilder<Type, String> qb = typesDao.queryBuilder();
            qb.where().eq("typeId", typeId);
            PreparedQuery<Type> pq = qb.prepare();
            type = typesDao.queryForFirst(pq);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return type;
    }

    /**
     * Deletes in two steps: getTypeById loads the row, then that object goes to the Dao's delete.
     * The count of rows removed is returned, or 0 after a caught SQLException.
     */
    public int deleteTypeById(int typeId) {
        int deleted = 0;
        try {
            deleted = typesDao.delete(getTypeById(typeId));

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return deleted;
    }


    public List<Type> getAll() {
        List<Type> types = null;
        try {
            types = typesDao.queryForAll();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return types;
    }

    public int create(Type type) {
        try {
            // Inserted-row count from the Dao, or 0 on error.
            return typesDao.create(type);

        } catch (SQLException e) {
            Log.e("error message", e.toString());
            e.printStackTrace();
        }
        return 0;
    }
}
