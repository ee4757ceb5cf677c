/*
 * Stores one row of the ORMLite "recent" table and lets that row travel between Android components
 * as a Parcelable. ORMLite builds rows through the no-argument constructor and fills the annotated
 * private fields directly. The getters and setters cover every column, except that id has only a
 * getter because the database generates it. writeToParcel and the Parcel constructor move all
 * thirteen columns in one fixed order, and the platform calls CREATOR to rebuild an instance.
 * toString lists the declared fields by reflection for logging.
 */
package com.sb.sdk.dbmanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.lang.reflect.Field;

@DatabaseTable(tableName = "recent")
public class RecentDataModel implements Parcelable {

    /**
     * The database assigns this key on insert, and ORMLite writes the new key back into this field
     * after a create, so a model not yet saved holds 0.
     */
    @DatabaseField(generatedId = true)
    private int id;

    /**
     * canBeNull = false makes this a NOT NULL column, so creating a row while the number is still
     * null fails with an SQLException.
     */
    @DatabaseField(canBeNull = false)
    private String destination_phone_number;
    @DatabaseField(canBeNull = false)
    private long start_timer;
    /**
     * The table default of 0 matches the Java default of an unset long, so a row created without a
     * duration reads back as 0 either way.
     */
    @DatabaseField(canBeNull = true, defaultValue = "0")
    private long duration;
    @DatabaseField(canBeNull = true, defaultValue = "0")
    private long contact_reference;
    @DatabaseField(canBeNull = false)
    private int communication_type;
    @DatabaseField(canBeNull = false)
    private int communication_type_category;
    @DatabaseField(canBeNull = true, defaultValue = "0")
    private int message_type;
    @DatabaseField(canBeNull = true, defaultValue = "0")
    private int message_status;
    @DatabaseField(canBeNull = true)
    private String meta_data;
    @DatabaseField(canBeNull = false, defaultValue = "0")
    private int paid_status;

    //group by data
    @DatabaseField(canBeNull = true)
    private String group_by_data;

    @DatabaseField(canBeNull = true)
    private int user_id;

    /**
     * There is no setter, so only ORMLite and the Parcel constructor give this field a value.
     */
    public int getId() {
        return id;
    }

    public String getDestination_phone_number() {
        return destination_phone_number;
    }

    public void setDestination_phone_number(String destination_phone_number) {
        this.destination_phone_number = destination_phone_number;
    }

    public long getStart_timer() {
        return start_timer;
    }

    public void setStart_timer(long start_timer) {
        this.start_timer = start_timer;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getContact_reference() {
        return contact_reference;
    }

    public void setContact_reference(long contact_reference) {
        this.contact_reference = contact_reference;
    }

    public int getCommunication_type() {
        return communication_type;
    }

    public void setCommunication_type(int communication_type) {
        this.communication_type = communication_type;
    }

    public int getCommunication_type_category() {
        return communication_type_category;
    }

    public void setCommunication_type_category(int communication_type_category) {
        this.communication_type_category = communication_type_category;
    }

    public int getMessage_type() {
        return message_type;
    }

    public void setMessage_type(int message_type) {
        this.message_type = message_type;
    }

    public int getMessage_status() {
        return message_status;
    }

    public void setMessage_status(int message_status) {
        this.message_status = message_status;
    }

    public String getMeta_data() {
        return meta_data;
    }

    public void setMeta_data(String meta_data) {
        this.meta_data = meta_data;
    }

    public int getPaid_status() {
        return paid_status;
    }

    public void setPaid_status(int paid_status) {
        this.paid_status = paid_status;
    }

    public String getGroup_by_data() {
        return group_by_data;
    }

    public void setGroup_by_data(String group_by_data) {
        this.group_by_data = group_by_data;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        // Uses the platform line separator, so the output has one line per field between the
        // braces.
        String newLine = System.getProperty("line.separator");

        result.append(this.getClass().getName());
        result.append(" Object {");
        result.append(newLine);

        //determine fields declared in this class only (no fields of superclass)
        Field[] fields = this.getClass().getDeclaredFields();

        //print field names paired with their values
        for (Field field : fields) {
            // getDeclaredFields returns fields in no fixed order and includes the static CREATOR,
            // so that field appears next to the columns.
            result.append("  ");
            try {
                result.append(field.getName());
                result.append(": ");
                //requires access to private field:
                result.append(field.get(this));
            } catch (IllegalAccessException ex) {
                // field.get may read the private fields because the call is made from their own
                // class. If access is still refused, the exception is printed and that field's
                // line ends after the colon.
                System.out.println(ex);
            }
            result.append(newLine);
        }
        result.append("}");
        return result.toString();
    }

    /**
     * ORMLite builds rows through this constructor.
     */
    public RecentDataModel() {
    }

    /**
     * Reads the fields in the order {@link #writeToParcel(Parcel, int)} writes them, id included.
     */
    protected RecentDataModel(Parcel in) {
        // A string written as null reads back as null, so nullable columns survive the round trip.
        // Every read must stay in the same order and type as writeToParcel, or each later field
        // takes the wrong bytes.
        id = in.readInt();
        destination_phone_number = in.readString();
        start_timer = in.readLong();
        duration = in.readLong();
        contact_reference = in.readLong();
        communication_type = in.readInt();
        communication_type_category = in.readInt();
        message_type = in.readInt();
        message_status = in.readInt();
        meta_data = in.readString();
        paid_status = in.readInt();
        group_by_data = in.readString();
        user_id = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing id first keeps the database key, so a model rebuilt from the parcel still refers
        // to the same row.
        dest.writeInt(id);
        dest.writeString(destination_phone_number);
        dest.writeLong(start_timer);
        dest.writeLong(duration);
        dest.writeLong(contact_reference);
        dest.writeInt(communication_type);
        dest.writeInt(communication_type_category);
        dest.writeInt(message_type);
        dest.writeInt(message_status);
        dest.writeString(meta_data);
        dest.writeInt(paid_status);
        dest.writeString(group_by_data);
        dest.writeInt(user_id);
    }

    @Override
    public int describeContents() {
        // 0 says the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Android finds this static field by name to rebuild instances from a parcel. newArray gives
     * correctly typed arrays of them.
     */
    public static final Parcelable.Creator<RecentDataModel> CREATOR = new Parcelable.Creator<RecentDataModel>() {
        @Override
        public RecentDataModel createFromParcel(Parcel in) {
            return new RecentDataModel(in);
        }

        @Override
        public RecentDataModel[] newArray(int size) {
            return new RecentDataModel[size];
        }
    };
}
