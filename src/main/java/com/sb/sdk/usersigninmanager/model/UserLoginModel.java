/*
 * Parcelable holder of a mutable user name and password, with value equality over both fields and
 * a toString that hides the password.
 */
package com.sb.sdk.usersigninmanager.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserLoginModel
        implements Parcelable
{
    private String userName;
    private String password;

    public UserLoginModel(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    /**
     * Reads userName then password, matching the order in writeToParcel.
     */
    public UserLoginModel(Parcel in) {
        this.userName = in.readString();
        this.password = in.readString();
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof lets a subclass instance equal a UserLoginModel. Both fields compare
        // null-safely, with two nulls counting as equal.
        if (!(o instanceof UserLoginModel)) return false;

        UserLoginModel that = (UserLoginModel) o;

        if (password != null ? !password.equals(that.password) : that.password != null)
            return false;
        if (userName != null ? !userName.equals(that.userName) : that.userName != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Example: userName null and password "a" give 31*0 + "a".hashCode(), which is 97.
        int result = userName != null ? userName.hashCode() : 0;
        result = 31 * result + (password != null ? password.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.userName);
        dest.writeString(this.password);
    }

    public static Parcelable.Creator<UserLoginModel> CREATOR = new Parcelable.Creator<UserLoginModel>() {
        @Override
        public UserLoginModel createFromParcel(Parcel source) {
            return new UserLoginModel(source);
        }

        @Override
        public UserLoginModel[] newArray(int size) {
            return new UserLoginModel[size];
        }
    };

    @Override
    public String toString()
    {
        // The label reads WaiterLoginModel, and the password always prints as ***, so toString
        // never exposes it.
        return "WaiterLoginModel{" +
                "userName='" + userName + '\'' +
                ", password='***'" +
                '}';
    }
}
