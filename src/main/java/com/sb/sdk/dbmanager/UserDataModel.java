/*
 * Maps one row of the ORMLite "user" table: a database-generated id and two required text columns.
 * ORMLite creates instances with the implicit no-argument constructor and sets the private fields
 * directly. toString prints every declared field by reflection.
 */
package com.sb.sdk.dbmanager;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.lang.reflect.Field;

@DatabaseTable(tableName = UserDataModel.TABLE_NAME_USER)
public class UserDataModel {
	
	/**
	 * A shared constant, so the annotation and any query code use the same table name.
	 */
	public static final String TABLE_NAME_USER = "user";

    @DatabaseField(generatedId = true)
    private int id;
    
    /**
     * NOT NULL column: creating a row while cred_id is still null fails with an SQLException, and
     * meta_data below behaves the same way.
     */
    @DatabaseField(canBeNull = false)
    private String cred_id;
    
    @DatabaseField(canBeNull = false)
    private String meta_data;



	public int getId() {
		return id;
	}


	public String getCred_id() {
		return cred_id;
	}


	public void setCred_id(String cred_id) {
		this.cred_id = cred_id;
	}


	public String getMeta_data() {
		return meta_data;
	}


	public void setMeta_data(String meta_data) {
		this.meta_data = meta_data;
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
                // TABLE_NAME_USER is a static field declared here, so it is printed along with the
                // columns.
                System.out.println(ex);
            }
            result.append(newLine);
        }
        result.append("}");
        return result.toString();
    }
}
