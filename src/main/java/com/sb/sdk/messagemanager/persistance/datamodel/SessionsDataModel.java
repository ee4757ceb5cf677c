/*
 * Maps each row of the sessions table to an object through ORMLite annotations. Each row links an
 * account, by a foreign column, to a device id, an integer id and a key string, all NOT NULL. The
 * constructors and accessors only copy values, so the uniqueness rules on the columns are applied
 * only by the database.
 */
package com.sb.sdk.messagemanager.persistance.datamodel;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * This class is used to represent the entry structure and relationships for the
 * setting sessions table of database.
 */
@DatabaseTable(tableName = SessionsDataModel.TABLENAME_SESSION)
public class SessionsDataModel {
    /**
     * The annotations below read these table and column name constants.
     */
    public static final String DEVICE_ID_SESSION = "device_id";
    public static final String ID_SESSION = "id";
    public static final String TABLENAME_SESSION = "sessions";

    /* Column names */
    public static final String KEY_SESSION = "key";
    public static final String ACCOUNT_SESSION = "account";
    /**
     * Only the account's id is stored in this column, and foreignAutoRefresh loads the full
     * account on each read. Because of unique, the table admits one session row per account.
     */
    @DatabaseField(columnName = ACCOUNT_SESSION, foreign = true, foreignAutoRefresh = true, canBeNull = false, unique = true)
    private AccountDataModel accountDataModel;
    /**
     * device_id and id are each unique on their own, not as a pair. The rows (device 1, id 5) and
     * (device 1, id 6) conflict on device_id.
     */
    @DatabaseField(columnName = DEVICE_ID_SESSION, canBeNull = false, dataType = DataType.INTEGER, unique = true)
    private int device_id;
    @DatabaseField(columnName = ID_SESSION, canBeNull = false, dataType = DataType.INTEGER, unique = true)
    private int id;
    @DatabaseField(columnName = KEY_SESSION, canBeNull = false)
    private String key;

    /**
     * Assigns the values unchecked. Null references or repeated unique values only fail when the
     * row is inserted.
     */
    public SessionsDataModel(AccountDataModel accountDataModel, int device_id,
                             int id, String key) {
        this.accountDataModel = accountDataModel;
        this.device_id = device_id;
        this.id = id;
        this.key = key;
    }

    /**
     * ORMLite builds instances with this no-argument constructor when it reads rows.
     */
    public SessionsDataModel() {
    }

    public AccountDataModel getAccountDataModel() {
        return accountDataModel;
    }

    public void setAccountDataModel(AccountDataModel accountDataModel) {
        this.accountDataModel = accountDataModel;
    }

    public int getDevice_id() {
        return device_id;
    }

    public void setDevice_id(int device_id) {
        this.device_id = device_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * The account is shown through its own toString, which includes the loaded account fields once
     * auto-refresh has run.
     */
    @Override
    public String toString() {
        return "SessionsDataModel{" +
                "accountDataModel=" + accountDataModel +
                ", device_id=" + device_id +
                ", id=" + id +
                ", key='" + key + '\'' +
                '}';
    }
}
