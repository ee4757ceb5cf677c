/*
 * Maps each row of the prekeys table to an object through ORMLite annotations. Each row ties an
 * integer id and a key string to an account through a foreign column, and all three columns are
 * NOT NULL. The constructors and accessors only copy values.
 */
package com.sb.sdk.messagemanager.persistance.datamodel;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * This class is used to represent the entry structure and relationships for the
 * setting prekeys table of database.
 */
@DatabaseTable(tableName = PreKeysDataModel.TABLENAME_PREKEY)
public class PreKeysDataModel {
    /**
     * The annotations below read these table and column name constants.
     */
    public static final String ACCOUNT_PREKEY = "account";
    public static final String ID_PREKEY = "id";
    public static final String KEY_PREKEY = "key";
    public static final String TABLENAME_PREKEY = "prekeys";
    /**
     * Only the account's id is stored in this column. foreignAutoRefresh loads the full account
     * each time a prekey is read. Because of unique, the table holds at most one prekey row per
     * account.
     */
    @DatabaseField(columnName = ACCOUNT_PREKEY, foreign = true, foreignAutoRefresh = true, canBeNull = false, unique = true)
    private AccountDataModel accountDataModel;
    /**
     * The unique id applies across the whole table, so two accounts cannot use the same prekey id.
     */
    @DatabaseField(columnName = ID_PREKEY, canBeNull = false, dataType = DataType.INTEGER, unique = true)
    private int id;
    @DatabaseField(columnName = KEY_PREKEY, canBeNull = false)
    private String key;

    public AccountDataModel getAccountDataModel() {
        return accountDataModel;
    }

    public void setAccountDataModel(AccountDataModel accountDataModel) {
        this.accountDataModel = accountDataModel;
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
     * Assigns the values unchecked. A null account or key is only refused on insert by the NOT
     * NULL columns.
     */
    public PreKeysDataModel(AccountDataModel accountDataModel, int id, String key) {
        this.accountDataModel = accountDataModel;
        this.id = id;
        this.key = key;
    }

    /**
     * ORMLite builds instances with this no-argument constructor when it reads rows.
     */
    public PreKeysDataModel() {
    }

    @Override
    public String toString() {
        return "PreKeysDataModel{" +
                "accountDataModel=" + accountDataModel +
                ", id=" + id +
                ", key='" + key + '\'' +
                '}';
    }
}
