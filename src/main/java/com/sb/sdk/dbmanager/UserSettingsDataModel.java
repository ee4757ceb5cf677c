/*
 * Maps one row of the ORMLite "usersettings" table. Each row has a generated id, integer contact
 * and setting-type columns, a required meta_data string and a user id. ORMLite creates instances
 * with the implicit no-argument constructor and sets fields directly, and toString prints each
 * declared field by reflection.
 */
package com.sb.sdk.dbmanager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.lang.reflect.Field;

@DatabaseTable(tableName = "usersettings")
public class UserSettingsDataModel {
    /**
     * The database assigns this key. With no setter, only ORMLite writes it, and it stays 0 until
     * the row is created.
     */
    @DatabaseField(generatedId = true)
    private int id;
    /**
     * Declared as int here, while RecentDataModel keeps its contact_reference as a long.
     */
    @DatabaseField(canBeNull = false)
    private int contact_reference;
    @DatabaseField(canBeNull = false)
    private int setting_type;
    /**
     * NOT NULL: creating a row with meta_data unset fails with an SQLException. The int columns
     * cannot fail this way, since they always hold at least 0.
     */
    @DatabaseField(canBeNull = false)
    private String meta_data;

    @DatabaseField(canBeNull = true)
    private int user_id;

	/* -------------------------------- Getters and Setters --------------------------------- */

    public int getId() {
        return id;
    }

    public int getContact_reference() {
        return contact_reference;
    }

    public void setContact_reference(int contact_reference) {
        this.contact_reference = contact_reference;
    }

    public int getSetting_type() {
        return setting_type;
    }

    public void setSetting_type(int setting_type) {
        this.setting_type = setting_type;
    }

    public String getMeta_data() {
        return meta_data;
    }

    public void setMeta_data(String meta_data) {
        this.meta_data = meta_data;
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
        String newLine = System.getProperty("line.separator");

        result.append( this.getClass().getName() );
        result.append( " Object {" );
        result.append(newLine);

        //determine fields declared in this class only (no fields of superclass)
        Field[] fields = this.getClass().getDeclaredFields();

        //print field names paired with their values
        for ( Field field : fields  ) {
            result.append("  ");
            try {
                result.append( field.getName() );
                result.append(": ");
                //requires access to private field:
                result.append( field.get(this) );
            } catch ( IllegalAccessException ex ) {
                // The call comes from the declaring class, which lets field.get read private
                // fields. If it fails, that field's line shows only the name and the colon.
                System.out.println(ex);
            }
            result.append(newLine);
        }
        result.append("}");
        return result.toString();
    }
}
