/*
 * Maps each row of the presence_templates table to an object through ORMLite annotations. Each
 * template stores a uuid, a last-used integer, a message and a status, all NOT NULL. The
 * constructors and accessors only copy these values.
 */
package com.sb.sdk.messagemanager.persistance.datamodel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * This class is used to represent the entry structure and relationships for the
 * setting presence_templates table of database.
 */
@DatabaseTable(tableName = PresenceTemplateDataModel.TABELNAME_PRESENCE)
public class PresenceTemplateDataModel {

    /**
     * The annotation on the class and any queries refer to the table through this constant,
     * spelled as it is.
     */
    public static final String TABELNAME_PRESENCE = "presence_templates";
    public static final String LAST_USED_PRESENCE = "last_used";
    public static final String MESSAGE_PRESENCE = "message";
    public static final String STATUS_PRESENCE = "status";
    public static final String UUID_PRESENCE = "uuid";

    /**
     * uuid is neither declared as the id nor marked unique. ORMLite therefore has no id field for
     * this class, so its update and delete-by-id calls cannot be used, and rows must be found by
     * column queries.
     */
    @DatabaseField(columnName = UUID_PRESENCE, canBeNull = false)
    private String uuid;
    /**
     * The last_used value is held in a Java int, so it must fit in 32 bits.
     */
    @DatabaseField(columnName = LAST_USED_PRESENCE, canBeNull = false)
    private int last_used;
    /**
     * Each unique flag applies to its own column. Two templates with different messages but the
     * same status "away" still conflict on the status column.
     */
    @DatabaseField(columnName = MESSAGE_PRESENCE, canBeNull = false, unique = true)
    private String message;
    @DatabaseField(columnName = STATUS_PRESENCE, canBeNull = false, unique = true)
    private String status;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getLast_used() {
        return last_used;
    }

    public void setLast_used(int last_used) {
        this.last_used = last_used;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Assigns the values unchecked. The NOT NULL and unique columns only reject bad rows when they
     * are stored.
     */
    public PresenceTemplateDataModel(String uuid, int last_used, String message, String status) {
        this.uuid = uuid;
        this.last_used = last_used;
        this.message = message;
        this.status = status;
    }

    public PresenceTemplateDataModel() {
    }

    /**
     * The output is labelled PresenceDataModel, not the class name, which matters when searching
     * logs.
     */
    @Override
    public String toString() {
        return "PresenceDataModel{" +
                "uuid='" + uuid + '\'' +
                ", last_used=" + last_used +
                ", message='" + message + '\'' +
                ", status='" + status + '\'' +
                '}';
    }
}
