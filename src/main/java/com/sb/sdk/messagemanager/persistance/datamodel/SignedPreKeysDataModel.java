/*
 * Maps each row of the signed_prekeys table to an object through ORMLite annotations. Each row
 * ties an integer id and a key string to an account through a foreign column, and all three are
 * NOT NULL. The constructors and accessors only copy values.
 */
package com.sb.sdk.messagemanager.persistance.datamodel;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * This class is used to represent the entry structure and relationships for the
 * setting signed_prekeys table of database.
 */
@DatabaseTable(tableName = SignedPreKeysDataModel.TABLENAME_SIGNED_PREKEY)
public class SignedPreKeysDataModel {
    /**
     * The annotations below read these table and column name constants.
     */
    public static final String ACCOUNT_SIGNED_PREKEY = "account";
    public static final String ID_SIGNED_PREKEY = "id";
    public static final String KEY_SIGNED_PREKEY = "key";
    public static final String TABLENAME_SIGNED_PREKEY = "signed_prekeys";
    /**
     * Only the account's id is stored here, and foreignAutoRefresh loads the full account on each
     * read. Because of unique, the table holds at most one signed prekey row per account.
     */
    @DatabaseField(columnName = ACCOUNT_SIGNED_PREKEY, foreign = true, foreignAutoRefresh = true, canBeNull = false, unique = true)
    private AccountDataModel accountDataModel;
    /**
     * The unique id applies across the whole table, so no two accounts can use the same signed
     * prekey id.
     */
    @DatabaseField(columnName = ID_SIGNED_PREKEY, canBeNull = false, dataType = DataType.INTEGER, unique = true)
    private int id;
    @DatabaseField(columnName = KEY_SIGNED_PREKEY, canBeNull = false)
    private String key;

    @Override
    public String toString() {
        return "SignedPreKeysDataModel{" +
                "accountDataModel=" + accountDataModel +
                ", id=" + id +
                ", key='" + key + '\'' +
                '}';
    }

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
     * ORMLite builds instances with this no-argument constructor when it reads rows.
     */
    public SignedPreKeysDataModel() {
    }

    /**
     * Assigns the values unchecked. The NOT NULL and unique columns only refuse bad rows when they
     * are stored.
     */
    public SignedPreKeysDataModel(AccountDataModel accountDataModel, int id, String key) {
        this.accountDataModel = accountDataModel;
        this.id = id;
        this.key = key;
    }
}
