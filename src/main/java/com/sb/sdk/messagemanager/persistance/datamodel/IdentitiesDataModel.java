/*
 * Maps each row of the identities table to an object through ORMLite annotations. Each row links
 * to an account by a foreign key and stores a name, a fingerprint, a certificate as raw bytes, a
 * trust string, a key, and integer columns for flags and the last activation. Every mapped column
 * is NOT NULL, and several columns are unique on their own. The getters, setters and constructors
 * copy values in and out without checks, so the database constraints are the only rules applied to
 * a row.
 */
package com.sb.sdk.messagemanager.persistance.datamodel;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * This class is used to represent the entry structure and relationships for the
 * setting identities table of database.
 */
@DatabaseTable(tableName = IdentitiesDataModel.TABLENAME_IDENTITIES)
public class IdentitiesDataModel {
    /**
     * The annotations below read these column and table name constants, and queries elsewhere can
     * use the same names.
     */
    public static final String ACTIVE_IDENTITIES = "active";
    public static final String CERTIFICATE_IDENTITIES = "certificate";

    /* Columns name */
    public static final String FINGERPRINT_IDENTITIES = "fingerprint";
    public static final String KEY_IDENTITIES = "key";
    public static final String LAST_ACTIVATION_IDENTITIES = "last_activation";
    public static final String NAME_IDENTITIES = "name";
    public static final String OWN_IDENTITIES = "ownkey";
    public static final String TABLENAME_IDENTITIES = "identities";
    public static final String TRUST_IDENTITIES = "trust";
    public static final String ACCOUNT_IDENTITIES = "account";
    /**
     * ORMLite stores only the account's id in this column. foreignAutoRefresh loads the full
     * account each time an identity is read. Because of unique, the table holds at most one
     * identity row per account.
     */
    @DatabaseField(columnName = ACCOUNT_IDENTITIES, foreign = true, foreignAutoRefresh = true, canBeNull = false, unique = true)
    private AccountDataModel accountDataModel;
    /**
     * The name must be unique across the whole table, not only within one account.
     */
    @DatabaseField(columnName = NAME_IDENTITIES, canBeNull = false, unique = true)
    private String name;
    /**
     * The flag is kept in an INTEGER column, as the BOOL note says, and it is read and written as
     * an int rather than as a boolean.
     */
    @DatabaseField(columnName = OWN_IDENTITIES, canBeNull = false, dataType = DataType.INTEGER)
    private int ownkey;//BOOL
    /**
     * Because of unique, two identities can never share a fingerprint string.
     */
    @DatabaseField(columnName = FINGERPRINT_IDENTITIES, canBeNull = false, unique = true)
    private String fingerprint;
    /**
     * The certificate is stored as a raw BYTE_ARRAY column. The setter and getter keep and return
     * the same array object, so a caller that changes the array after setting it also changes what
     * this object holds.
     */
    @DatabaseField(columnName = CERTIFICATE_IDENTITIES, canBeNull = false, dataType = DataType.BYTE_ARRAY)
    private byte[] certificate;//BINARY
    @DatabaseField(columnName = TRUST_IDENTITIES, canBeNull = false)
    private String trust;
    /**
     * The active flag is kept as an INTEGER column in the same way as ownkey.
     */
    @DatabaseField(columnName = ACTIVE_IDENTITIES, canBeNull = false, dataType = DataType.INTEGER)
    private int active;//BOOL
    /**
     * The value is held in a Java int, so any stored activation value must fit in 32 bits.
     */
    @DatabaseField(columnName = LAST_ACTIVATION_IDENTITIES, canBeNull = false, dataType = DataType.INTEGER)
    private int last_activation;//INTEGER
    @DatabaseField(columnName = KEY_IDENTITIES, canBeNull = false)
    private String key;

    /**
     * Assigns every field as passed, with no validation. A null reference passed here is only
     * rejected later, when the NOT NULL columns refuse the row on insert.
     */
    public IdentitiesDataModel(AccountDataModel accountDataModel,
                               String name, int ownkey, String fingerprint,
                               byte[] certificate, String trust,
                               int active, int last_activation, String key) {
        this.accountDataModel = accountDataModel;
        this.name = name;
        this.ownkey = ownkey;
        this.fingerprint = fingerprint;
        this.certificate = certificate;
        this.trust = trust;
        this.active = active;
        this.last_activation = last_activation;
        this.key = key;
    }

    /**
     * ORMLite builds instances with this no-argument constructor when it reads rows. The int
     * fields then start at 0 and the references at null until the columns are loaded.
     */
    public IdentitiesDataModel() {

    }

    public AccountDataModel getAccountDataModel() {
        return accountDataModel;
    }

    public void setAccountDataModel(AccountDataModel accountDataModel) {
        this.accountDataModel = accountDataModel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOwnkey() {
        return ownkey;
    }

    public void setOwnkey(int ownkey) {
        this.ownkey = ownkey;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    /**
     * Returns the stored array itself, so a caller that writes into it changes this object's
     * certificate.
     */
    public byte[] getCertificate() {
        return certificate;
    }

    public void setCertificate(byte[] certificate) {
        this.certificate = certificate;
    }

    public String getTrust() {
        return trust;
    }

    public void setTrust(String trust) {
        this.trust = trust;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public int getLast_activation() {
        return last_activation;
    }

    public void setLast_activation(int last_activation) {
        this.last_activation = last_activation;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Joining a byte[] into a string shows its type and identity hash, not its bytes.
     * accountDataModel is shown through its own toString.
     */
    @Override
    public String toString() {
        return "IdentitiesDataModel{" +
                "accountDataModel=" + accountDataModel +
                ", name='" + name + '\'' +
                ", ownkey=" + ownkey +
                ", fingerprint='" + fingerprint + '\'' +
                ", certificate=" + certificate +
                ", trust='" + trust + '\'' +
                ", active=" + active +
                ", last_activation=" + last_activation +
                ", key='" + key + '\'' +
                '}';
    }
}
