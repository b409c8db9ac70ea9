/*
 * Generic wrapper for table t_set pairing a user with a clock setting and a few per-user options.
 */
package com.elmelio.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "t_set")

public class UserEntity<T, D> {

   /**
    * Has no DatabaseField annotation, so ORMLite does not persist it.
    */
   public UserData user;

    @DatabaseField(columnName = "clockset")
    public ClockSet<T, D> clockset;

    @DatabaseField(columnName = "intervalTime")
    public String intervalTime;

    @DatabaseField(columnName = "isAutoGetPosition")
    public String isAutoGetPosition;

    @DatabaseField(columnName = "isCheckIn")
    public int isCheckIn;

    public UserEntity() {
    }



}
