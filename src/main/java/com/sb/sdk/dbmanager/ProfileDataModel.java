package com.sb.sdk.dbmanager;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.sb.sdk.profilemanager.ProfileType;
import com.sb.sdk.profilemanager.SipProfileType;

/**
 * One row per account profile in the "profile" table. ORMLite builds the schema from the annotated
 * fields below, so adding, removing or renaming a mapped field changes the table, and an existing
 * database needs a matching upgrade step.
 */
@DatabaseTable (tableName = "profile")
public class ProfileDataModel
{
   
    // Must stay equal to the tableName in the annotation above so that code naming the table by
    // this constant refers to the same table.
    public static final String TABLE_NAME_PROFILE = "profile";
    
    // Each constant is the literal column name used in the annotations below. Changing a value
    // renames the column in the schema, and rows already stored under the old name are not read
    // back into that field.
    public static final String FIELD_NAME_ID = "id";
    public static final String FIELD_NAME_PROFILE_NAME = "profile_name";
    public static final String FIELD_NAME_PROFILE_STATE = "profile_state";
    public static final String FIELD_NAME_PROFILE_TYPE = "profile_type";
    public static final String FIELD_NAME_EXTENSION = "extension";
    public static final String FIELD_NAME_PASSWORD = "password";
    public static final String FIELD_NAME_SERVER_ADDRESS = "server_address";
    public static final String FIELD_NAME_SERVER_PORT = "server_port";
    public static final String FIELD_NAME_SERVER_NAME = "server_name";
    public static final String FIELD_NAME_IS_INBAND = "in_band";
    public static final String FIELD_NAME_OUT_BAND = "out_band";
    public static final String FIELD_NAME_SECURED = "secured";
    public static final String FIELD_NAME_USE_ZRTP = "use_zrtp";
    public static final String FIELD_NAME_SECURED_ACCOUNT = "secured_account";
    public static final String FIELD_NAME_DIALPLANS = "dialplans";
    public static final String FIELD_NAME_IS_REGISTERED = "is_registered";
    public static final String FIELD_NAME_REGISTRATION_MSG = "registration_msg";
    public static final String FIELD_NAME_META_DATA = "meta_data";
    public static final String FIELD_NAME_SIP_PROFILE_TYPE = "sip_profile_type";
    public static final String FIELD_NAME_MESSAGING_STATUS = "messaging_status";
    public static final String FIELD_NAME_MESSAGING_STATUS_MESSAGE = "messaging_status_message";
    public static final String FIELD_NAME_UUID = "uuid";
    public static final String FIELD_NAME_SECURE_MESSAGE = "secure_message";
    public static final String FIELD_NAME_DISPLAY_NAME = "display_name";
    public static final String FIELD_NAME_RING_GROUP = "ring_group";

