/*
 * ORMLite mapping of t_checkresultset with an int code and a message; it declares no id field.
 */
package com.elmelio.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "t_checkresultset")
public class CheckResultSet {

    @DatabaseField(columnName = "re" )
    public int re;

    @DatabaseField(columnName = "msg")
    public String msg;

}
