/*
 * Maps the same table name as WifiSet but declares only mac, addr and an int code, with no id.
 */
package com.elmelio.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "t_wifiset")
public class WifiSetM {

    @DatabaseField(columnName = "mac")
    public String mac;

    @DatabaseField(columnName = "addr")
    public String addr;

    @DatabaseField(columnName = "re")
    public int re;

}
