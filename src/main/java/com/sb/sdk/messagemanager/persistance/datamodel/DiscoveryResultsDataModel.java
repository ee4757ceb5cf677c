/*
 * Maps each row of the discovery_results table to an object through ORMLite annotations. The
 * string constants give the table and column names, and the annotations below use them, so queries
 * elsewhere can match the schema exactly. The getters, setters and constructors only move values
 * in and out of the three text fields.
 */
package com.sb.sdk.messagemanager.persistance.datamodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * This class is used to represent the entry structure and relationships for the
 * setting discovery_results table of database.
 */
@DatabaseTable(tableName = DiscoveryResultsDataModel.TABLENAME_DISCONVERY)
public class DiscoveryResultsDataModel {
    /**
     * The annotations below read these column-name constants, so changing one renames the column
     * that ORMLite creates and queries.
     */
    public static final String HASH_DISCONVERY = "hash";
    public static final String VER_DISCONVERY = "ver";
    public static final String RESULT_DISCONVERY = "result";
    /* Table name */
    public static final String TABLENAME_DISCONVERY = "discovery_results";
    /**
     * Each unique flag applies to its own column, not to the pair. The rows ("a","1") and
     * ("b","1") therefore conflict on ver even though their hashes differ.
     */
    @DatabaseField(columnName = HASH_DISCONVERY, canBeNull = false, unique = true)
    private String hash;
    @DatabaseField(columnName = VER_DISCONVERY, canBeNull = false, unique = true)
    private String ver;
    /**
     * The result column is NOT NULL but not unique, so any number of rows may hold the same result
     * text.
     */
    @DatabaseField(columnName = RESULT_DISCONVERY, canBeNull = false)
    private String result;

    @Override
    public String toString() {
        return "DiscoveryResultsDataModel{" +
                "hash='" + hash + '\'' +
                ", ver='" + ver + '\'' +
                ", result='" + result + '\'' +
                '}';
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * ORMLite builds instances with this no-argument constructor when it reads rows, and then
     * fills the fields from the columns.
     */
    public DiscoveryResultsDataModel() {
    }

    public DiscoveryResultsDataModel(String hash, String ver, String result) {
        this.hash = hash;
        this.ver = ver;
        this.result = result;
    }
}
