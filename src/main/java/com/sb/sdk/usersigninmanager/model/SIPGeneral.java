/*
 * Value object holding SIP settings that can travel through an Android Parcel, be compared and be
 * logged. Within this class, fields are assigned only by the Parcel constructor. equals and
 * hashCode cover the same 22 fields. writeToParcel and the Parcel constructor must keep the same
 * field order and types, because a Parcel is read back by position.
 */
package com.sb.sdk.usersigninmanager.model;

import android.os.Parcel;
import android.os.Parcelable;

class SIPGeneral implements Parcelable
{
    private boolean lookup_sip;
    private boolean pedantic_sip;
    private boolean allow_302_redir;
    private boolean t38_fax_support;
    private boolean global_nat_settings;
    private boolean reinvite_sip;
    private int portno_sip;
    private String bind_sip;
    private String external_ip_sip;
    private String local_ip_sip;
    private String netmask_ip_sip;
    private boolean tls_enable;
    private String tos_sip;
    private String tos_audio;
    private String tos_video;
    private int defaultexpirey_sip;
    private int minexpiry_sip;
    private int maxexpirey_sip;
    private int min_roundtrip_time;
    private int jbmaxsize_sip;
    private boolean jbimpl_sip;
    private int jbresyncthreshold_sip;


    /**
     * Leaves every boolean false, every int 0 and every String null.
     */
    public SIPGeneral() {
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so a null String prints as 'null'.
        return "SIPGeneral{" + "lookup_sip=" + lookup_sip + ", pedantic_sip=" + pedantic_sip + ", allow_302_redir=" + allow_302_redir + ", t38_fax_support=" + t38_fax_support + ", global_nat_settings=" + global_nat_settings + ", reinvite_sip=" + reinvite_sip + ", portno_sip=" + portno_sip + ", bind_sip='" + bind_sip + '\'' + ", external_ip_sip='" + external_ip_sip + '\'' + ", local_ip_sip='" + local_ip_sip + '\'' + ", netmask_ip_sip='" + netmask_ip_sip + '\'' + ", tls_enable=" + tls_enable + ", tos_sip='" + tos_sip + '\'' + ", tos_audio='" + tos_audio + '\'' + ", tos_video='" + tos_video + '\'' + ", defaultexpirey_sip=" + defaultexpirey_sip + ", minexpiry_sip=" + minexpiry_sip + ", maxexpirey_sip=" + maxexpirey_sip + ", min_roundtrip_time=" + min_roundtrip_time + ", jbmaxsize_sip=" + jbmaxsize_sip + ", jbimpl_sip=" + jbimpl_sip + ", jbresyncthreshold_sip=" + jbresyncthreshold_sip + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means an instance of a subclass never equals a plain SIPGeneral, and
        // the reverse holds too.
        if (o == null || getClass() != o.getClass()) return false;

        SIPGeneral that = (SIPGeneral) o;

        // Primitives are compared with !=. The seven Strings then use a null-safe check in which
        // two nulls count as equal.
        if (lookup_sip != that.lookup_sip) return false;
        if (pedantic_sip != that.pedantic_sip) return false;
        if (allow_302_redir != that.allow_302_redir) return false;
        if (t38_fax_support != that.t38_fax_support) return false;
        if (global_nat_settings != that.global_nat_settings) return false;
        if (reinvite_sip != that.reinvite_sip) return false;
        if (portno_sip != that.portno_sip) return false;
        if (tls_enable != that.tls_enable) return false;
        if (defaultexpirey_sip != that.defaultexpirey_sip) return false;
        if (minexpiry_sip != that.minexpiry_sip) return false;
        if (maxexpirey_sip != that.maxexpirey_sip) return false;
        if (min_roundtrip_time != that.min_roundtrip_time) return false;
        if (jbmaxsize_sip != that.jbmaxsize_sip) return false;
        if (jbimpl_sip != that.jbimpl_sip) return false;
        if (jbresyncthreshold_sip != that.jbresyncthreshold_sip) return false;
        if (bind_sip != null ? !bind_sip.equals(that.bind_sip) : that.bind_sip != null)
            return false;
        if (external_ip_sip != null ? !external_ip_sip.equals(that.external_ip_sip) : that.external_ip_sip != null)
            return false;
        if (local_ip_sip != null ? !local_ip_sip.equals(that.local_ip_sip) : that.local_ip_sip != null)
            return false;
        if (netmask_ip_sip != null ? !netmask_ip_sip.equals(that.netmask_ip_sip) : that.netmask_ip_sip != null)
            return false;
        if (tos_sip != null ? !tos_sip.equals(that.tos_sip) : that.tos_sip != null) return false;
        if (tos_audio != null ? !tos_audio.equals(that.tos_audio) : that.tos_audio != null)
            return false;
        return tos_video != null ? tos_video.equals(that.tos_video) : that.tos_video == null;

    }

