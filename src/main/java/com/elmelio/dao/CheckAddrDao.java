/*
 * Singleton ORMLite access layer for CheckAddr rows, using the Dao obtained from the shared
 * DataBaseHelper. Each operation catches SQLException and only prints it, so callers see no
 * failure; query returns null when the read fails.
 */
package com.elmelio.dao;

import android.content.Context;

import com.elmelio.entity.CheckAddr;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class CheckAddrDao {

    private DataBaseHelper helper;
    private Context context;
    public Dao<CheckAddr, Integer> checkAddrDaoOpe;

    public CheckAddrDao(Context context) {
        this.context = context;
        try {
            helper = DataBaseHelper.getHelper(context);
            checkAddrDaoOpe = helper.getDao(CheckAddr.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    private static CheckAddrDao checkAddrDao;

    /**
     * 获取单例
     */
    public static CheckAddrDao getInstance(Context context) {
        if (checkAddrDao == null) {
            synchronized (CheckAddrDao.class) {
                if (checkAddrDao == null) {
                    checkAddrDao = new CheckAddrDao(context);
                }
            }
        }
        return checkAddrDao;
    }

    // 增加一个CheckAddr
    public void add(CheckAddr addr) {
        try {
            checkAddrDaoOpe.create(addr);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // 增加CheckAddr列表的数据
    public void addAll(List<CheckAddr> list) {
        // Null or empty lists are skipped; otherwise ORMLite inserts every element.
        if (list != null && list.size() > 0) {
            try {
                checkAddrDaoOpe.create(list);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    // 更新一个CheckAddr
    public void update(CheckAddr addr) {
        try {
            // ORMLite matches the row by the id field, the primary key declared on CheckAddr.
            checkAddrDaoOpe.update(addr);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // 查询全部CheckAddr
    public List<CheckAddr> query() {
        List<CheckAddr> addrs = null;
        try {
            addrs = checkAddrDaoOpe.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return addrs;
    }

    // 删除全部CheckAddr
    public void delete() {

        // Deletes by reading every row and passing that list to the Dao; nothing happens when the
        // table is empty or the read failed.
        List<CheckAddr> list = query();
        if (list != null && list.size() > 0) {
            try {
                checkAddrDaoOpe.delete(list);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }


}
