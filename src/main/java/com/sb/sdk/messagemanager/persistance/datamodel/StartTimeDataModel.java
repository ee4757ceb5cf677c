/*
 * Maps each row of the start_times table to an object through ORMLite annotations. Each row holds
 * one NOT NULL timestamp, and no field is declared as the id, so rows are found by querying the
 * column.
 */
package com.sb.sdk.messagemanager.persistance.datamodel;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * This class is used to represent the entry structure and relationships for the
 * setting start_times table of database.
 */
@DatabaseTable(tableName = StartTimeDataModel.TABLENAME_START_TIMES)
public class StartTimeDataModel {
    /**
     * The field is mapped to the column named timestamp, which this constant supplies.
     */
    public static final String ID_START_TIMES = "timestamp";
    public static final String TABLENAME_START_TIMES = "start_times";
    /**
     * The value is held in a Java int, so any stored timestamp must fit in 32 bits.
     */
    @DatabaseField(columnName = ID_START_TIMES, canBeNull = false, dataType = DataType.BIG_DECIMAL_NUMERIC)
    private int timestamp;//TIMESTAMP

    @Override
    public String toString() {
        return "StartTimeDataModel{" +
                "timestamp=" + timestamp +
                '}';
    }

    public int getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public StartTimeDataModel() {
    }

    /**
     * Stores the given timestamp unchanged.
     */
    public StartTimeDataModel(int timestamp) {
        this.timestamp = timestamp;
    }
}
