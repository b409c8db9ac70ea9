/*
 * ORMLite mapping of table t_checkaddr: a named location with latitude and longitude, keyed by a
 * String id.
 */
package com.elmelio.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "t_checkaddr")
public class CheckAddr {

    @DatabaseField(columnName = "id", id = true)
    public String id;

    @DatabaseField(columnName = "addrName")
    public String addrName;

    @DatabaseField(columnName = "lat")
    public double lat;

    @DatabaseField(columnName = "lon")
    public double lon;

    /**
     * Shares its column name with WifiSet.setId.
     */
    @DatabaseField(columnName = "setId")
    public String setId;
}