    // Assigned by the database when the row is created. An object that has not been created yet
    // holds 0.
    @DatabaseField (columnName = FIELD_NAME_ID, generatedId = true)
    private int id;
    @DatabaseField (columnName = FIELD_NAME_PROFILE_NAME, canBeNull = false)
    private String profile_name;
    @DatabaseField (columnName = FIELD_NAME_PROFILE_STATE, canBeNull = false, dataType = DataType.BOOLEAN)
    private boolean profile_state;
    // ENUM_STRING stores the constant's name, not its ordinal. Reordering ProfileType does not
    // affect stored rows, but renaming or removing a constant leaves stored rows with a name that
    // no longer maps to a value.
    @DatabaseField (columnName = FIELD_NAME_PROFILE_TYPE, canBeNull = false, dataType = DataType.ENUM_STRING)
    private ProfileType profile_type;
    @DatabaseField (columnName = FIELD_NAME_EXTENSION, canBeNull = false)
    private String extension;
    @DatabaseField (columnName = FIELD_NAME_PASSWORD, canBeNull = false)
    private String password;
    @DatabaseField (columnName = FIELD_NAME_SERVER_ADDRESS, canBeNull = false)
    private String server_address;
    // Kept as text, so no numeric range check happens here. A port such as 5060 is stored as the
    // string "5060".
    @DatabaseField (columnName = FIELD_NAME_SERVER_PORT, canBeNull = false)
    private String server_port;
    // The default is part of the column definition. Neither constructor sets this field, so an
    // object built with one holds null here.
    @DatabaseField (columnName = FIELD_NAME_SERVER_NAME, canBeNull = true, defaultValue = "unknown")
    private String server_name;
    // This is a primitive field, so an object always supplies true or false, and canBeNull has no
    // effect on what is written. The "false" default only covers rows inserted without this
    // column. The same holds for the other boolean columns below.
    @DatabaseField (columnName = FIELD_NAME_IS_INBAND, canBeNull = true, dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean in_band;
    @DatabaseField (columnName = FIELD_NAME_OUT_BAND, canBeNull = true, dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean out_band;
    @DatabaseField (columnName = FIELD_NAME_SECURED, canBeNull = true, dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean secured;
    @DatabaseField (columnName = FIELD_NAME_USE_ZRTP, canBeNull = true, dataType = DataType.BOOLEAN, defaultValue = "false")
    private boolean use_zrtp;
    @DatabaseField (columnName = FIELD_NAME_SECURED_ACCOUNT, canBeNull = true, dataType = DataType.BOOLEAN, defaultValue =
            "false")
    private boolean secured_account;
    // This is not a column of this table. ORMLite fills it from DialPlanDataModel rows whose
    // foreign field points at this profile, sorted by their "priority" column, which must exist in
    // that model. Eager loading reads all of them whenever a profile is read.
    @ForeignCollectionField (orderColumnName = "priority", columnName = FIELD_NAME_DIALPLANS,
            eager = true)
    private ForeignCollection<DialPlanDataModel> dialplans;

    @DatabaseField (canBeNull = true, columnName = FIELD_NAME_IS_REGISTERED, dataType = DataType.BOOLEAN, defaultValue =
            "false")
    private boolean is_registered;

    @DatabaseField (canBeNull = true, columnName = FIELD_NAME_REGISTRATION_MSG, defaultValue = "Not Registered")
    private String registration_msg;

    // The default must match a SipProfileType constant name, because this column stores enum names
    // rather than ordinals.
    @DatabaseField (canBeNull = false, columnName = FIELD_NAME_SIP_PROFILE_TYPE, dataType = DataType.ENUM_STRING,
            defaultValue = "OFFLINE")
    private SipProfileType sip_profile_type;

    // LONG_STRING maps to a text column without the usual string length limit, so metadata of any
    // size fits.
    @DatabaseField(canBeNull = true,columnName = FIELD_NAME_META_DATA,defaultValue = "",dataType = DataType.LONG_STRING)
    private String meta_data;

    // No canBeNull is given, so ORMLite's default of true applies to this column and the next
    // three.
    @DatabaseField(columnName = FIELD_NAME_MESSAGING_STATUS,dataType = DataType.BOOLEAN,defaultValue = "false")
    private boolean messaging_status;

    @DatabaseField(columnName = FIELD_NAME_MESSAGING_STATUS_MESSAGE,dataType = DataType.STRING,defaultValue = "")
    private String messaging_status_message;

    @DatabaseField(columnName = FIELD_NAME_UUID,dataType = DataType.STRING,defaultValue = "")
    private String uuid;

    @DatabaseField(columnName = FIELD_NAME_SECURE_MESSAGE,dataType = DataType.BOOLEAN,defaultValue = "false")
    private boolean secure_message;

    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_DISPLAY_NAME)
    private String display_name;

    // Both constructors leave this at 0, and creating such an object writes that 0. The -1 default
    // only reaches rows inserted without this column.
    @DatabaseField(canBeNull = true, columnName = FIELD_NAME_RING_GROUP,defaultValue = "-1")
    private int ring_group;

    // ORMLite needs a no-argument constructor to build objects when reading rows. It then sets the
    // fields from the columns.
    public ProfileDataModel()
    {
        super();
    }

    /**
     * <p>
     *     Constructor for profile model
     * </p>
     * @param profile_name      String
     * @param profile_state     boolean
     * @param profile_type      ProfileType
     * @param extension         String
     * @param password          String
     * @param server_address    String
     * @param server_port       String
     * @param secured           boolean
     * @param useZrtp           boolean
     * @param secuedAccount     boolean
     * @param out_band          boolean
     * @param sip_profile_type  SipProfileType
     */
    public ProfileDataModel(String profile_name, boolean profile_state, ProfileType profile_type, String extension, String password,
                            String server_address, String server_port, boolean secured, boolean useZrtp,boolean secuedAccount,
                            boolean in_band, boolean out_band, SipProfileType sip_profile_type,boolean secure_message)
    {
        // Every new profile starts unregistered with messaging off, and both status messages are
        // set to "Not Registered". The id stays 0 until the row is created. server_name,
        // meta_data, uuid, display_name and dialplans stay null, and ring_group stays 0.
        this.profile_name = profile_name;
        this.profile_state = profile_state;
        this.profile_type = profile_type;
        this.extension = extension;
        this.password = password;
        this.server_address = server_address;
        this.server_port = server_port;
        this.is_registered = false;
        this.registration_msg = "Not Registered";
        this.secured = secured;
        this.use_zrtp = useZrtp;
        this.secured_account = secuedAccount;
        this.in_band = in_band;
        this.out_band = out_band;
        this.sip_profile_type = sip_profile_type;
        this.secure_message = secure_message;
        this.messaging_status = false;
        this.messaging_status_message = "Not Registered";
    }


    // Returns 0 until the profile has been created through the DAO. After that it is the database
    // row id.
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }


    /**
     * Getter method
     * @return profile name
     */
    public String getProfile_name() {
        return profile_name;
    }

    /**
     * Setter Method for profile name
     * @param profile_name must be {@link String}
     */
    public void setProfile_name(String profile_name) {
        this.profile_name = profile_name;
    }

    /**
     * Getter method to get state of profile
     * @return true or false by {@link boolean}
     */
    public boolean isProfile_state() {
        return profile_state;
    }

    /**
     * Setter method to store state of profile
     * @param profile_state must be {@link boolean}
     */
    public void setProfile_state(boolean profile_state) {
        this.profile_state = profile_state;
    }

    /**
     * Getter method to get profile type
     * @return {@link ProfileType}
     */
    public ProfileType getProfile_type() {
        return profile_type;
    }

    /**
     * Setter method to set Profile type
     * @param profile_type always enum value of {@link ProfileType}
     */
    public void setProfile_type(ProfileType profile_type) {
        this.profile_type = profile_type;
    }

    /**
     * Getter method to get extension
     * @return extension
     */
    public String getExtension() {
        return extension;
    }

    /**
     * Setter method to set extension value
     * @param extension must be  {@link String} value to set
     */
    public void setExtension(String extension) {
        this.extension = extension;
    }

    /**
     * Getter method to get password value
     * @return {@link String} by getter method
     */
    public String getPassword() {
        return password;
    }

    /**
     * Setter method to set password
     * @param password must be {@link String}
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Getter method to get Server address
     * @return {@link String}
     */
    public String getServer_address() {
        return server_address;
    }

    /**
     * Setter method to set server address
     * @param server_address
     */
    public void setServer_address(String server_address) {
        this.server_address = server_address;
    }

    /**
     * Getter method to get server port
     * @return {@link String}
     */
    public String getServer_port() {
        return server_port;
    }

    /**
     * Setter method to set Server port
     * @param server_port must be {@link String}
     */
    public void setServer_port(String server_port) {
        this.server_port = server_port;
    }

    /**
     * Get server name method, which returns string
     * @return {@link String}
     */
    public String getServer_name()
    {
        return server_name;
    }

    /**
     * set server name method, which sets server name
     * @param server_name must be {@link String}
     */
    public void setServer_name(String server_name)
    {
        this.server_name = server_name;
    }

    /**
     * Getter method
     * @return in band state
     */
    public boolean isIn_band() {
        return in_band;
    }

    /**
     * Setter method
     * @param in_band set in band info
     */
    public void setIn_band(boolean in_band) {
        this.in_band = in_band;
    }

    /**
     * Getter method
     * @return out band state
     */
    public boolean isOut_band() {
        return out_band;
    }

    /**
     * Setter method
     * @param out_band set out band state
     */
    public void setOut_band(boolean out_band) {
        this.out_band = out_band;
    }

    /**
     * Getter method
     * @return if the profile is secured or not
     */
    public boolean isSecured()
    {
        return secured;
    }

    /**
     * Sets if the profile is secured or not
     * @param secured set a value that is is secured or not
     */
    public void setSecured(boolean secured)
    {
        this.secured = secured;
    }

    /**
     * Getter medthod to get if the useZrtp value
     * @return useZrtp value
     */
    public boolean isUseZrtp()
    {
        return use_zrtp;
    }

    /**
     * Setter method to set useZrtp if value is true of false
     * @param useZrtp set value
     */
    public void setUseZrtp(boolean useZrtp)
    {
        this.use_zrtp = useZrtp;
    }

    /**
     * If the account is secured or not mathod
     * @return value
     */
    public boolean isSecuredAccount() { return secured_account; }

    /*
     * Sets if the account is secured or not
     * @param secured_account true or false
     */
    public void setSecuredAccount(boolean secured_account)
    {
        this.secured_account = secured_account;
    }

    /**
     * Getter method to get list of all dial plans
     * @return list of dial plans in collection
     */
    public ForeignCollection<DialPlanDataModel> getDialPlans() {
        // The dial plans are ordered by their priority column. This is null on an object made by a
        // constructor until ORMLite assigns the collection.
        return dialplans;
    }


    /**
     * Getter method to check if registered or not
     * @return true or false
     */
    public boolean is_registered() {
        return is_registered;
    }

    /**
     * Setter method to set if registered or not
     * @param is_registered true or false
     */
    public void setIs_registered(boolean is_registered) {
        this.is_registered = is_registered;
    }

    /**
     * Registration message show from server, if any
     * @return a String message
     */
    public String getRegistration_msg() {
        return registration_msg;
    }

    /**
     * Set registration message
     * @param registration_msg any string message
     */
    public void setRegistration_msg(String registration_msg) {
        this.registration_msg = registration_msg;
    }

    /**
     * Note: It's used for only SIP profiles
     * <p>You may get {@link SipProfileType} from this.</p>
     * @return {@link SipProfileType} object
     */
    public SipProfileType getSip_profile_type() {
        // Never null in stored rows, because the column is declared not null with an OFFLINE
        // default.
        return sip_profile_type;
    }

    /**
     * Use to set {@link SipProfileType}
     * @param sip_profile_type
     */
    public void setSip_profile_type(SipProfileType sip_profile_type) {
        this.sip_profile_type = sip_profile_type;
    }

    /**
     * Get meta data about profile
     * @return meta data
     */
    public String getMeta_data() {
        return meta_data;
    }

    /**
     * Sets extra data or meta data about profile
     * @param meta_data meta data in string format
     */
    public void setMeta_data(String meta_data) {
        this.meta_data = meta_data;
    }

    /**
     * Gets status of messaging
     * @return true or false
     */
    public boolean isMessaging_status() {
        return messaging_status;
    }

    /**
     * Sets messaging status
     * @param messaging_status true or false
     */
    public void setMessaging_status(boolean messaging_status) {
        this.messaging_status = messaging_status;
    }

    /**
     * Gets messaging status message
     * @return messaging status message in string format
     */
    public String getMessaging_status_message() {
        return messaging_status_message;
    }

    /**
     * Sets messaging status message
     * @param messaging_status_message messaging status message in string format
     */
    public void setMessaging_status_message(String messaging_status_message) {
        this.messaging_status_message = messaging_status_message;
    }

    /**
     * Gets generated UUID
     * @return generated UUID
     */
    public String getUUID() {
        return uuid;
    }

    /**
     * Sets generated UUID
     * @param uuid generated UUID
     */
    public void setUUID(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Gets weather it is secured message or not
     * @return true or false
     */
    public boolean isSecure_message() {
        return secure_message;
    }

    /**
     * Sets weather it is secured message or not
     * @param secure_message true or false
     */
    public void setSecure_message(boolean secure_message) {
        this.secure_message = secure_message;
    }

    public String getDisplay_name() {
        return display_name;
    }

    public void setDisplay_name(String displayName) {
        this.display_name = displayName;
    }

    public int getRing_group() {
        return ring_group;
    }

    public void setRing_group(int ringGroup) {
        this.ring_group = ringGroup;
    }

    @Override
    public String toString() {
        return "ProfileDataModel{" +
                "id=" + id +
                ", profile_name='" + profile_name + '\'' +
                ", profile_state=" + profile_state +
                ", profile_type=" + profile_type +
                ", extension='" + extension + '\'' +
                ", password='***'" +
                ", server_address='" + server_address + '\'' +
                ", server_port='" + server_port + '\'' +
                ", server_name='" + server_name + '\'' +
                ", in_band=" + in_band +
                ", out_band=" + out_band +
                ", secured=" + secured +
                ", use_zrtp=" + use_zrtp +
                ", secured_account=" + secured_account +
                ", dialplans=" + dialplans +
                ", is_registered=" + is_registered +
                ", registration_msg='" + registration_msg + '\'' +
                ", sip_profile_type=" + sip_profile_type +
                ", meta_data='" + meta_data + '\'' +
                ", messaging_status=" + messaging_status +
                ", messaging_status_message='" + messaging_status_message + '\'' +
                ", uuid='" + uuid + '\'' +
                ", secure_message=" + secure_message +
                ", display_name='" + display_name + '\'' +
                ", ring_group=" + ring_group +
                '}';
    }
}