    @Override
    public int hashCode() {
        // Folds the same 22 fields as equals, in a different order, so equal objects hash equally.
        // Booleans count as 1 or 0 and null Strings as 0. Example: with only lookup_sip true, the
        // start value 1 is multiplied by 31 at each of the 21 later steps, and int overflow
        // silently wraps.
        int result = (lookup_sip ? 1 : 0);
        result = 31 * result + (pedantic_sip ? 1 : 0);
        result = 31 * result + (allow_302_redir ? 1 : 0);
        result = 31 * result + (t38_fax_support ? 1 : 0);
        result = 31 * result + (global_nat_settings ? 1 : 0);
        result = 31 * result + (reinvite_sip ? 1 : 0);
        // Ints are added as their raw value, so a 0 field contributes nothing beyond the
        // multiplication by 31.
        result = 31 * result + portno_sip;
        result = 31 * result + (bind_sip != null ? bind_sip.hashCode() : 0);
        result = 31 * result + (external_ip_sip != null ? external_ip_sip.hashCode() : 0);
        result = 31 * result + (local_ip_sip != null ? local_ip_sip.hashCode() : 0);
        result = 31 * result + (netmask_ip_sip != null ? netmask_ip_sip.hashCode() : 0);
        result = 31 * result + (tls_enable ? 1 : 0);
        result = 31 * result + (tos_sip != null ? tos_sip.hashCode() : 0);
        result = 31 * result + (tos_audio != null ? tos_audio.hashCode() : 0);
        result = 31 * result + (tos_video != null ? tos_video.hashCode() : 0);
        result = 31 * result + defaultexpirey_sip;
        result = 31 * result + minexpiry_sip;
        result = 31 * result + maxexpirey_sip;
        result = 31 * result + min_roundtrip_time;
        result = 31 * result + jbmaxsize_sip;
        result = 31 * result + (jbimpl_sip ? 1 : 0);
        result = 31 * result + jbresyncthreshold_sip;
        return result;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written, so no special content flags apply.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each boolean is written as one byte, 1 or 0; the Parcel constructor reads any non-zero
        // byte as true.
        dest.writeByte(this.lookup_sip ? (byte) 1 : (byte) 0);
        dest.writeByte(this.pedantic_sip ? (byte) 1 : (byte) 0);
        dest.writeByte(this.allow_302_redir ? (byte) 1 : (byte) 0);
        dest.writeByte(this.t38_fax_support ? (byte) 1 : (byte) 0);
        dest.writeByte(this.global_nat_settings ? (byte) 1 : (byte) 0);
        dest.writeByte(this.reinvite_sip ? (byte) 1 : (byte) 0);
        dest.writeInt(this.portno_sip);
        // Parcel.writeString accepts null, and readString hands it back as null.
        dest.writeString(this.bind_sip);
        dest.writeString(this.external_ip_sip);
        dest.writeString(this.local_ip_sip);
        dest.writeString(this.netmask_ip_sip);
        dest.writeByte(this.tls_enable ? (byte) 1 : (byte) 0);
        dest.writeString(this.tos_sip);
        dest.writeString(this.tos_audio);
        dest.writeString(this.tos_video);
        dest.writeInt(this.defaultexpirey_sip);
        dest.writeInt(this.minexpiry_sip);
        dest.writeInt(this.maxexpirey_sip);
        dest.writeInt(this.min_roundtrip_time);
        dest.writeInt(this.jbmaxsize_sip);
        dest.writeByte(this.jbimpl_sip ? (byte) 1 : (byte) 0);
        dest.writeInt(this.jbresyncthreshold_sip);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Reordering, adding or
     * removing a field on one side only shifts every later read onto the wrong data.
     */
    protected SIPGeneral(Parcel in) {
        this.lookup_sip = in.readByte() != 0;
        this.pedantic_sip = in.readByte() != 0;
        this.allow_302_redir = in.readByte() != 0;
        this.t38_fax_support = in.readByte() != 0;
        this.global_nat_settings = in.readByte() != 0;
        this.reinvite_sip = in.readByte() != 0;
        this.portno_sip = in.readInt();
        this.bind_sip = in.readString();
        this.external_ip_sip = in.readString();
        this.local_ip_sip = in.readString();
        this.netmask_ip_sip = in.readString();
        this.tls_enable = in.readByte() != 0;
        this.tos_sip = in.readString();
        this.tos_audio = in.readString();
        this.tos_video = in.readString();
        this.defaultexpirey_sip = in.readInt();
        this.minexpiry_sip = in.readInt();
        this.maxexpirey_sip = in.readInt();
        this.min_roundtrip_time = in.readInt();
        this.jbmaxsize_sip = in.readInt();
        this.jbimpl_sip = in.readByte() != 0;
        this.jbresyncthreshold_sip = in.readInt();
    }

    /**
     * The framework finds this public static field named CREATOR to rebuild single instances and
     * arrays from a Parcel.
     */
    public static final Parcelable.Creator<SIPGeneral> CREATOR = new Parcelable.Creator<SIPGeneral>() {
        @Override
        public SIPGeneral createFromParcel(Parcel source) {
            return new SIPGeneral(source);
        }

        @Override
        public SIPGeneral[] newArray(int size) {
            return new SIPGeneral[size];
        }
    };
}
