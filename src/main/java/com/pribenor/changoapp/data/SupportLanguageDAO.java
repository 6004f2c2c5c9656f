/*
 * Reads SupportLanguage rows through an ORMLite Dao from DatabaseHelper, and also lists and
 * inserts them. Rows can be found by any of four columns: sequence, id, abbreviation or
 * languageName. Each lookup builds one equality query and keeps the first hit, so null means
 * either no match or a printed SQL error. Only create() writes to the table.
 */
package com.pribenor.changoapp.data;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.pribenor.changoapp.mobileentity.SupportLanguage;

import java.sql.SQLException;
import java.util.List;

public class SupportLanguageDAO {
    /**
     * Null if DatabaseHelper threw in the constructor, which leaves each method below unusable.
     */
    private Dao<SupportLanguage, String> supportLanguagesDao;

    public SupportLanguageDAO(DatabaseHelper db) {
        try {
            this.supportLanguagesDao = db.getSupportLanguagesDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    public List<SupportLanguage> getAll() {
        List<SupportLanguage> supportedLanguages = null;
        try {
            // Every stored language, or null if the query throws.
            supportedLanguages = supportLanguagesDao.queryForAll();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return supportedLanguages;
    }

    /**
     * Compares the sequence column with the given String exactly; if several rows share it, only
     * the first is returned.
     */
    public SupportLanguage getLanguageBySequence(String sequence) {
        SupportLanguage supportLanguage = null;
        try {
            QueryBuilder<SupportLanguage, String> qb = supportLanguagesDao.queryBuilder();
            qb.where().eq("sequence", sequence);
            PreparedQuery<SupportLanguage> pq = qb.prepare();
            supportLanguage = supportLanguagesDao.queryForFirst(pq);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return supportLanguage;
    }

    /**
     * Matches the id column with the int argument; null when no language has that id.
     */
    public SupportLanguage getLanguageById(int languageId) {
        SupportLanguage supportLanguage = null;
        try {
            QueryBuilder<SupportLanguage, String> qb = supportLanguagesDao.queryBuilder();
            qb.where().eq("id", languageId);
            PreparedQuery<SupportLanguage> pq = qb.prepare();
            supportLanguage = supportLanguagesDao.queryForFirst(pq);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return supportLanguage;
    }

    /**
     * Exact equality on the abbreviation column; the first matching row, or null.
     */
    public SupportLanguage getLanguageByabbreviation(String abbreviation) {
        SupportLanguage supportLanguage = null;
        try {
            QueryBuilder<SupportLanguage, String> qb = supportLanguagesDao.queryBuilder();
            qb.where().eq("abbreviation", abbreviation);
            PreparedQuery<SupportLanguage> pq = qb.prepare();
            supportLanguage = supportLanguagesDao.queryForFirst(pq);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return supportLanguage;
    }

    /**
     * Exact equality on languageName; the first matching row, or null when none matches or the
     * query throws.
     */
    public SupportLanguage getLanguageByName(String languageName) {
        SupportLanguage supportLanguage = null;
        try {
            QueryBuilder<SupportLanguage, String> qb = supportLanguagesDao.queryBuilder();
            qb.where().eq("languageName", languageName);
            PreparedQuery<SupportLanguage> pq = qb.prepare();
            supportLanguage = supportLanguagesDao.queryForFirst(pq);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return supportLanguage;
    }


    public int create(SupportLanguage supportLanguage) {
        try {
            // Returns the Dao's inserted-row count, or 0 if the insert throws.
            return supportLanguagesDao.create(supportLanguage);

        } catch (SQLException e) {
            Log.e("error message", e.toString());
            e.printStackTrace();
        }
        return 0;
    }
}
