/*
 * Reads and inserts MobileSecurityQuestion rows through an ORMLite Dao from DatabaseHelper; there
 * is no update or delete here. SQL errors are printed and reported as null or 0.
 */
package com.pribenor.changoapp.data;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.pribenor.changoapp.mobileentity.MobileSecurityQuestion;

import java.sql.SQLException;
import java.util.List;

public class SecurityQuestionsDAO {

    /**
     * Null if DatabaseHelper threw during construction.
     */
    private Dao<MobileSecurityQuestion, String> securityQuestionDao;

    public SecurityQuestionsDAO(DatabaseHelper db) {
        try {
            this.securityQuestionDao = db.getSecurityQuestionDao();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    public List<MobileSecurityQuestion> getAll() {
        List<MobileSecurityQuestion> questions = null;
        try {
            // All questions, or null if the query throws.
            questions = securityQuestionDao.queryForAll();

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return questions;
    }

    /**
     * Matches securityQuestionId and returns the first hit, or null when none matches or the query
     * throws.
     */
    public MobileSecurityQuestion getSecurityQuestionById(int securityQuestionId) {
        MobileSecurityQuestion question = null;
        try {
            QueryBuilder<MobileSecurityQuestion, String> qb = securityQuestionDao.queryBuilder();
            qb.where().eq("securityQuestionId", securityQuestionId);
            PreparedQuery<MobileSecurityQuestion> pq = qb.prepare();
            question = securityQuestionDao.queryForFirst(pq);

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return question;
    }

    /**
     * Returns the inserted-row count from the Dao, or 0 after a caught error.
     */
    public int create(MobileSecurityQuestion mobileSecurityQuestion) {
        try {
            return securityQuestionDao.create(mobileSecurityQuestion);

        } catch (SQLException e) {
            Log.e("error message", e.toString());
            e.printStackTrace();
        }
        return 0;
    }
}
