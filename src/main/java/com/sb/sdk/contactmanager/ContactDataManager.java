/*
 * Reads contact data from the Android contacts provider through a ContentResolver and copies it
 * into a caller-supplied model of type T by calling the model's setters through reflection. Most
 * query methods first store a uri, projection, selection and arguments in the shared fields, then
 * run them through getQueryResult. They turn each cursor row into strings, Uris or lists of
 * PhoneNumberAndType, EmailAndType, WebAddressAndType or PostalAddressAndType, and hand those
 * values to setValueOfDynamicObject. The by-ID methods fill and return the one template model, so
 * calling several of them on the same instance builds up one contact step by step. The list
 * methods instead create a fresh instance of the model's runtime class for each row, and order the
 * results by compareTo when the model is Comparable.
 */
package com.sb.sdk.contactmanager;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/*
 * ContactDataManager class is responsible to load contact data from phone and set data in different variables such as ID, Contact No., Display Name etc.
 */
public class ContactDataManager <T extends ISoftPhoneContact>
{
	/**
	 * isContactExist calls this resolver directly; the other query methods go through
	 * getQueryResult. There, a null resolver gives no cursor, so the ByID methods return the model
	 * unchanged and getContactID returns null.
	 */
	ContentResolver contentResolver = null;
	/**
	 * Used only to turn numeric TYPE codes into localized labels. When it is null, the raw TYPE
	 * string from the cursor is kept as the type, except for websites, which never use it.
	 */
	Context context = null;
	/**
	 * These four fields are shared query state. Each method assigns the ones it needs right before
	 * its own query, so a value left by an earlier call is not reused.
	 */
	private String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
	private String[] selectArgs = null;
	private Uri uri = null;
	private String[] projection = null;

	/**
	 * The single-contact methods write into and return this same object. The list methods only use
	 * it as a template: its runtime class is instantiated once per row, and its Comparable-ness
	 * decides the ordering.
	 */
	T dynamicContactModel;

	/**
	 * A null context keeps numeric type codes. A null resolver makes the getQueryResult-based
	 * methods find nothing.
	 */
	public ContactDataManager(ContentResolver contentResolver, T dynamicContactModel, Context context)
	{
		this.contentResolver = contentResolver;
		this.context = context;
		this.dynamicContactModel = dynamicContactModel;
	}

	//Base query method
    private Cursor getQueryResult(Uri uri, String[] projection, String selection, String selectArgs[], String sortOrder)
    {
		if(contentResolver != null)
			return contentResolver.query(uri, projection, selection, selectArgs, sortOrder);
		return null;
    }

	/**
	 * Returns the _ID of the first contact whose number matches phoneNumber, or null when nothing
	 * matches or no cursor is returned.
	 */
	public String getContactID(String phoneNumber)
	{ 
		// PhoneLookup's filter URI matches by phone number. Encoding keeps characters such as '+'
		// or spaces inside one path segment.
		uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
		projection = new String[]
		{ 
			ContactsContract.PhoneLookup._ID 
		};      

		Cursor c = getQueryResult(uri, projection, null, null, null); 
		String contactId = null;

		if (c != null) 
		{
			// The break after the first row means that, when several contacts share the number,
			// only the first row the provider returns is used.
			while (c.moveToNext()) 
			{ 
				contactId = c.getString(0); 
				break;
			} 
			c.close();
		}  
		// Side effect: the template model's id is overwritten even when the lookup found nothing,
		// in which case setId receives null.
		if(dynamicContactModel != null)
			setValueOfDynamicObject(dynamicContactModel, contactId, "setId"); 
		return contactId; 
	}

	/**
	 * Returns true when the phone lookup yields at least one row.
	 */
	public boolean isContactExist(String phoneNumber) 
	{ 
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
		String[] projection = new String[] 
		{ 
			ContactsContract.PhoneLookup._ID 
		};      
		Cursor c = contentResolver.query(uri, projection, null, null, null);

		if (c != null) 
		{
			// A single successful moveToNext is enough to answer, so the cursor is closed before
			// the early return.
			while (c.moveToNext()) 
			{ 
				c.close();
				return true;
			}  
			c.close();
		}

		return false; 
	}

