/*
 * ORMLite mapping of t_clockset, keyed by a String id, holding int settings plus two generic list
 * fields.
 */
package com.elmelio.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "t_clockset")
public class ClockSet<T, D> {

    @DatabaseField(columnName = "id", id = true)
    public String id;

    @DatabaseField(columnName = "partId")
    public String partId;

    @DatabaseField(columnName = "isWifiCheck")
    public int isWifiCheck;

    @DatabaseField(columnName = "isQuickCheck")
    public int isQuickCheck;

    @DatabaseField(columnName = "range")
    public int range;

    @DatabaseField(columnName = "isNoRangeCheck")
    public int isNoRangeCheck;

    /**
     * Not annotated, so ORMLite neither stores nor loads this or checkAddrList.
     */
    public T wifiSetList;

    public D checkAddrList;

}
