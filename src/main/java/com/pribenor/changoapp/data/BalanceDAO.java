/*
 * Wraps an ORMLite DAO for MobileBalance rows keyed by the userId column, offering lookup, delete,
 * replace-on-create and update. Every method catches SQLException, prints it and returns a
 * fallback (null or 0) instead of throwing. Callers therefore cannot tell a failed query from one
 * that simply found or changed nothing.
 */
package com.pribenor.changoapp.data;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.pribenor.changoapp.mobileentity.MobileBalance;

import java.sql.SQLException;

public class BalanceDAO {

    /**
     * Obtained once from the helper in the constructor; stays null if the helper throws there.
     */
    private Dao<MobileBalance, String> balanceDao;

        /**
         * Instantiates a new balance dao.
         *
         * @param databaseHelper
         */
        public BalanceDAO(DatabaseHelper databaseHelper) {
            try {
                balanceDao = databaseHelper.getMobilebalaneDao();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        /**
         * Get Balance by user id
         *
         * @param userId
         * @return
         */
        public MobileBalance getBalanceById(int userId) {
            MobileBalance mobileBalance = null;

            try {
                QueryBuilder<MobileBalance, String> qb = balanceDao.queryBuilder();
                // Filters on the userId column rather than the DAO's String id; queryForFirst
                // yields the first matching row, or null when no balance exists for that user.
                qb.where().eq("userId", userId);
                PreparedQuery<MobileBalance> pq = qb.prepare();
                mobileBalance = balanceDao.queryForFirst(pq);
            } catch (SQLException s) {
                s.printStackTrace();
            }

            return mobileBalance;
        }


        /**
         * delete balance by user id
         *
         * @param userId
         */
        public int delete(int userId) {
            // Stays 0 if the delete fails; otherwise it holds the count of rows removed, e.g. 2 if
            // the user had two balance rows.
            int status = 0;
            try {
                DeleteBuilder<MobileBalance, String> qb = balanceDao.deleteBuilder();
                qb.where().eq("userId", userId);
                PreparedDelete<MobileBalance> pq = qb.prepare();
                status = balanceDao.delete(pq);
            } catch (SQLException e) {
                e.printStackTrace();
            }
            return status;
        }


        /**
         * Create new balance, replacing any existing one of the same user
         *
         * @param mobileBalance the balance
         */

        public int create(MobileBalance mobileBalance) {
            try {
                        // Removing the user's existing rows first turns the insert into a
                        // replacement; running it after the insert would delete the new row too.
                        // delete catches its own errors, so a failed delete still lets the insert
                        // run.
                        delete(mobileBalance.getUserId());
                        balanceDao.create(mobileBalance);
            } catch (SQLException e) {
                Log.e("error message", e.toString());
                e.printStackTrace();
            }
            // Returns 0 whether or not the insert succeeded.
            return 0;
        }

        /**
         * Update balance
         *
         * @param mobileBalance
         * @return
         */
        public int update(MobileBalance mobileBalance) {
            int status = 0;
            try {
                // ORMLite matches the row on the entity's id field, so the object must carry the
                // id of a stored row; status is the number of rows changed, 0 when none matched or
                // on error.
                status = balanceDao.update(mobileBalance);
            } catch (SQLException s) {
                s.printStackTrace();
            }

            return status;
        }



}