	/**
	 * Fills the template with the id, display name and photo Uri of the contact whose _ID equals
	 * contactId, and returns it.
	 */
	public T getSingleContactDisplayNameImageUriByID(String contactId, ArrayList<String> fieldTypeList)
	{		
		uri = ContactsContract.Contacts.CONTENT_URI;
		projection = new String[]
				{ 
					ContactsContract.Contacts.DISPLAY_NAME,
					ContactsContract.Contacts.PHOTO_URI
				};

		selection = ContactsContract.Contacts._ID;
		selectArgs = new String[]{ contactId };
		// The " = ?" form binds contactId as an argument rather than splicing it into the SQL
		// text.
		Cursor c = getQueryResult(uri, projection, selection + " = ?", selectArgs, null);
		String displayName = null;
		if (c != null) 
		{
			while (c.moveToNext()) 
			{ 
				displayName = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)); 
				String imageUriString = c.getString(c.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));

				Uri imageUri = null;
				// A contact without a photo leaves imageUri null, and setImageUri is still called
				// with null.
				if(imageUriString != null)
					imageUri = Uri.parse(imageUriString);

				// A non-empty fieldTypeList limits which setters run: only entries equal to setId,
				// setDisplayName or setImageUri apply, and any other entry is skipped. A null or
				// empty list applies all three.
				if(fieldTypeList != null && fieldTypeList.size() > 0)
				{
					for(String fieldType : fieldTypeList)
					{
						if(fieldType.equals(ModelSetterName.setId.toString()))
							setValueOfDynamicObject(dynamicContactModel, contactId, fieldType);
						else if(fieldType.equals(ModelSetterName.setDisplayName.toString()))
							setValueOfDynamicObject(dynamicContactModel, displayName, fieldType);
						else if(fieldType.equals(ModelSetterName.setImageUri.toString()))
							setValueOfDynamicObject(dynamicContactModel, imageUri, fieldType);
					}
				}
				else
				{
					setValueOfDynamicObject(dynamicContactModel, contactId, "setId");
					setValueOfDynamicObject(dynamicContactModel, displayName, "setDisplayName");
					setValueOfDynamicObject(dynamicContactModel, imageUri, "setImageUri");
				}
				// Only the first matching row is read. If no row matches, the model comes back
				// without any setter having run.
				break;
			}  
			c.close();
		}  
		return dynamicContactModel; 
	} 

	/**
	 * Fills the template with the id, display name, photo Uri and one phone number with its type
	 * for the contact, and returns it.
	 */
	public T getSingleContactDisplayNameDefaultNumberAndTypeImageUriByID(String contactId, ArrayList<String> fieldTypeList)
	{		
		uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		
		projection = new String[]
				{ 
					ContactsContract.CommonDataKinds.Phone.NUMBER,
					ContactsContract.CommonDataKinds.Phone.TYPE,
					ContactsContract.CommonDataKinds.Phone.LABEL,
					ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
					ContactsContract.CommonDataKinds.Phone.PHOTO_URI
				};

		selectArgs = new String[]{ contactId };
		selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
		// No sort order is given, so the "default" number is whichever phone row the provider
		// returns first.
		Cursor c = getQueryResult(uri, projection, selection + " = ?", selectArgs, null);
		
		if (c != null) 
		{
			while (c.moveToNext()) 
			{ 
				String number = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)); 
				String type = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)); 

				// getTypeLabel gives the localized label for a standard code; for example, TYPE
				// "2" (TYPE_MOBILE) becomes "Mobile" in an English locale. For TYPE_CUSTOM (0),
				// the user-entered LABEL column replaces it.
				if(type != null && context != null)
				{
					int typeValue = Integer.parseInt(type);
					type = ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), typeValue, "").toString();

					if(typeValue == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM)
						type = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
				}
				
				String displayName = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)); 
				String imageUriString = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));

				Uri imageUri = null;
				if(imageUriString != null)
					imageUri =  Uri.parse(imageUriString);
				
				PhoneNumberAndType phoneNumberAndType = new PhoneNumberAndType(number, type);

				// Same filtering as the display-name method, with setDefaultNumberAndType also
				// accepted here.
				if(fieldTypeList != null && fieldTypeList.size() > 0)
				{
					for(String fieldType : fieldTypeList)
					{
						if(fieldType.equals(ModelSetterName.setId.toString()))
							setValueOfDynamicObject(dynamicContactModel, contactId, fieldType);
						else if(fieldType.equals(ModelSetterName.setDisplayName.toString()))
							setValueOfDynamicObject(dynamicContactModel, displayName, fieldType);
						else if(fieldType.equals(ModelSetterName.setDefaultNumberAndType.toString()))
							setValueOfDynamicObject(dynamicContactModel, phoneNumberAndType, fieldType);
						else if(fieldType.equals(ModelSetterName.setImageUri.toString()))
							setValueOfDynamicObject(dynamicContactModel, imageUri, fieldType);
					}
				}
				else
				{
					setValueOfDynamicObject(dynamicContactModel, contactId, "setId");
					setValueOfDynamicObject(dynamicContactModel, displayName, "setDisplayName");
					setValueOfDynamicObject(dynamicContactModel, imageUri, "setImageUri");
					setValueOfDynamicObject(dynamicContactModel, phoneNumberAndType, "setDefaultNumberAndType");
				}
				break;
			}  
			c.close();
		}  
		return dynamicContactModel; 
	} 
         
	/**
	 * Builds one model per phone row on the whole device, each carrying that row's number, type,
	 * display name and photo, plus an id looked up from the number.
	 */
	@Deprecated
	public List<T> getContactDisplayNameDefaultNumberAndTypeImageUri(ArrayList<String> fieldTypeList) 
	{
		// Decides the container: a Comparable model collects into the TreeSet, and any other model
		// goes into the list in cursor order.
		boolean isComparable = isComparableImplement(dynamicContactModel);
		
	    uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
	    
		projection = new String[]
		{
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				ContactsContract.CommonDataKinds.Phone.TYPE,
				ContactsContract.CommonDataKinds.Phone.LABEL,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.PHOTO_URI
		}; 

		// The TreeSet orders entries by compareTo. Two contacts that compare as 0 keep only the
		// first one added.
		Set<T> sortedContactSet = new TreeSet<T>();
		List<T> contactList = null;
		
		// No selection is given, so every phone data row is read. A contact with three numbers
		// yields three separate entries.
		Cursor c = getQueryResult(uri, projection, null, null, null);
		
		if (c != null) 
		{
			contactList = new ArrayList<T>();
			while (c.moveToNext()) 
			{ 
				String number = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)); 
				String type = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)); 

				if(type != null && context != null)
				{
					int typeValue = Integer.parseInt(type);
					type = ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), typeValue, "").toString();

					if(typeValue == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM)
						type = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
				}
				
				// Runs a second query for each row. The id returned is that of the first contact
				// matching this number, and getContactID also overwrites the template's id each
				// time.
				String contactId = getContactID(number);
				
				String displayName = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)); 
				
				String imageUriString = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));

				Uri imageUri = null;
				if(imageUriString != null)
					imageUri =  Uri.parse(imageUriString); 

				PhoneNumberAndType phoneNumberAndType = new PhoneNumberAndType(number, type);
				
				// The instance comes from the template's class name; getNewInstance returns null
				// when it cannot be created.
				T contact = (T) getNewInstance(dynamicContactModel);
				
				if(fieldTypeList != null && fieldTypeList.size() > 0)
				{
					for(String fieldType : fieldTypeList)
					{
						if(fieldType.equals(ModelSetterName.setId.toString()))
							setValueOfDynamicObject(contact, contactId, fieldType);
						else if(fieldType.equals(ModelSetterName.setDisplayName.toString()))
							setValueOfDynamicObject(contact, displayName, fieldType);
						else if(fieldType.equals(ModelSetterName.setDefaultNumberAndType.toString()))
							setValueOfDynamicObject(contact, phoneNumberAndType, fieldType);
						else if(fieldType.equals(ModelSetterName.setImageUri.toString()))
							setValueOfDynamicObject(contact, imageUri, fieldType);
					}
				}
				else
				{
					setValueOfDynamicObject(contact, contactId, "setId");
					setValueOfDynamicObject(contact, displayName, "setDisplayName");
					setValueOfDynamicObject(contact, imageUri, "setImageUri");
					setValueOfDynamicObject(contact, phoneNumberAndType, "setDefaultNumberAndType");
				}
				// Only one of the two containers receives entries, chosen once by isComparable.
				if(isComparable)
				{
					sortedContactSet.add(contact);
				}
				else
					contactList.add(contact);
			}  
			c.close();
		} 
		// With no cursor, a Comparable model yields an empty list, while any other model yields
		// null.
		if(isComparable)
			contactList = new ArrayList<T> (sortedContactSet);

		return contactList; 
	} 
	
	/**
	 * Builds one model per contact, optionally narrowed to contacts matching searchKeyword, with
	 * id, display name and photo Uri.
	 */
	public List<T> getContactDisplayNameIDImageUri(ArrayList<String> fieldTypeList, String searchKeyword) 
	{
		boolean isComparable = isComparableImplement(dynamicContactModel);
		
		// A non-empty keyword switches to the provider's filter URI, which matches contacts by
		// name. Null or "" lists every contact.
		if( searchKeyword != null && searchKeyword.length() > 0)
			uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, Uri.encode(searchKeyword));
		else
			uri = ContactsContract.Contacts.CONTENT_URI;
	    
		projection = new String[]
		{
				ContactsContract.Contacts._ID,
				ContactsContract.Contacts.DISPLAY_NAME,
				ContactsContract.Contacts.PHOTO_URI
		}; 

		Set<T> sortedContactSet = new TreeSet<T>();
		List<T> contactList = null;
		
		// Rows come back in the provider's primary sort-key order. This is the final order unless
		// the model is Comparable.
		String sortOrder = ContactsContract.Contacts.SORT_KEY_PRIMARY;
		Cursor c = getQueryResult(uri, projection, null, null, sortOrder);
		
		if (c != null) 
		{
			contactList = new ArrayList<T>();
			while (c.moveToNext()) 
			{ 
				String contactId = c.getString(c.getColumnIndex(ContactsContract.Contacts._ID)); 
				String displayName = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)); 
				
				String imageUriString = c.getString(c.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));

				Uri imageUri = null;
				if(imageUriString != null)
					imageUri =  Uri.parse(imageUriString); 
				
				// Setters run on this new instance before the display-name check, so an instance
				// may be filled and then dropped.
				T contact = (T) getNewInstance(dynamicContactModel);
				
				if(fieldTypeList != null && fieldTypeList.size() > 0)
				{
					for(String fieldType : fieldTypeList)
					{
						if(fieldType.equals(ModelSetterName.setId.toString()))
							setValueOfDynamicObject(contact, contactId, fieldType);
						else if(fieldType.equals(ModelSetterName.setDisplayName.toString()))
							setValueOfDynamicObject(contact, displayName, fieldType);
						else if(fieldType.equals(ModelSetterName.setImageUri.toString()))
							setValueOfDynamicObject(contact, imageUri, fieldType);
					}
				}
				else
				{
					setValueOfDynamicObject(contact, contactId, "setId");
					setValueOfDynamicObject(contact, displayName, "setDisplayName");
					setValueOfDynamicObject(contact, imageUri, "setImageUri");
				}
				
				// Contacts with a null display name are left out of the result.
				if(displayName != null)
				{
					contactList.add(contact);
				}
			} 
			c.close();
		} 

		// For a Comparable model the final order comes from its compareTo, which replaces the provider's
		// SORT_KEY_PRIMARY order. The result is null when no cursor was returned.
		if(contactList != null && isComparable)
			Collections.sort((List) contactList);
		return contactList; 
	} 
	
	/**
	 * Collects every phone number of the contact, each paired with its resolved type label, into
	 * the template's NumberAndType list.
	 */
	public T getContactNumberAndTypeListByID(String contactId)
	{
		uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		
		projection = new String[]
				{ 
					ContactsContract.CommonDataKinds.Phone.NUMBER,
					ContactsContract.CommonDataKinds.Phone.TYPE,
					ContactsContract.CommonDataKinds.Phone.LABEL
				};

		selectArgs = new String[]{ contactId };
		selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
		Cursor c = getQueryResult(uri, projection, selection + " = ?", selectArgs, null);
		
		if (c != null) 
		{
			// Unlike the default-number method, this one keeps every row rather than only the
			// first.
			ArrayList<PhoneNumberAndType> phoneNumberAndTypeList = new ArrayList<PhoneNumberAndType>();
			while (c.moveToNext()) 
			{ 
				String number = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)); 
				String type = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
				
				if(type != null && context != null)
				{
					int typeValue = Integer.parseInt(type);
					type = ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), typeValue, "").toString();

					if(typeValue == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM)
						type = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));
				}

				PhoneNumberAndType phoneNumberAndType = new PhoneNumberAndType(number, type);
				phoneNumberAndTypeList.add(phoneNumberAndType);
			}
			c.close();
			// The setter runs only when at least one row was found. Otherwise the model keeps any
			// list set by an earlier call.
			if(phoneNumberAndTypeList.size() > 0)
				setValueOfDynamicObject(dynamicContactModel, phoneNumberAndTypeList, "setNumberAndType");
		}
		return  dynamicContactModel; 
	} 
	
	/**
	 * Collects every email address of the contact with its resolved type label into the template.
	 */
	public T getContactEmailAndTypeListByID(String contactId)
	{
		uri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
		
		projection = new String[]
				{ 
						ContactsContract.CommonDataKinds.Email.DATA,
						ContactsContract.CommonDataKinds.Email.TYPE,
						ContactsContract.CommonDataKinds.Email.LABEL
				};

		selectArgs = new String[]{ contactId };
		selection = ContactsContract.CommonDataKinds.Email.CONTACT_ID;
		Cursor c = getQueryResult(uri, projection, selection + " = ?", selectArgs, null);
		
		if (c != null) 
		{
			ArrayList<EmailAndType> emailAndTypeList = new ArrayList<EmailAndType>();
			while (c.moveToNext()) 
			{ 
				// Email.DATA holds the address itself.
				String emailData = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)); 
				String type = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE)); 
				if(type != null && context != null)
				{
					int typeValue = Integer.parseInt(type);
					type = ContactsContract.CommonDataKinds.Email.getTypeLabel(context.getResources(), typeValue, "").toString();
					
					if(typeValue == ContactsContract.CommonDataKinds.Email.TYPE_CUSTOM)
						type = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Email.LABEL)); 
				}

				EmailAndType emailAndType = new EmailAndType(emailData, type);
				emailAndTypeList.add(emailAndType);
			}
			c.close();
			if(emailAndTypeList.size() > 0)
				setValueOfDynamicObject(dynamicContactModel, emailAndTypeList, "setEmailAndType");
		}
		return  dynamicContactModel; 
	} 
	
	/**
	 * Collects every website of the contact with a type name into the template.
	 */
	public T getContactWebAddressAndTypeListByID(String contactId) 
	{
		uri = ContactsContract.Data.CONTENT_URI;
		  
		projection = new String[]
				{ 
						ContactsContract.CommonDataKinds.Website.URL,
						ContactsContract.CommonDataKinds.Website.TYPE,
						ContactsContract.CommonDataKinds.Website.LABEL
				};
		
        // The Data table holds rows of every kind, so the MIMETYPE condition keeps only website
        // rows of this contact.
        selection = ContactsContract.CommonDataKinds.Website.CONTACT_ID + " = ?" + " AND " + ContactsContract.Data.MIMETYPE + " = ?";
                
		selectArgs = new String[]{contactId, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE};
		Cursor c = getQueryResult(uri, projection, selection, selectArgs, null);

		if (c != null) 
		{
			ArrayList<WebAddressAndType> webAddressAndTypeList = new ArrayList<WebAddressAndType>();
			while (c.moveToNext()) 
			{ 
				String url = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Website.URL)); 
				String type = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Website.TYPE)); 
				
				// Type names are fixed English strings and do not depend on context. Code 0 reads
				// the custom LABEL column, 1 to 7 map to the names below, any other code becomes
				// "Unknown", and a null TYPE stays null.
				if(type != null)
				{
				switch(Integer.valueOf(type))
	            {
	                case 0:
	                    type = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Website.LABEL));
	                    break;
	                case 1:
	                    type = "Homepage";
	                    break;
	                case 2:
	                    type = "Blog";
	                    break;
	                case 3:
	                     type = "Profile";
	                    break;
	                case 4:
	                    type = "Home";
	                     break;
	                case 5:
	                     type = "Work";
	                    break;
	                case 6:
	                     type = "FTP";
	                     break;
	                case 7:
	                    type = "Other";
	                    break;
	                default:
	                    type = "Unknown";
	                    break;
	            }
				}
				
				WebAddressAndType webAddressAndType = new WebAddressAndType(url, type);
				webAddressAndTypeList.add(webAddressAndType);
			}
			c.close();
			if(webAddressAndTypeList.size() > 0)
				setValueOfDynamicObject(dynamicContactModel, webAddressAndTypeList, "setWebAddressAndType");
		}
		return dynamicContactModel; 
	}
	
	/**
	 * Builds one formatted address string per postal row of the contact, paired with its resolved
	 * type label, and stores the list in the template.
	 */
	public T getContactAddressAndTypeListByID(String contactId)
	{
		uri = ContactsContract.Data.CONTENT_URI;
		
		String WHERE_CLAUSE_ADDRESS = ContactsContract.Data.CONTACT_ID + " = ?" + " AND " + ContactsContract.Data.MIMETYPE + " = ?";  
        selection = WHERE_CLAUSE_ADDRESS;
        
        selectArgs = new String[]{contactId, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE}; 
        // A null projection returns all columns, which covers the many StructuredPostal columns
        // read below.
        Cursor c = getQueryResult(uri, null, selection, selectArgs, null);
                 
        if (c != null) 
        {
        	ArrayList<PostalAddressAndType> postalAddressAndTypeList = new ArrayList<PostalAddressAndType>();
           while (c.moveToNext()) 
           {
        	   String  poBox = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POBOX));
        	   String country = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY));
        	   String neighbourhood = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD));
        	   String street = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET)); 
        	   String city = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY)); 
        	   String region = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION)); 
        	   String postCode = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE)); 
        	   String type = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
        	   
				if(type != null && context != null)
				{
					int typeValue = Integer.parseInt(type);
					type = ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabel(context.getResources(), typeValue, "").toString();
					
					if(typeValue == ContactsContract.CommonDataKinds.StructuredPostal.TYPE_CUSTOM)
						type =   c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.LABEL)); 
				}
				
				// Address lines are joined with HTML line breaks
				String address = "";
				// Example: street S, city C, region R, postcode P and country N give "S<br/>C, R
				// P<br/>N<br/>". Empty or null parts are skipped, and a row with every part empty
				// gives "".
				if(street !=null && !street.isEmpty()) {
					address=address+ street+"<br/>";
				}
				if(poBox !=null && !poBox.isEmpty()) {
					address=address+ poBox+"<br/>";
				}
				if(neighbourhood !=null && !neighbourhood.isEmpty()) {
					address=address+ neighbourhood+"<br/>";
				}
				// A postcode follows the city or region after a space. When it stands alone, as in
				// "P<br/>", no space is added.
				if(city != null && !city.isEmpty()) {
					address = address + city;
					if(region != null && !region.isEmpty()) {
						address =address+ ", " + region;
						if(postCode != null && !postCode.isEmpty()) {
							address =address+ " " + postCode+"<br/>";
						}else {
							address =address+ "<br/>";
						}
					}else {
						if(postCode != null && !postCode.isEmpty()) {
							address =address+ " " + postCode+"<br/>";
						}else {
							address =address+ "<br/>";
						}
					}
				} else {
					if(region != null && !region.isEmpty()) {
						address =address+ region;
						if(postCode != null && !postCode.isEmpty()) {
							address =address+ " " + postCode+"<br/>";
						}else {
							address =address+ "<br/>";
						}
					}else {
						if(postCode != null && !postCode.isEmpty()) {
							address =address+ postCode+"<br/>";
						}
					}
				}
				

				if(country !=null && !country.isEmpty()) {
					address=address+ country+"<br/>";
				}
				
				// The type is null when the row has no TYPE.
				PostalAddressAndType postalAddressAndType = new PostalAddressAndType(address, type);
				postalAddressAndTypeList.add(postalAddressAndType);
           }
           c.close();
           if(postalAddressAndTypeList.size() > 0)
				setValueOfDynamicObject(dynamicContactModel, postalAddressAndTypeList, "setPostalAddressAndType");  
				
        }
        return dynamicContactModel; 
	   }
	
	/**
	 * Looks up a public method named methodName on the runtime class and calls it with value. A
	 * null target, a missing method, or an exception from the call all leave the object unchanged
	 * without any error being raised.
	 */
	private void setValueOfDynamicObject(T dynamicObject, Object value, String methodName)
	{
		if(dynamicObject != null)
		{
			Class<? extends Object> classObject = dynamicObject.getClass();
			Method method = null;

			Class<?>[] classes = new Class<?>[1];

			// The parameter type is chosen from the method name, and getMethod needs an exact
			// match. For example, "setWebAddressAndType" is looked up as taking ArrayList, so a
			// setter declared with a List parameter is not found; unrecognized names are looked up
			// as taking String.
			if(methodName.equals(ModelSetterName.setDefaultNumberAndType.toString()))
				classes[0] = PhoneNumberAndType.class;

			else if(methodName.equals(ModelSetterName.setNumberAndType.toString())
					|| methodName.equals(ModelSetterName.setEmailAndType.toString())
					|| methodName.equals(ModelSetterName.setPostalAddressAndType.toString())
					|| methodName.equals(ModelSetterName.setWebAddressAndType.toString()))
				classes[0] = ArrayList.class;

			else if(methodName.equals(ModelSetterName.setImageUri.toString()))
				classes[0] = Uri.class;

			else
				classes[0] = String.class;

			try
			{
				// On NoSuchMethodException, method stays null and the call below is skipped.
				method = classObject.getMethod(methodName, classes);
			}
			catch (NoSuchMethodException e)
			{
			}

			if(method != null)
			{
				try
				{
					method.invoke(dynamicObject, value);
				}
				catch(IllegalAccessException | InvocationTargetException e)
				{
				}
			}
		}
	}


	/**
	 * Creates an instance of the class named by getClassName through its accessible no-argument
	 * constructor. Returns null if the class cannot be loaded or instantiated.
	 */
	private Object getNewInstance(T model)
	{
		Class<?> classInstance = null;
		try
		{
			classInstance = Class.forName(getClassName(model));
		}
		catch (ClassNotFoundException e)
		{
		}

		Object objectInstance = null;
		if(classInstance != null)
		{
			try
			{
				objectInstance = classInstance.newInstance();
			}
			catch (InstantiationException | IllegalAccessException e)
			{
			}
		}
		return objectInstance;
	}

	/**
	 * Being protected, this can be overridden so that the list methods instantiate a class other
	 * than the template's own.
	 */
	protected String getClassName(T model)
	{
		return model.getClass().getName();
	}

	/**
	 * When this is true, the list methods order results by the model's compareTo.
	 */
	private boolean isComparableImplement(T model)
	{
		if(model instanceof Comparable)
			return true;
		return false;
	}

	/**
	 * Returns the number it was given unchanged; no query is made.
	 */
	public String getFvtContactID(String contactNumber) 
	{ 
		return contactNumber; 
	}
}
