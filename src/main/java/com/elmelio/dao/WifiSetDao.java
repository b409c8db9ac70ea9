/*
 * Singleton ORMLite access layer for WifiSet rows, using the Dao from the shared DataBaseHelper.
 * Each method catches SQLException and only prints it; query returns null when the read fails, so
 * callers must allow for both null and an empty list.
 */
package com.elmelio.dao;

import android.content.Context;

import com.elmelio.entity.WifiSet;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class WifiSetDao {

    private static WifiSetDao wifiSetDao;
    private DataBaseHelper helper;
    private Context context;
    public Dao<WifiSet, Integer> wifiSetDaoOpe;

    public WifiSetDao(Context context) {
        this.context = context;
        try {
            helper = DataBaseHelper.getHelper(context);
            wifiSetDaoOpe = helper.getDao(WifiSet.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取单例
     */
    public static WifiSetDao getInstance(Context context) {
        if (wifiSetDao == null) {
            synchronized (WifiSetDao.class) {
                if (wifiSetDao == null) {
                    wifiSetDao = new WifiSetDao(context);
                }
            }
        }
        return wifiSetDao;
    }

    // 增加一个WifiSet
    public void add(WifiSet wifiSet) {
        try {
            wifiSetDaoOpe.create(wifiSet);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // 增加WifiSet列表的数据
    public void addAll(List<WifiSet> list) {
        // Skips null or empty input; otherwise ORMLite inserts every element.
        if (list != null && list.size() > 0) {
            try {
                wifiSetDaoOpe.create(list);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    // 更新一个WifiSet
    public void update(WifiSet wifiSet) {
        try {
            // The row is found by the id field, WifiSet's declared primary key.
            wifiSetDaoOpe.update(wifiSet);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // 查询全部WifiSet
    public List<WifiSet> query() {
        List<WifiSet> wifiSets = null;
        try {
            wifiSets = wifiSetDaoOpe.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return wifiSets;
    }

    // 删除全部WifiSet
    public void delete() {

        // Clears the table by deleting the full list that query returns; skipped when that list is
        // null or empty.
        List<WifiSet> list = query();
        if (list != null && list.size() > 0) {
            try {
                wifiSetDaoOpe.delete(list);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }


}
