/*
 * ORMLite mapping of t_wifiset: a Wi-Fi name and MAC address keyed by a String id and carrying a
 * setId.
 */
package com.elmelio.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "t_wifiset")
public class WifiSet {

    @DatabaseField(columnName = "id", id = true)
    public String id;

    @DatabaseField(columnName = "setId")
    public String setId;

    @DatabaseField(columnName = "wifiname")
    public String wifiName;

    @DatabaseField(columnName = "mac")
    public String mac;

    /**
     * Not persisted; exists only in memory.
     */
    public boolean ok;
}
