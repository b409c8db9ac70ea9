/*
 * Singleton ORMLite access layer for ClockSet, treated as a single record: query and delete act
 * only on the first row returned by queryForAll. SQLException is caught and printed in every
 * method, so failures reach callers only as a null query result or no effect.
 */
package com.elmelio.dao;

import android.content.Context;

import com.elmelio.entity.ClockSet;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class ClockSetDao {

    private static ClockSetDao clockSetDao;
    private DataBaseHelper helper;
    private Context context;
    public Dao<ClockSet, Integer> clockSetDaoOpe;

    public ClockSetDao(Context context) {
        this.context = context;
        try {
            helper = DataBaseHelper.getHelper(context);
            clockSetDaoOpe = helper.getDao(ClockSet.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取单例
     */
    public static ClockSetDao getInstance(Context context) {
        if (clockSetDao == null) {
            synchronized (ClockSetDao.class) {
                if (clockSetDao == null) {
                    clockSetDao = new ClockSetDao(context);
                }
            }
        }
        return clockSetDao;
    }

    // 增加一个ClockSet
    public void add(ClockSet clockSet) {
        try {
            clockSetDaoOpe.create(clockSet);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // 更新一个ClockSet
    public void update(ClockSet clockSet) {
        try {
            clockSetDaoOpe.update(clockSet);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // 查询第一个ClockSet
    public ClockSet query() {
        ClockSet clockSet = null;
        try {
            // Reads all rows and keeps index 0, so with several rows the rest are ignored; null
            // when the table is empty or the read fails.
            List<ClockSet> list = clockSetDaoOpe.queryForAll();
            if (list != null && list.size() > 0) {
                clockSet = list.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return clockSet;
    }

    public void delete() {

        // Removes only the row query returns; does nothing when there is none.
        ClockSet clockSet = query();
        if (clockSet != null) {
            try {
                clockSetDaoOpe.delete(clockSet);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }


}
