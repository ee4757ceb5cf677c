/*
 * Holds one dial-plan rule that is tied to a profile by profileId: a name, a number to match, a
 * prefix to remove and a prefix to add, plus an id and a priority. It can be written to an Android
 * Parcel and rebuilt from one, which is how Profile carries its list of plans. writeToParcel and
 * the Parcel constructor must keep the same field order. equals and hashCode both cover all seven
 * fields, so equal plans hash alike.
 */
package com.sb.sdk.profilemanager;

import android.os.Parcel;
import android.os.Parcelable;

public class DialPlan implements Parcelable {
    private int id;
    private String name;
    private String matchNumber;
    private String removePrefix;
    private String addPrefix;
    private int priority;
    private int profileId;

    public DialPlan() {
    }

    /**
     * Leaves id at the int default 0 and fixes priority at 0; setId and setPriority can change
     * both later.
     */
    public DialPlan(String name, String matchNumber, String removePrefix, String addPrefix, int profileId) {
        this.name = name;
        this.matchNumber = matchNumber;
        this.removePrefix = removePrefix;
        this.addPrefix = addPrefix;
        this.priority = 0;
        this.profileId = profileId;
    }

    /**
     * Sets every field, including id and priority, for a plan whose values are already known.
     */
    public DialPlan(int id, String name, String matchNumber, String removePrefix, String addPrefix, int priority, int profileId) {
        this.id = id;
        this.name = name;
        this.matchNumber = matchNumber;
        this.removePrefix = removePrefix;
        this.addPrefix = addPrefix;
        this.priority = priority;
        this.profileId = profileId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMatchNumber() {
        return matchNumber;
    }

    public void setMatchNumber(String matchNumber) {
        this.matchNumber = matchNumber;
    }

    public String getRemovePrefix() {
        return removePrefix;
    }

    public void setRemovePrefix(String removePrefix) {
        this.removePrefix = removePrefix;
    }

    public String getAddPrefix() {
        return addPrefix;
    }

    public int getProfileId() {
        return profileId;
    }

    public void setProfileId(int profileId) {
        this.profileId = profileId;
    }

    public void setAddPrefix(String addPrefix) {
        this.addPrefix = addPrefix;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This is the wire order: the int id, four strings, then priority and profileId. The
        // Parcel constructor reads in exactly this sequence, so adding or moving a field means
        // changing both methods.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.matchNumber);
        dest.writeString(this.removePrefix);
        dest.writeString(this.addPrefix);
        dest.writeInt(this.priority);
        dest.writeInt(this.profileId);
    }

    /**
     * Reads fields back in the order writeToParcel wrote them. Reading out of order gives no
     * error; it would just put, for example, matchNumber into name.
     */
    protected DialPlan(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.matchNumber = in.readString();
        this.removePrefix = in.readString();
        this.addPrefix = in.readString();
        this.priority = in.readInt();
        this.profileId = in.readInt();
    }

    /**
     * Lets Parcel rebuild DialPlan objects and arrays, for example when Profile calls
     * createTypedArrayList with this creator.
     */
    public static final Creator<DialPlan> CREATOR = new Creator<DialPlan>() {
        @Override
        public DialPlan createFromParcel(Parcel source) {
            return new DialPlan(source);
        }

        @Override
        public DialPlan[] newArray(int size) {
            return new DialPlan[size];
        }
    };

    @Override
    public String toString() {
        return "DialPlan{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", matchNumber='" + matchNumber + '\'' +
                ", removePrefix='" + removePrefix + '\'' +
                ", addPrefix='" + addPrefix + '\'' +
                ", priority=" + priority +
                ", profileId=" + profileId +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        DialPlan dialPlan = (DialPlan) o;

        // The ints are compared first. name and matchNumber are then dereferenced with no null
        // check, so both must be non-null here. removePrefix and addPrefix may be null, and a null
        // matches only another null.
        if (id != dialPlan.id) return false;
        if (priority != dialPlan.priority) return false;
        if (profileId != dialPlan.profileId) return false;
        if (!name.equals(dialPlan.name)) return false;
        if (!matchNumber.equals(dialPlan.matchNumber)) return false;
        if (removePrefix != null ? !removePrefix.equals(dialPlan.removePrefix) : dialPlan.removePrefix != null)
            return false;
        return addPrefix != null ? addPrefix.equals(dialPlan.addPrefix) : dialPlan.addPrefix == null;
    }

    @Override
    public int hashCode() {
        int result = id;
        // name and matchNumber must be non-null here as in equals. Null prefixes add 0, so two
        // plans that differ only by null versus absent prefix state still hash alike.
        result = 31 * result + name.hashCode();
        result = 31 * result + matchNumber.hashCode();
        result = 31 * result + (removePrefix != null ? removePrefix.hashCode() : 0);
        result = 31 * result + (addPrefix != null ? addPrefix.hashCode() : 0);
        result = 31 * result + priority;
        result = 31 * result + profileId;
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
