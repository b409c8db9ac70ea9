/*
 * ORMLite mapping of table t_user, keyed by a String id, with identity fields, a check-in flag
 * stored as int, and the latest coordinates, time and address.
 */
package com.elmelio.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "t_user")
public class UserData  {

    @DatabaseField(columnName = "id", id = true)
    public String id;

    @DatabaseField(columnName = "custId")
    public String custId;

    @DatabaseField(columnName = "userNo")
    public String userNo;

    @DatabaseField(columnName = "userName")
    public String userName;

    /**
     * Stored as int, with no fixed range enforced here.
     */
    @DatabaseField(columnName = "isCheckIn")
    public int isCheckIn;

    @DatabaseField(columnName = "semaAptag") // 标签
    public String semaAptag;

    @DatabaseField(columnName = "newLongitude") // 最新经度
    public double newLongitude;

    /**
     * Latitude half of the latest position, paired with newLongitude.
     */
    @DatabaseField(columnName = "newLatitude")
    public double newLatitude;

    @DatabaseField(columnName = "time") // 时间
    public String time;


    @DatabaseField(columnName = "address") // 位置
    public String address;

}
