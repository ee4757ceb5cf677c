/*
 * Holds one router's configuration as a plain data object that Gson can fill from JSON, that
 * Android can pass between components as a Parcel, and that can be duplicated with copy() and
 * printed with toString(). Most fields carry @Expose, so a Gson instance built to require that
 * annotation reads and writes them under their field names. extension and discovereState opt out
 * of JSON and exist only in memory, in parcels and in copies. The Parcel constructor and
 * writeToParcel must handle the same fields in the same order with matching types, because a
 * parcel holds raw values with no field names.
 */
package com.sb.sdk.autodiscovery;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.sb.sdk.profilemanager.DialPlan;

import java.util.Arrays;

/**
 * Implementing Parcelable needs the public static CREATOR field below. The Android framework finds
 * it by reflection when it unparcels, so removing or renaming it compiles fine but fails at
 * runtime.
 */
public class RouterProfile implements Parcelable {

    /**
     * id is parcelled with writeInt/readInt, unlike the String fields. When the JSON has no id
     * key, it keeps its default of 0.
     */
    @Expose
    private int id;
    @Expose
    private String name;
    @Expose
    private String manufacturer;
    @Expose
    private String start_ext;
    @Expose
    private String end_ext;
    /**
     * Six role blocks follow the same shape: cabin, pilot, guest, vvip, vip and secretary. Each
     * has an iax triple and a sip triple of start extension, end extension and password. Every
     * value is stored as the String it arrived as, and nothing in this class parses it or compares
     * start with end.
     */
    @Expose
    private String cabin_iax_start_ext;
    @Expose
    private String cabin_iax_end_ext;
    @Expose
    private String cabin_iax_password;
    @Expose
    private String cabin_sip_start_ext;
    @Expose
    private String cabin_sip_end_ext;
    @Expose
    private String cabin_sip_password;
    @Expose
    private String pilot_iax_start_ext;
    @Expose
    private String pilot_iax_end_ext;
    @Expose
    private String pilot_iax_password;
    @Expose
    private String pilot_sip_start_ext;
    @Expose
    private String pilot_sip_end_ext;
    @Expose
    private String pilot_sip_password;
    @Expose
    private String guest_iax_start_ext;
    @Expose
    private String guest_iax_end_ext;
    @Expose
    private String guest_iax_password;
    @Expose
    private String guest_sip_start_ext;
    @Expose
    private String guest_sip_end_ext;
    @Expose
    private String guest_sip_password;
    @Expose
    private String vvip_iax_start_ext;
    @Expose
    private String vvip_iax_end_ext;
    @Expose
    private String vvip_iax_password;
    @Expose
    private String vvip_sip_start_ext;
    @Expose
    private String vvip_sip_end_ext;
    @Expose
    private String vvip_sip_password;
    @Expose
    private String vip_iax_start_ext;
    @Expose
    private String vip_iax_end_ext;
    @Expose
    private String vip_iax_password;
    @Expose
    private String vip_sip_start_ext;
    @Expose
    private String vip_sip_end_ext;
    @Expose
    private String vip_sip_password;
    @Expose
    private String secretary_iax_start_ext;
    @Expose
    private String secretary_iax_end_ext;
    @Expose
    private String secretary_iax_password;
    @Expose
    private String secretary_sip_start_ext;
    @Expose
    private String secretary_sip_end_ext;
    @Expose
    private String secretary_sip_password;
    /**
     * domain is declared before extension and password but parcelled after them. Declaration order
     * plays no part in parcelling; only the sequence inside writeToParcel and the Parcel
     * constructor counts.
     */
    @Expose
    private String domain;

    @Expose(serialize = false, deserialize = false)
    private String extension;
    /**
     * Unlike extension, password is fully exposed, so it makes the round trip through JSON as well
     * as through parcels.
     */
    @Expose
    private String password;

    /**
     * The array is null when the JSON has no dialplan key or the parcel held a null array, and
     * getDialplan then returns null.
     */
    @Expose
    private DialPlan [] dialplan;

    /**
     * Excluded from JSON in both directions, so any profile built from JSON has 0 here until
     * setDiscovereState is called. A parcel round trip or copy() keeps the current value.
     */
    @Expose(serialize = false, deserialize = false)
    private int discovereState = 0;

    /**
     * Gson builds an instance through this no-argument constructor when one exists, so field
     * initializers such as discovereState = 0 run before JSON values are applied.
     */
    public RouterProfile() {
    }

    /**
     * Reads fields in exactly the sequence writeToParcel wrote them, for example id first with
     * readInt because it was written first with writeInt. Adding a field means inserting a read
     * here and a write there at the same position. Otherwise every later value shifts, and strings
     * and ints get read from the wrong slots.
     */
    protected RouterProfile(Parcel in) {
        id = in.readInt();
        name = in.readString();
        manufacturer = in.readString();
        start_ext = in.readString();
        end_ext = in.readString();
        cabin_iax_start_ext = in.readString();
        cabin_iax_end_ext = in.readString();
        cabin_iax_password = in.readString();
        cabin_sip_start_ext = in.readString();
        cabin_sip_end_ext = in.readString();
        cabin_sip_password = in.readString();
        pilot_iax_start_ext = in.readString();
        pilot_iax_end_ext = in.readString();
        pilot_iax_password = in.readString();
        pilot_sip_start_ext = in.readString();
        pilot_sip_end_ext = in.readString();
        pilot_sip_password = in.readString();
        guest_iax_start_ext = in.readString();
        guest_iax_end_ext = in.readString();
        guest_iax_password = in.readString();
        guest_sip_start_ext = in.readString();
        guest_sip_end_ext = in.readString();
        guest_sip_password = in.readString();
        vvip_iax_start_ext = in.readString();
        vvip_iax_end_ext = in.readString();
        vvip_iax_password = in.readString();
        vvip_sip_start_ext = in.readString();
        vvip_sip_end_ext = in.readString();
        vvip_sip_password = in.readString();
        vip_iax_start_ext = in.readString();
        vip_iax_end_ext = in.readString();
        vip_iax_password = in.readString();
        vip_sip_start_ext = in.readString();
        vip_sip_end_ext = in.readString();
        vip_sip_password = in.readString();
        secretary_iax_start_ext = in.readString();
        secretary_iax_end_ext = in.readString();
        secretary_iax_password = in.readString();
        secretary_sip_start_ext = in.readString();
        secretary_sip_end_ext = in.readString();
        secretary_sip_password = in.readString();
        // extension, password and domain are read in this order to mirror writeToParcel, not the
        // order in which the fields are declared.
        extension = in.readString();
        password = in.readString();
        domain = in.readString();
        // createTypedArray first reads the length written by writeTypedArray and then rebuilds
        // each element through DialPlan.CREATOR. A stored length of -1, which is what a null array
        // writes, gives back null.
        dialplan = in.createTypedArray(DialPlan.CREATOR);
        // Read last because it is written last. Since JSON skips this field, parcels and copy()
        // are the only ways its value moves from one object to another.
        discovereState = in.readInt();
    }

    /**
     * The framework calls this factory to rebuild single profiles and arrays of them from a
     * Parcel.
     */
    public static final Creator<RouterProfile> CREATOR = new Creator<RouterProfile>() {
        @Override
        public RouterProfile createFromParcel(Parcel in) {
            // Hands the parcel, already positioned at this object's data, to the protected
            // constructor, which consumes the fields in order.
            return new RouterProfile(in);
        }

        @Override
        public RouterProfile[] newArray(int size) {
            // Returns an array of the requested size with every slot null. The framework fills it
            // while unparcelling a RouterProfile array.
            return new RouterProfile[size];
        }
    };

    /**
     * Builds a new instance field by field through the setters, including extension and
     * discovereState, which a JSON round trip would drop. Strings are shared by reference, which
     * cannot leak changes because Strings are immutable.
     */
    public RouterProfile copy(){
        RouterProfile newInstance = new RouterProfile();
        newInstance.setId(this.getId());
        newInstance.setName(this.getName());
        newInstance.setManufacturer(this.getManufacturer());
        // The start and end values go through the named accessors, while the role fields are read
        // directly. Both paths reach the same fields, because these getters only return them.
        newInstance.setStartExtension(this.getStartExtension());
        newInstance.setEndExtension(this.getEndExtension());
        newInstance.setCabin_iax_start_ext(this.cabin_iax_start_ext);
        newInstance.setCabin_iax_end_ext(this.cabin_iax_end_ext);
        newInstance.setCabin_iax_password(this.cabin_iax_password);
        newInstance.setCabin_sip_start_ext(this.cabin_sip_start_ext);
        newInstance.setCabin_sip_end_ext(this.cabin_sip_end_ext);
        newInstance.setCabin_sip_password(this.cabin_sip_password);
        newInstance.setPilot_iax_start_ext(this.pilot_iax_start_ext);
        newInstance.setPilot_iax_end_ext(this.pilot_iax_end_ext);
        newInstance.setPilot_iax_password(this.pilot_iax_password);
        newInstance.setPilot_sip_start_ext(this.pilot_sip_start_ext);
        newInstance.setPilot_sip_end_ext(this.pilot_sip_end_ext);
        newInstance.setPilot_sip_password(this.pilot_sip_password);
        newInstance.setGuest_iax_start_ext(this.guest_iax_start_ext);
        newInstance.setGuest_iax_end_ext(this.guest_iax_end_ext);
        newInstance.setGuest_iax_password(this.guest_iax_password);
        newInstance.setGuest_sip_start_ext(this.guest_sip_start_ext);
        newInstance.setGuest_sip_end_ext(this.guest_sip_end_ext);
        newInstance.setGuest_sip_password(this.guest_sip_password);
        newInstance.setVvip_iax_start_ext(this.vvip_iax_start_ext);
        newInstance.setVvip_iax_end_ext(this.vvip_iax_end_ext);
        newInstance.setVvip_iax_password(this.vvip_iax_password);
        newInstance.setVvip_sip_start_ext(this.vvip_sip_start_ext);
        newInstance.setVvip_sip_end_ext(this.vvip_sip_end_ext);
        newInstance.setVvip_sip_password(this.vvip_sip_password);
        newInstance.setVip_iax_start_ext(this.vip_iax_start_ext);
        newInstance.setVip_iax_end_ext(this.vip_iax_end_ext);
        newInstance.setVip_iax_password(this.vip_iax_password);
        newInstance.setVip_sip_start_ext(this.vip_sip_start_ext);
        newInstance.setVip_sip_end_ext(this.vip_sip_end_ext);
        newInstance.setVip_sip_password(this.vip_sip_password);
        newInstance.setSecretary_iax_start_ext(this.secretary_iax_start_ext);
        newInstance.setSecretary_iax_end_ext(this.secretary_iax_end_ext);
        newInstance.setSecretary_iax_password(this.secretary_iax_password);
        newInstance.setSecretary_sip_start_ext(this.secretary_sip_start_ext);
        newInstance.setSecretary_sip_end_ext(this.secretary_sip_end_ext);
        newInstance.setSecretary_sip_password(this.secretary_sip_password);
        newInstance.setExtension(this.getExtension());
        newInstance.setPassword(this.getPassword());
        newInstance.setDomain(this.getDomain());
        // The same dialplan array object is handed to the copy. After b = a.copy(), the assignment
        // a.getDialplan()[0] = x makes b.getDialplan()[0] == x as well, and changes made inside a
        // shared DialPlan element show through in both profiles.
        newInstance.setDialplan(this.getDialplan());
        // Carries the in-memory state over. A profile rebuilt from JSON would instead start at 0.
        newInstance.setDiscovereState(this.getDiscovereState());
        return newInstance;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    /**
     * Reads the start_ext field. Only the accessor name differs from the JSON key.
     */
    public String getStartExtension() {
        return start_ext;
    }

    public void setStartExtension(String start_ext) {
        this.start_ext = start_ext;
    }

    public String getEndExtension() {
        return end_ext;
    }

    public void setEndExtension(String end_ext) {
        this.end_ext = end_ext;
    }

    public String getCabin_iax_start_ext() {
        return cabin_iax_start_ext;
    }

    public void setCabin_iax_start_ext(String cabin_iax_start_ext) {
        this.cabin_iax_start_ext = cabin_iax_start_ext;
    }

    public String getCabin_iax_end_ext() {
        return cabin_iax_end_ext;
    }

    public void setCabin_iax_end_ext(String cabin_iax_end_ext) {
        this.cabin_iax_end_ext = cabin_iax_end_ext;
    }

    public String getCabin_iax_password() {
        return cabin_iax_password;
    }

    public void setCabin_iax_password(String cabin_iax_password) {
        this.cabin_iax_password = cabin_iax_password;
    }

    public String getCabin_sip_start_ext() {
        return cabin_sip_start_ext;
    }

    public void setCabin_sip_start_ext(String cabin_sip_start_ext) {
        this.cabin_sip_start_ext = cabin_sip_start_ext;
    }

    public String getCabin_sip_end_ext() {
        return cabin_sip_end_ext;
    }

    public void setCabin_sip_end_ext(String cabin_sip_end_ext) {
        this.cabin_sip_end_ext = cabin_sip_end_ext;
    }

    public String getCabin_sip_password() {
        return cabin_sip_password;
    }

    public void setCabin_sip_password(String cabin_sip_password) {
        this.cabin_sip_password = cabin_sip_password;
    }

    public String getPilot_iax_start_ext() {
        return pilot_iax_start_ext;
    }

    public void setPilot_iax_start_ext(String pilot_iax_start_ext) {
        this.pilot_iax_start_ext = pilot_iax_start_ext;
    }

    public String getPilot_iax_end_ext() {
        return pilot_iax_end_ext;
    }

    public void setPilot_iax_end_ext(String pilot_iax_end_ext) {
        this.pilot_iax_end_ext = pilot_iax_end_ext;
    }

    public String getPilot_iax_password() {
        return pilot_iax_password;
    }

    public void setPilot_iax_password(String pilot_iax_password) {
        this.pilot_iax_password = pilot_iax_password;
    }

    public String getPilot_sip_start_ext() {
        return pilot_sip_start_ext;
    }

    public void setPilot_sip_start_ext(String pilot_sip_start_ext) {
        this.pilot_sip_start_ext = pilot_sip_start_ext;
    }

    public String getPilot_sip_end_ext() {
        return pilot_sip_end_ext;
    }

    public void setPilot_sip_end_ext(String pilot_sip_end_ext) {
        this.pilot_sip_end_ext = pilot_sip_end_ext;
    }

    public String getPilot_sip_password() {
        return pilot_sip_password;
    }

    public void setPilot_sip_password(String pilot_sip_password) {
        this.pilot_sip_password = pilot_sip_password;
    }

    public String getGuest_iax_start_ext() {
        return guest_iax_start_ext;
    }

    public void setGuest_iax_start_ext(String guest_iax_start_ext) {
        this.guest_iax_start_ext = guest_iax_start_ext;
    }

    public String getGuest_iax_end_ext() {
        return guest_iax_end_ext;
    }

    public void setGuest_iax_end_ext(String guest_iax_end_ext) {
        this.guest_iax_end_ext = guest_iax_end_ext;
    }

    public String getGuest_iax_password() {
        return guest_iax_password;
    }

    public void setGuest_iax_password(String guest_iax_password) {
        this.guest_iax_password = guest_iax_password;
    }

    public String getGuest_sip_start_ext() {
        return guest_sip_start_ext;
    }

    public void setGuest_sip_start_ext(String guest_sip_start_ext) {
        this.guest_sip_start_ext = guest_sip_start_ext;
    }

    public String getGuest_sip_end_ext() {
        return guest_sip_end_ext;
    }

    public void setGuest_sip_end_ext(String guest_sip_end_ext) {
        this.guest_sip_end_ext = guest_sip_end_ext;
    }

    public String getGuest_sip_password() {
        return guest_sip_password;
    }

    public void setGuest_sip_password(String guest_sip_password) {
        this.guest_sip_password = guest_sip_password;
    }

    public String getVvip_iax_start_ext() {
        return vvip_iax_start_ext;
    }

    public void setVvip_iax_start_ext(String vvip_iax_start_ext) {
        this.vvip_iax_start_ext = vvip_iax_start_ext;
    }

    public String getVvip_iax_end_ext() {
        return vvip_iax_end_ext;
    }

    public void setVvip_iax_end_ext(String vvip_iax_end_ext) {
        this.vvip_iax_end_ext = vvip_iax_end_ext;
    }

    public String getVvip_iax_password() {
        return vvip_iax_password;
    }

    public void setVvip_iax_password(String vvip_iax_password) {
        this.vvip_iax_password = vvip_iax_password;
    }

    public String getVvip_sip_start_ext() {
        return vvip_sip_start_ext;
    }

    public void setVvip_sip_start_ext(String vvip_sip_start_ext) {
        this.vvip_sip_start_ext = vvip_sip_start_ext;
    }

    public String getVvip_sip_end_ext() {
        return vvip_sip_end_ext;
    }

    public void setVvip_sip_end_ext(String vvip_sip_end_ext) {
        this.vvip_sip_end_ext = vvip_sip_end_ext;
    }

    public String getVvip_sip_password() {
        return vvip_sip_password;
    }

    public void setVvip_sip_password(String vvip_sip_password) {
        this.vvip_sip_password = vvip_sip_password;
    }

    public String getVip_iax_start_ext() {
        return vip_iax_start_ext;
    }

    public void setVip_iax_start_ext(String vip_iax_start_ext) {
        this.vip_iax_start_ext = vip_iax_start_ext;
    }

    public String getVip_iax_end_ext() {
        return vip_iax_end_ext;
    }

    public void setVip_iax_end_ext(String vip_iax_end_ext) {
        this.vip_iax_end_ext = vip_iax_end_ext;
    }

    public String getVip_iax_password() {
        return vip_iax_password;
    }

    public void setVip_iax_password(String vip_iax_password) {
        this.vip_iax_password = vip_iax_password;
    }

    public String getVip_sip_start_ext() {
        return vip_sip_start_ext;
    }

    public void setVip_sip_start_ext(String vip_sip_start_ext) {
        this.vip_sip_start_ext = vip_sip_start_ext;
    }

    public String getVip_sip_end_ext() {
        return vip_sip_end_ext;
    }

    public void setVip_sip_end_ext(String vip_sip_end_ext) {
        this.vip_sip_end_ext = vip_sip_end_ext;
    }

    public String getVip_sip_password() {
        return vip_sip_password;
    }

    public void setVip_sip_password(String vip_sip_password) {
        this.vip_sip_password = vip_sip_password;
    }

    public String getSecretary_iax_start_ext() {
        return secretary_iax_start_ext;
    }

    public void setSecretary_iax_start_ext(String secretary_iax_start_ext) {
        this.secretary_iax_start_ext = secretary_iax_start_ext;
    }

    public String getSecretary_iax_end_ext() {
        return secretary_iax_end_ext;
    }

    public void setSecretary_iax_end_ext(String secretary_iax_end_ext) {
        this.secretary_iax_end_ext = secretary_iax_end_ext;
    }

    public String getSecretary_iax_password() {
        return secretary_iax_password;
    }

    public void setSecretary_iax_password(String secretary_iax_password) {
        this.secretary_iax_password = secretary_iax_password;
    }

    public String getSecretary_sip_start_ext() {
        return secretary_sip_start_ext;
    }

    public void setSecretary_sip_start_ext(String secretary_sip_start_ext) {
        this.secretary_sip_start_ext = secretary_sip_start_ext;
    }

    public String getSecretary_sip_end_ext() {
        return secretary_sip_end_ext;
    }

    public void setSecretary_sip_end_ext(String secretary_sip_end_ext) {
        this.secretary_sip_end_ext = secretary_sip_end_ext;
    }

    public String getSecretary_sip_password() {
        return secretary_sip_password;
    }

    public void setSecretary_sip_password(String secretary_sip_password) {
        this.secretary_sip_password = secretary_sip_password;
    }

    /**
     * Returns null unless setExtension, a parcel or copy() has supplied a value, because JSON
     * never fills this field.
     */
    public String getExtension() {
        return extension;
    }

    /**
     * Apart from parcelling, this setter is the only path that sets extension; copy() also goes
     * through it.
     */
    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    /**
     * Returns the stored array itself rather than a copy, so element assignments by the caller
     * change this profile.
     */
    public DialPlan[] getDialplan() {
        return dialplan;
    }

    /**
     * Keeps the caller's array reference as is. Later changes the caller makes to that array show
     * up in this profile, and null is accepted.
     */
    public void setDialplan(DialPlan[] dialplan) {
        this.dialplan = dialplan;
    }

    /**
     * Holds whatever int the caller last set. No value is checked against any range here.
     */
    public int getDiscovereState() {
        return discovereState;
    }

    /**
     * Stores any int. The value is parcelled and copied but never written to JSON.
     */
    public void setDiscovereState(int discovereState) {
        this.discovereState = discovereState;
    }

    /**
     * Builds a debug string of every field, including every password field, in the same order the
     * parcel uses for the tail fields.
     */
    @Override
    public String toString() {
        // Null Strings print as 'null' inside the quotes, because string concatenation turns null
        // into the text null. Arrays.toString prints null for a null dialplan and otherwise prints
        // [e1, e2] using each DialPlan's toString. For example, id 3 with a null name starts as
        // RouterProfile{id=3, name='null', ...
        return "RouterProfile{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", manufacturer='" + manufacturer + '\'' +
                ", start_ext='" + start_ext + '\'' +
                ", end_ext='" + end_ext + '\'' +
                ", cabin_iax_start_ext='" + cabin_iax_start_ext + '\'' +
                ", cabin_iax_end_ext='" + cabin_iax_end_ext + '\'' +
                ", cabin_iax_password='" + cabin_iax_password + '\'' +
                ", cabin_sip_start_ext='" + cabin_sip_start_ext + '\'' +
                ", cabin_sip_end_ext='" + cabin_sip_end_ext + '\'' +
                ", cabin_sip_password='" + cabin_sip_password + '\'' +
                ", pilot_iax_start_ext='" + pilot_iax_start_ext + '\'' +
                ", pilot_iax_end_ext='" + pilot_iax_end_ext + '\'' +
                ", pilot_iax_password='" + pilot_iax_password + '\'' +
                ", pilot_sip_start_ext='" + pilot_sip_start_ext + '\'' +
                ", pilot_sip_end_ext='" + pilot_sip_end_ext + '\'' +
                ", pilot_sip_password='" + pilot_sip_password + '\'' +
                ", guest_iax_start_ext='" + guest_iax_start_ext + '\'' +
                ", guest_iax_end_ext='" + guest_iax_end_ext + '\'' +
                ", guest_iax_password='" + guest_iax_password + '\'' +
                ", guest_sip_start_ext='" + guest_sip_start_ext + '\'' +
                ", guest_sip_end_ext='" + guest_sip_end_ext + '\'' +
                ", guest_sip_password='" + guest_sip_password + '\'' +
                ", vvip_iax_start_ext='" + vvip_iax_start_ext + '\'' +
                ", vvip_iax_end_ext='" + vvip_iax_end_ext + '\'' +
                ", vvip_iax_password='" + vvip_iax_password + '\'' +
                ", vvip_sip_start_ext='" + vvip_sip_start_ext + '\'' +
                ", vvip_sip_end_ext='" + vvip_sip_end_ext + '\'' +
                ", vvip_sip_password='" + vvip_sip_password + '\'' +
                ", vip_iax_start_ext='" + vip_iax_start_ext + '\'' +
                ", vip_iax_end_ext='" + vip_iax_end_ext + '\'' +
                ", vip_iax_password='" + vip_iax_password + '\'' +
                ", vip_sip_start_ext='" + vip_sip_start_ext + '\'' +
                ", vip_sip_end_ext='" + vip_sip_end_ext + '\'' +
                ", vip_sip_password='" + vip_sip_password + '\'' +
                ", secretary_iax_start_ext='" + secretary_iax_start_ext + '\'' +
                ", secretary_iax_end_ext='" + secretary_iax_end_ext + '\'' +
                ", secretary_iax_password='" + secretary_iax_password + '\'' +
                ", secretary_sip_start_ext='" + secretary_sip_start_ext + '\'' +
                ", secretary_sip_end_ext='" + secretary_sip_end_ext + '\'' +
                ", secretary_sip_password='" + secretary_sip_password + '\'' +
                ", extension='" + extension + '\'' +
                ", password='" + password + '\'' +
                ", domain='" + domain + '\'' +
                ", dialplan=" + Arrays.toString(dialplan) +
                ", discovereState=" + discovereState +
                '}';
    }

    /**
     * Pairs each Java constant with a label that may contain characters an identifier cannot hold,
     * such as hyphens, spaces and parentheses. getValue returns that label. Nothing in this class
     * links the enum to the name field.
     */
    public enum Name {

        CNX_900("CNX-900"),
        CG_710_Legacy("CG-710 (Legacy)"),
        CG_710_FC("CG-710 (FC)"),
        CG_710("CG-710"),
        AXXESS("Axxess"),
        SDR("SDR");

        /**
         * Set once by the enum constructor and never reassigned in the shown code, so each
         * constant always reports the same label.
         */
        private String value;

        Name(String value) {
            this.value = value;
        }

        /**
         * Returns the label given to the constant, for example the hyphenated, parenthesised text
         * passed to CG_710_FC, whereas name() would return the identifier CG_710_FC.
         */
        public String getValue() {
            return value;
        }
    }

    /**
     * Returning 0 declares that no field of this class is a file descriptor. A nonzero
     * CONTENTS_FILE_DESCRIPTOR bit would signal otherwise.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field in one fixed order that the Parcel constructor reads back position by
     * position. flags is forwarded to writeTypedArray, so DialPlan elements are written with the
     * same flags this profile received.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id goes first as an int, which matches the readInt at the start of the Parcel
        // constructor.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(manufacturer);
        dest.writeString(start_ext);
        dest.writeString(end_ext);
        dest.writeString(cabin_iax_start_ext);
        dest.writeString(cabin_iax_end_ext);
        dest.writeString(cabin_iax_password);
        dest.writeString(cabin_sip_start_ext);
        dest.writeString(cabin_sip_end_ext);
        dest.writeString(cabin_sip_password);
        dest.writeString(pilot_iax_start_ext);
        dest.writeString(pilot_iax_end_ext);
        dest.writeString(pilot_iax_password);
        dest.writeString(pilot_sip_start_ext);
        dest.writeString(pilot_sip_end_ext);
        dest.writeString(pilot_sip_password);
        dest.writeString(guest_iax_start_ext);
        dest.writeString(guest_iax_end_ext);
        dest.writeString(guest_iax_password);
        dest.writeString(guest_sip_start_ext);
        dest.writeString(guest_sip_end_ext);
        dest.writeString(guest_sip_password);
        dest.writeString(vvip_iax_start_ext);
        dest.writeString(vvip_iax_end_ext);
        dest.writeString(vvip_iax_password);
        dest.writeString(vvip_sip_start_ext);
        dest.writeString(vvip_sip_end_ext);
        dest.writeString(vvip_sip_password);
        dest.writeString(vip_iax_start_ext);
        dest.writeString(vip_iax_end_ext);
        dest.writeString(vip_iax_password);
        dest.writeString(vip_sip_start_ext);
        dest.writeString(vip_sip_end_ext);
        dest.writeString(vip_sip_password);
        dest.writeString(secretary_iax_start_ext);
        dest.writeString(secretary_iax_end_ext);
        dest.writeString(secretary_iax_password);
        dest.writeString(secretary_sip_start_ext);
        dest.writeString(secretary_sip_end_ext);
        dest.writeString(secretary_sip_password);
        // extension is written here even though JSON excludes it, so it survives being passed
        // between components.
        dest.writeString(extension);
        dest.writeString(password);
        dest.writeString(domain);
        // writeTypedArray writes -1 for a null array. Otherwise it writes the length and then each
        // element through DialPlan's own writeToParcel, which is what createTypedArray expects
        // when it reads back.
        dest.writeTypedArray(dialplan, flags);
        // Must stay the final write to match the final readInt. Anything appended after it needs a
        // matching read appended after that readInt.
        dest.writeInt(discovereState);
    }


}
