/*
 * Fills contact-model objects with data from the device contacts store by handing each model to a
 * ContactDataManager and calling that manager's fetch methods. Each public lookup first stores its
 * model in dynamicContactModel, then builds a new manager on that model with the stored
 * ContentResolver and Context, then runs one or more fetches and returns a model. A model that is
 * neither a SoftPhoneContactModel nor an ISoftPhoneContactModel is checked by reflection for the
 * setter names in ModelSetterName, and ValidModelException is raised if it has none. Overloads
 * without a model argument create a SoftPhoneContactModel and cast the result back to it. All
 * calls share the model and manager fields, so each lookup replaces whatever the previous one left
 * there.
 */
package com.sb.sdk.contactmanager;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactInfo<T extends ISoftPhoneContact> {

    /**
     * Passed to every ContactDataManager this class builds and used directly by imageUriToBitmap.
     */
    private ContentResolver contentResolver;
    /**
     * Manager for the general lookups; most of them replace it with a new instance, and it stays
     * null until the first one runs.
     */
    private ContactDataManager<T> contactDataManager;
    /**
     * Each of these four managers is rebuilt only by its own public lookup, so those lookups never
     * replace contactDataManager.
     */
    private ContactDataManager<T> contactListContactDataManager;
    private ContactDataManager<T> recentListContactDataManager;
    private ContactDataManager<T> recentDetailsContactDataManager;
    private ContactDataManager<T> favouriteListContactDataManager;
    private boolean willDataLoadInBackground;
    /**
     * Model the current lookup fills; after either public constructor it stays null until a lookup
     * stores one.
     */
    private T dynamicContactModel;
    private IDataLoaderNotification<T> observer;
    private Context context;
    /**
     * Holds the toString form of every ModelSetterName constant, in the enum's declaration order.
     */
    private ArrayList<String> allAvailableSetterMethod;
    /**
     * The private constructors taking an observer build this with false, and the others use the
     * no-argument form; either way supportedSetterMethod stays null.
     */
    private ModelValidation modelValidation;

    /**
     * Returned by getContactIdByExtension when no numeric contact ID can be produced.
     */
    public static final long INVALID_CONTACT_ID = 0L;

    /**
     * Null checks run in a fixed order (resolver, context, observer), so only the first null
     * argument is reported.
     */
    private ContactInfo(ContentResolver contentResolver,boolean isDataLoadInBackground,IDataLoaderNotification<T> dataLoaderObserver,Context context)throws NullPointerException{
        if(contentResolver == null){
            throw new NullPointerException("ContentResolver can not be null");
        }else if(context == null){
            throw new NullPointerException("Context can not be null");
        }else if(dataLoaderObserver == null){
            throw new NullPointerException("Observer can not be null");
        }
        setContentResolver(contentResolver);
        setContext(context);
        setDataLoadInBackground(isDataLoadInBackground);
        setDataLoadNotificationObserver(dataLoaderObserver);
        setAllAvailableSetterMethod();
        setModelValidation(false);
    }

    /**
     * Same checks as the constructor above; in addition it stores the model the lookups start
     * from.
     */
    private ContactInfo(ContentResolver contentResolver,boolean isDataLoadInBackground,T deviceContactModel,IDataLoaderNotification<T> dataLoaderObserver,Context context)throws NullPointerException{
        if(contentResolver == null){
            throw new NullPointerException("ContentResolver can not be null");
        }else if(context == null){
            throw new NullPointerException("Context can not be null");
        }else if(dataLoaderObserver == null){
            throw new NullPointerException("Observer can not be null");
        }
        setContentResolver(contentResolver);
        setContext(context);
        setSoftPhoneContactModel(deviceContactModel);
        setDataLoadInBackground(isDataLoadInBackground);
        setDataLoadNotificationObserver(dataLoaderObserver);
        setAllAvailableSetterMethod();
        setModelValidation(false);
    }

    /**
     * Needs no observer, so only the resolver and context are checked; the background flag keeps
     * its default of false.
     */
    private ContactInfo(ContentResolver contentResolver, T deviceContactModel,Context context)throws NullPointerException{
        if(contentResolver == null){
            throw new NullPointerException("ContentResolver can not be null");
        }else if(context == null){
            throw new NullPointerException("Context can not be null");
        }
        setContentResolver(contentResolver);
        setContext(context);
        setSoftPhoneContactModel(deviceContactModel);
        setAllAvailableSetterMethod();
        setModelValidation();
    }

    /**
     * No model is stored here, so lookups that read dynamicContactModel before any lookup has
     * stored one pass null to the manager.
     */
    public ContactInfo(ContentResolver contentResolver,Context context)throws NullPointerException{
        if(contentResolver == null){
            throw new NullPointerException("ContentResolver can not be null");
        }else if(context == null){
            throw new NullPointerException("Context can not be null");
        }
        setContentResolver(contentResolver);
        setContext(context);
        setAllAvailableSetterMethod();
        setModelValidation();
    }

    /**
     * The context check must come before context.getContentResolver(), which would otherwise throw
     * a NullPointerException without this message.
     */
    public ContactInfo(Context context)throws NullPointerException{
        if(context == null){
            throw new NullPointerException("Context can not be null");
        }
        setContentResolver(context.getContentResolver());
        setContext(context);
        setAllAvailableSetterMethod();
        setModelValidation();
    }

    /**
     * Rebuilt from scratch on each call, so calling it twice gives the same list rather than
     * duplicates.
     */
    private void setAllAvailableSetterMethod(){
        allAvailableSetterMethod = new ArrayList<String>();
        for(ModelSetterName setterName : ModelSetterName.values()){
            allAvailableSetterMethod.add(setterName.toString());
        }
    }

    /**
     * Passing true fills supportedSetterMethod with every setter name; passing false leaves that
     * list null.
     */
    private void setModelValidation(boolean isModelExtend){
        modelValidation = new ModelValidation(isModelExtend);
    }

    private void setModelValidation(){
        modelValidation = new ModelValidation();
    }

    /**
     * Each of these initializers replaces the field with a new manager bound to the given model,
     * so nothing the previous manager held carries over.
     */
    private void initializeContactDataManger(ContentResolver contentResolver, T dynamicContactModel,Context context){
        contactDataManager = new ContactDataManager<T>(contentResolver,dynamicContactModel,context);
    }

    private void initializeContactListContactDataManger(ContentResolver contentResolver, T dynamicContactModel,Context context){
        contactListContactDataManager = new ContactDataManager<T>(contentResolver,dynamicContactModel,context);
    }

    private void initializeRecentListContactDataManger(ContentResolver contentResolver, T dynamicContactModel,Context context){
        recentListContactDataManager = new ContactDataManager<T>(contentResolver,dynamicContactModel,context);
    }

    private void initializeRecentDetailsContactDataManger(ContentResolver contentResolver, T dynamicContactModel,Context context){
        recentDetailsContactDataManager = new ContactDataManager<T>(contentResolver,dynamicContactModel,context);
    }

    private void initializeFavouriteContactDataManger(ContentResolver contentResolver, T dynamicContactModel,Context context){
        favouriteListContactDataManager = new ContactDataManager<T>(contentResolver,dynamicContactModel,context);
    }

    /**
     * In every case the field ends up equal to the argument, null included: it is assigned when
     * the stored model is null or a different object, and left alone only when it is already that
     * same object.
     */
    private void setSoftPhoneContactModel(T dynamicContactModel) {
        if(this.dynamicContactModel == null || this.dynamicContactModel != dynamicContactModel){
            this.dynamicContactModel = dynamicContactModel;
        }
    }

    private void setContentResolver(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    private void setContext(Context context) {
        this.context = context;
    }

    private void setDataLoadInBackground(boolean isDataLoadInBackground) {
        this.willDataLoadInBackground = isDataLoadInBackground;
    }

    private void setDataLoadNotificationObserver(IDataLoaderNotification<T> dataLoaderObserver) {
        this.observer = dataLoaderObserver;
    }

    /**
     * An inner class rather than a static one, so it can use the outer type parameter T and the
     * outer getClassName.
     */
    final class ModelValidation {

        /**
         * Null unless the class was built with true.
         */
        List<String> supportedSetterMethod;

        ModelValidation(){
        }

        ModelValidation(boolean isModelExtend){
            if(isModelExtend){
                supportedSetterMethod = new ArrayList<String>();
                for(ModelSetterName setterName : ModelSetterName.values()){
                    supportedSetterMethod.add(setterName.toString());
                }
            }
        }

        /**
         * Returns true for any model that is neither a SoftPhoneContactModel nor an
         * ISoftPhoneContactModel; since instanceof is false for null, a null model also returns
         * true.
         */
        public boolean isModelOnlyImplementISoftPhoneContact(T dynamicContactModel){
            if(dynamicContactModel instanceof SoftPhoneContactModel || dynamicContactModel instanceof ISoftPhoneContactModel){
                return false;
            }
            return true;
        }

        @Deprecated
        private boolean isModelExtend(T dynamicContactModel){
            if(dynamicContactModel instanceof SoftPhoneContactModel){
                return true;
            }
            return false;
        }

        /**
         * Matches every public method of the model, inherited ones included, against each
         * ModelSetterName and records the matching names. If the count equals the number of
         * constants, it returns true. Otherwise it throws ValidModelException for the first
         * constant, in enum order, that has no match, and the message lists all required names.
         */
        protected boolean isAllPossibleSetterMethodExist(T dynamicContactModel) throws ValidModelException{
            Method[] methods = dynamicContactModel.getClass().getMethods();
            if(methods.length < 1){
                // The message lists every ModelSetterName constant and names the model's class.
                throw new ValidModelException("No valid setter method found! Must exist all of listed setter methods\""+Arrays.asList(ModelSetterName.values())+"\"", getClassName(dynamicContactModel));
            }
            List<String> setterList = new ArrayList<String>();
            for(Method method : methods){
                for(ModelSetterName setterName : ModelSetterName.values()){
                    if(setterName.toString().equals(method.getName())){
                        setterList.add(setterName.toString());
                        break;
                    }
                }
            }
            // Overloads with the same name each add an entry, so this compares counts of matches,
            // not of distinct names.
            if(setterList.size() == ModelSetterName.values().length){
                return true;
            }else{
                for(ModelSetterName setterName : ModelSetterName.values()){
                    if(!setterList.contains(setterName.toString())){
                        throw new ValidModelException(setterName.toString()+" is not declared as expected! Must exist all of listed setter methods\""+Arrays.asList(ModelSetterName.values())+"\"", getClassName(dynamicContactModel));
                    }
                }
                return false;
            }
        }

        /**
         * Works like isAllPossibleSetterMethodExist but checks the caller's list of names in place
         * of the enum. For example, a list of ["setA", "setB"] against a model declaring only setA
         * throws naming setB.
         */
        protected boolean isValidSetterMethodExist(T dynamicContactModel,ArrayList<String> userTypedSetterMethodList) throws ValidModelException{
            Method[] methods = dynamicContactModel.getClass().getMethods();
            if(methods.length < 1){
                throw new ValidModelException("No valid setter method found! Must exist all of listed setter methods\""+userTypedSetterMethodList.toString()+"\"", getClassName(dynamicContactModel));
            }
            List<String> setterList = new ArrayList<String>();
            for(Method method : methods){
                for(String userTypedSetter : userTypedSetterMethodList){
                    if(userTypedSetter.equals(method.getName())){
                        setterList.add(userTypedSetter);
                        break;
                    }
                }
            }
            // Both sizes count entries, so a name repeated in the caller's list has to be matched
            // once per repetition.
            if(userTypedSetterMethodList.size() == setterList.size()){
                return true;
            }else{
                for(String userTypedSetter : userTypedSetterMethodList){
                    if(!setterList.contains(userTypedSetter)){
                        throw new ValidModelException(userTypedSetter+" is not declared as expected! Must exist all of listed setter methods\""+userTypedSetterMethodList.toString()+"\"", getClassName(dynamicContactModel));
                    }
                }
                return false;
            }
        }
    }

    /**
     * Returns the list the manager builds for searchName, using the caller's model as the basis
     * for each entry.
     */
    public List<T> getContactInfo(T contactModel, String searchName)throws ValidModelException, NullPointerException {
        if(contactModel == null){
            throw new NullPointerException(nullPointerExceptionMessage());
        }
        setSoftPhoneContactModel(contactModel);
        // For interface-only models this first getSetterList call serves only as validation: it
        // throws ValidModelException early, and its result is discarded.
        if(modelValidation.isModelOnlyImplementISoftPhoneContact(dynamicContactModel)){
            getSetterList(contactModel);
        }
        initializeContactDataManger(contentResolver,dynamicContactModel,context);
        // The setter list is computed again here for every kind of model, so this call can also
        // throw ValidModelException.
        return contactDataManager.getContactDisplayNameIDImageUri(getSetterList(contactModel), searchName);
    }

    /**
     * Uses a new SoftPhoneContactModel and passes a null setter list, leaving the manager to
     * choose how to fill each entry.
     */
    public List<T> getContactInfo(String searchName){
        SoftPhoneContactModel contactModel = new SoftPhoneContactModel();
        setSoftPhoneContactModel((T)contactModel);
        initializeContactDataManger(contentResolver,dynamicContactModel,context);
        return contactDataManager.getContactDisplayNameIDImageUri(null, searchName);
    }

    /**
     * After the optional validation, it delegates to the private overload that rebuilds the
     * manager and picks either the setter list or an empty list.
     */
    public T getSingleContactInfoByID(String contactID,T contactModel) throws ValidModelException, NullPointerException {
        if(contactModel == null){
            throw new NullPointerException(nullPointerExceptionMessage());
        }
        setSoftPhoneContactModel(contactModel);
        if(modelValidation.isModelOnlyImplementISoftPhoneContact(dynamicContactModel)){
            getSetterList(contactModel);
        }
        return getSingleContactDisplayNameDefaultNumberAndTypeImageUriByID(contactID,dynamicContactModel);
    }

    /**
     * Turns the phone number into a contact ID with a freshly built manager, then loads that
     * contact into the caller's model through getSingleContactInfoByID.
     */
    public T getSingleContactInfoByPhoneNumber(String phoneNumber, T contactModel)throws ValidModelException, NullPointerException {
        if(contactModel == null){
            throw new NullPointerException(nullPointerExceptionMessage());
        }
        setSoftPhoneContactModel(contactModel);
        initializeContactDataManger(contentResolver,dynamicContactModel,context);
        return getSingleContactInfoByID(contactDataManager.getContactID(phoneNumber),dynamicContactModel);
    }

    /**
     * The model and manager are replaced before the null check, so a null ID still resets both
     * fields before null is returned.
     */
    public SoftPhoneContactModel getSingleContactInfoByID(String contactID){
        SoftPhoneContactModel contactModel = new SoftPhoneContactModel();
        setSoftPhoneContactModel((T)contactModel);
        initializeContactDataManger(contentResolver,dynamicContactModel,context);
        if(contactID == null){
            return null;
        }
        // The null setter list leaves the manager to fill the SoftPhoneContactModel by its own
        // rules; the result is cast back to that type.
        return (SoftPhoneContactModel)contactDataManager.getSingleContactDisplayNameDefaultNumberAndTypeImageUriByID(contactID,null);
    }

    /**
     * A number that resolves to no contact gives a null ID, which the overload above turns into a
     * null result.
     */
    public SoftPhoneContactModel getSingleContactInfoByPhone(String phoneNumber){
        SoftPhoneContactModel contactModel = new SoftPhoneContactModel();
        setSoftPhoneContactModel((T)contactModel);
        initializeContactDataManger(contentResolver,dynamicContactModel,context);
        return getSingleContactInfoByID(contactDataManager.getContactID(phoneNumber));
    }

    /**
     * Uses contactDataManager as it stands, so the caller must have built it first, as
     * getContactDetailsByID does. A null ID returns null before the model is checked or stored.
     * Interface-only models get their reflected setter list, and other models get an empty list.
     */
    private T getSingleContactDisplayNameImageUriByID(String contactID,T contactModel)throws ValidModelException, NullPointerException {
        if(contactID != null){
            if(contactModel == null){
                throw new NullPointerException(nullPointerExceptionMessage());
            }
            setSoftPhoneContactModel(contactModel);
            if(modelValidation.isModelOnlyImplementISoftPhoneContact(dynamicContactModel)){
                return contactDataManager.getSingleContactDisplayNameImageUriByID(contactID, getSetterList(dynamicContactModel));
            }else{
                return contactDataManager.getSingleContactDisplayNameImageUriByID(contactID, new ArrayList<String>());
            }
        }else{
            return null;
        }
    }

    /**
     * Returns the caller's model object itself, not the fetch results. Any name, image, address,
     * number or email data appears in it only if the manager wrote into that object.
     */
    public T getContactDetailsByID(String contactID,T contactModel)throws ValidModelException, NullPointerException{
        if(contactModel == null){
            throw new NullPointerException(nullPointerExceptionMessage());
        }
        setSoftPhoneContactModel(contactModel);
        // This check inspects the argument rather than the stored field, which hold the same
        // object after the line above.
        if(modelValidation.isModelOnlyImplementISoftPhoneContact(contactModel)){
            getSetterList(contactModel);
        }
        // Each fetch runs on a manager newly built on the same model.
        initializeContactDataManger(contentResolver,dynamicContactModel,context);
        getSingleContactDisplayNameImageUriByID(contactID,dynamicContactModel);
        getContactAddressAndTypeListByID(contactID,dynamicContactModel);
        getContactNumberAndTypeListByID(contactID,dynamicContactModel);
        getContactEmailAndTypeListByID(contactID,dynamicContactModel);
        return dynamicContactModel;
    }

    /**
     * Runs five fetches on one manager (name and image, addresses, numbers, web addresses, emails)
     * and returns the result of the email fetch, cast to SoftPhoneContactModel. A null ID returns
     * null before any field changes.
     */
    public SoftPhoneContactModel getContactDetailsByID(String contactID){
        if(contactID != null){
            SoftPhoneContactModel contactModel = new SoftPhoneContactModel();
            setSoftPhoneContactModel((T)contactModel);
            initializeContactDataManger(contentResolver,dynamicContactModel,context);
            contactDataManager.getSingleContactDisplayNameImageUriByID(contactID,null);
            contactDataManager.getContactAddressAndTypeListByID(contactID);
            contactDataManager.getContactNumberAndTypeListByID(contactID);
            contactDataManager.getContactWebAddressAndTypeListByID(contactID);
            SoftPhoneContactModel softPhoneContactModel = (SoftPhoneContactModel)contactDataManager.getContactEmailAndTypeListByID(contactID);
            return softPhoneContactModel;
        }else{
            return null;
        }
    }

    /**
     * Fetches only the name, image and numbers, on the contact-list manager, so contactDataManager
     * is untouched; dynamicContactModel is still replaced.
     */
    public SoftPhoneContactModel getContactListByID(String contactID){
        if(contactID != null){
            SoftPhoneContactModel contactModel = new SoftPhoneContactModel();
            setSoftPhoneContactModel((T)contactModel);
            initializeContactListContactDataManger(contentResolver,dynamicContactModel,context);
            contactListContactDataManager.getSingleContactDisplayNameImageUriByID(contactID,null);
            SoftPhoneContactModel softPhoneContactModel = (SoftPhoneContactModel)contactListContactDataManager.getContactNumberAndTypeListByID(contactID);
            return softPhoneContactModel;
        }else{
            return null;
        }
    }

    /**
     * Same two fetches as getContactListByID, but on the recent-list manager, so each list keeps
     * its own manager instance.
     */
    public SoftPhoneContactModel getRecentContactListByID(String contactID){
        if(contactID != null){
            SoftPhoneContactModel contactModel = new SoftPhoneContactModel();
            setSoftPhoneContactModel((T)contactModel);
            initializeRecentListContactDataManger(contentResolver,dynamicContactModel,context);
            recentListContactDataManager.getSingleContactDisplayNameImageUriByID(contactID,null);
            SoftPhoneContactModel softPhoneContactModel = (SoftPhoneContactModel)recentListContactDataManager.getContactNumberAndTypeListByID(contactID);
            return softPhoneContactModel;
        }else{
            return null;
        }
    }

    /**
     * Same two fetches again, on the favourites manager.
     */
    public SoftPhoneContactModel getFvtContactListByID(String contactID){
        if(contactID != null){
            SoftPhoneContactModel contactModel = new SoftPhoneContactModel();
            setSoftPhoneContactModel((T)contactModel);
            initializeFavouriteContactDataManger(contentResolver,dynamicContactModel,context);
            favouriteListContactDataManager.getSingleContactDisplayNameImageUriByID(contactID,null);
            SoftPhoneContactModel softPhoneContactModel = (SoftPhoneContactModel)favouriteListContactDataManager.getContactNumberAndTypeListByID(contactID);
            return softPhoneContactModel;
        }else{
            return null;
        }
    }

    /**
     * Resolves the number to an ID, then runs getContactDetailsByID, which validates the model and
     * builds a further manager before its fetches.
     */
    public T getContactDetailsByPhoneNumber(String phoneNumber, T contactModel)throws ValidModelException, NullPointerException{
        if(contactModel == null){
            throw new NullPointerException(nullPointerExceptionMessage());
        }
        setSoftPhoneContactModel(contactModel);
        initializeContactDataManger(contentResolver,dynamicContactModel,context);
        return getContactDetailsByID(contactDataManager.getContactID(phoneNumber),dynamicContactModel);
    }

    /**
     * Fetches name and image, addresses, numbers and emails, but not web addresses, and returns
     * the email fetch's result. A number with no matching contact returns null.
     */
    public SoftPhoneContactModel getContactDetailsByPhoneNumber(String phoneNumber){
        SoftPhoneContactModel contactModel = new SoftPhoneContactModel();
        setSoftPhoneContactModel((T)contactModel);
        initializeContactDataManger(contentResolver,dynamicContactModel,context);
        String id = contactDataManager.getContactID(phoneNumber);
        if(id != null){
            contactDataManager.getSingleContactDisplayNameImageUriByID(id,null);
            contactDataManager.getContactAddressAndTypeListByID(id);
            contactDataManager.getContactNumberAndTypeListByID(id);
            SoftPhoneContactModel softPhoneContactModel = (SoftPhoneContactModel)contactDataManager.getContactEmailAndTypeListByID(id);
            return softPhoneContactModel;
        }else{
            return null;
        }
    }

    /**
     * Same steps as the phone-number details lookup above, but on the recent-details manager, so
     * contactDataManager is left as it was.
     */
    public SoftPhoneContactModel getRecentDetailsByPhoneNumber(String phoneNumber){
        SoftPhoneContactModel contactModel = new SoftPhoneContactModel();
        setSoftPhoneContactModel((T)contactModel);
        initializeRecentDetailsContactDataManger(contentResolver,dynamicContactModel,context);
        String id = recentDetailsContactDataManager.getContactID(phoneNumber);
        if(id != null){
            recentDetailsContactDataManager.getSingleContactDisplayNameImageUriByID(id,null);
            recentDetailsContactDataManager.getContactAddressAndTypeListByID(id);
            recentDetailsContactDataManager.getContactNumberAndTypeListByID(id);
            SoftPhoneContactModel softPhoneContactModel = (SoftPhoneContactModel)recentDetailsContactDataManager.getContactEmailAndTypeListByID(id);
            return softPhoneContactModel;
        }else{
            return null;
        }
    }

    /**
     * The manager is rebuilt on whatever model the last lookup stored, which may be null. A null
     * or empty number returns null without querying.
     */
    public String getContactIDByPhoneNumber(String phoneNumber){
        initializeContactDataManger(contentResolver,dynamicContactModel,context);
        if(phoneNumber != null && phoneNumber.length()>0){
            return contactDataManager.getContactID(phoneNumber);
        }
        return null;
    }

    /**
     * For example, an extension that resolves to the ID string "42" returns 42L. An empty
     * extension, no match, or an ID that does not parse as a long returns INVALID_CONTACT_ID (0).
     */
    public long getContactIdByExtension(String extensionNumber) {
        initializeContactDataManger(contentResolver, dynamicContactModel, context);
        if (extensionNumber != null && extensionNumber.length() > 0) {
            String contactId = contactDataManager.getContactID(extensionNumber);
            if (contactId != null) {
                try {
                    return Long.parseLong(contactId);
                } catch (NumberFormatException e) {
                    return INVALID_CONTACT_ID;
                }
            }
        }
        return INVALID_CONTACT_ID;
    }

    /**
     * Unlike the other lookups, this reuses an existing manager, which stays bound to the model
     * stored when it was built.
     */
    public boolean isContactExist(String phoneNumber) {
        // The manager is only created by the lookup methods, so create it on first use
        if (contactDataManager == null) {
            initializeContactDataManger(contentResolver, dynamicContactModel, context);
        }
        return contactDataManager.isContactExist(phoneNumber);
    }

    /**
     * Stores the model, then runs the public ID lookup for its side effect on the manager field
     * and returns the stored model rather than the ID.
     */
    private T getContactIDByPhoneNumber( String phoneNumber, T contactModel)throws NullPointerException{
        if(contactModel == null){
            throw new NullPointerException(nullPointerExceptionMessage());
        }
        setSoftPhoneContactModel(contactModel);
        getContactIDByPhoneNumber(phoneNumber);
        return dynamicContactModel;
    }

    private  T getContactImageUriByID(String contactID) {
        return dynamicContactModel;
    }

    private T getContactImageUriByID(String contactID,T contactModel)throws NullPointerException{
        if(contactModel == null){
            throw new NullPointerException(nullPointerExceptionMessage());
        }
        setSoftPhoneContactModel(contactModel);
        getContactImageUriByID(contactID);
        return dynamicContactModel;
    }

    private T getContactImageUriByPhoneNumber( String phoneNumber) {
        return dynamicContactModel;
    }

    private T getContactImageUriByPhoneNumber( String phoneNumber, T contactModel)throws NullPointerException{
        if(contactModel == null){
            throw new NullPointerException(nullPointerExceptionMessage());
        }
        setSoftPhoneContactModel(contactModel);
        getContactImageUriByPhoneNumber(phoneNumber);
        return dynamicContactModel;
    }

    private T getContactNameByID( String contactID) {
        return dynamicContactModel;
    }

    private T getContactNameByID( String contactID, T contactModel)throws NullPointerException{
        if(contactModel == null){
            throw new NullPointerException(nullPointerExceptionMessage());
        }
        setSoftPhoneContactModel(contactModel);
        getContactNameByID(contactID);
        return dynamicContactModel;
    }

    private T getContactNameByPhoneNumber( String phoneNumber) {
        return dynamicContactModel;
    }

    private T getContactNameByPhoneNumber( String phoneNumber, T contactModel)throws NullPointerException{
        if(contactModel == null){
            throw new NullPointerException(nullPointerExceptionMessage());
        }
        setSoftPhoneContactModel(contactModel);
        getContactNameByPhoneNumber(phoneNumber);
        return dynamicContactModel;
    }

    private T getContactNameNumberAndTypeListImageUriByID( String contactID) {
        return dynamicContactModel;
    }

    private T getContactNameNumberAndTypeListImageUriByID( String contactID, T contactModel)throws NullPointerException{
        if(contactModel == null){
            throw new NullPointerException(nullPointerExceptionMessage());
        }
        setSoftPhoneContactModel(contactModel);
        getContactNameNumberAndTypeListImageUriByID(contactID);
        return dynamicContactModel;
    }

    /**
     * Reuses contactDataManager when present and builds it only when it is null. The setter list
     * may be empty, which the two-argument overload below passes for models that are not
     * interface-only.
     */
    private  T getSingleContactDisplayNameDefaultNumberAndTypeImageUriByID(String contactID,ArrayList<String> setterMethodList){
        if(contactDataManager!=null){
            return contactDataManager.getSingleContactDisplayNameDefaultNumberAndTypeImageUriByID(contactID,setterMethodList);
        }else{
            initializeContactDataManger(contentResolver,dynamicContactModel,context);
            return contactDataManager.getSingleContactDisplayNameDefaultNumberAndTypeImageUriByID(contactID,setterMethodList);
        }
    }

    /**
     * Rebuilds the manager before delegating, so the lazy branch in the overload above is not
     * reached from here. Interface-only models get their reflected setter list, which can throw
     * ValidModelException; other models get an empty list.
     */
    private  T getSingleContactDisplayNameDefaultNumberAndTypeImageUriByID( String contactID, T contactModel)throws ValidModelException,NullPointerException {
        if(contactModel == null){
            throw new NullPointerException(nullPointerExceptionMessage());
        }
        setSoftPhoneContactModel(contactModel);
        initializeContactDataManger(contentResolver,dynamicContactModel,context);
        if(modelValidation.isModelOnlyImplementISoftPhoneContact(dynamicContactModel)){
            return getSingleContactDisplayNameDefaultNumberAndTypeImageUriByID(contactID,getSetterList(dynamicContactModel));
        }else{
            return getSingleContactDisplayNameDefaultNumberAndTypeImageUriByID(contactID,new ArrayList<String>());
        }
    }

    private  T getSingleContactDisplayNameDefaultNumberAndTypeImageUriByPhoneNumber(String phoneNumber) {
        return dynamicContactModel;
    }

    private  T getSingleContactDisplayNameDefaultNumberAndTypeImageUriByPhoneNumber(String phoneNumber, T contactModel)throws NullPointerException{
        if(contactModel == null){
            throw new NullPointerException(nullPointerExceptionMessage());
        }
        setSoftPhoneContactModel(contactModel);
        getSingleContactDisplayNameDefaultNumberAndTypeImageUriByPhoneNumber(phoneNumber);
        return dynamicContactModel;
    }

    private  T getContactIDNameImageUriByPhoneNumber(String phoneNumber) {
        return dynamicContactModel;
    }

    private  T getContactIDNameImageUriByPhoneNumber(String phoneNumber, T contactModel)throws NullPointerException{
        if(contactModel == null){
            throw new NullPointerException(nullPointerExceptionMessage());
        }
        setSoftPhoneContactModel(contactModel);
        getContactIDNameImageUriByPhoneNumber(phoneNumber);
        return dynamicContactModel;
    }

    private  T getContactNameImageUriByPhoneNumber(String phoneNumber) {
        return dynamicContactModel;
    }

    private  T getContactNameImageUriByPhoneNumber(String phoneNumber, T contactModel)throws NullPointerException{
        if(contactModel == null){
            throw new NullPointerException(nullPointerExceptionMessage());
        }
        setSoftPhoneContactModel(contactModel);
        getContactNameImageUriByPhoneNumber(phoneNumber);
        return dynamicContactModel;
    }

    /**
     * Builds a new manager on the current model for each call, so this fetch does not reuse the
     * manager of an earlier fetch.
     */
    private T getContactNumberAndTypeListByID(String contactID) {
        initializeContactDataManger(contentResolver,dynamicContactModel,context);
        return contactDataManager.getContactNumberAndTypeListByID(contactID);
    }

    /**
     * Stores the caller's model first, so the manager built by the one-argument overload is bound
     * to it.
     */
    private T getContactNumberAndTypeListByID(String contactID, T contactModel)throws NullPointerException{
        if(contactModel == null){
            throw new NullPointerException(nullPointerExceptionMessage());
        }
        setSoftPhoneContactModel(contactModel);
        return getContactNumberAndTypeListByID(contactID);
    }

    private  T getContactNumberAndTypeListByPhoneNumber(String phoneNumber) {
        return dynamicContactModel;
    }

    private  T getContactNumberAndTypeListByPhoneNumber(String phoneNumber, T contactModel)throws NullPointerException{
        if(contactModel == null){
            throw new NullPointerException(nullPointerExceptionMessage());
        }
        setSoftPhoneContactModel(contactModel);
        getContactNumberAndTypeListByPhoneNumber(phoneNumber);
        return dynamicContactModel;
    }

    private  T getContactDefaultNumberAndTypeByID(String contactID) {
        return dynamicContactModel;
    }

    private  T getContactDefaultNumberAndTypeByID(String contactID, T contactModel)throws NullPointerException{
        if(contactModel == null){
            throw new NullPointerException(nullPointerExceptionMessage());
        }
        setSoftPhoneContactModel(contactModel);
        getContactDefaultNumberAndTypeByID(contactID);
        return dynamicContactModel;
    }

    private  T getContactDefaultNumberAndTypeByPhoneNumber(String phoneNumber) {
        return dynamicContactModel;
    }

    private  T getContactDefaultNumberAndTypeByPhoneNumber(String phoneNumber, T contactModel)throws NullPointerException{
        if(contactModel == null){
            throw new NullPointerException(nullPointerExceptionMessage());
        }
        setSoftPhoneContactModel(contactModel);
        getContactDefaultNumberAndTypeByPhoneNumber(phoneNumber);
        return dynamicContactModel;
    }

    private  T getContactIDtNumberAndTypeListByPhoneNumber(String phoneNumber) {
        return dynamicContactModel;
    }

    private  T getContactIDtNumberAndTypeListByPhoneNumber(String phoneNumber, T contactModel)throws NullPointerException{
        if(contactModel == null){
            throw new NullPointerException(nullPointerExceptionMessage());
        }
        setSoftPhoneContactModel(contactModel);
        getContactIDtNumberAndTypeListByPhoneNumber(phoneNumber);
        return dynamicContactModel;
    }

    /**
     * Same pattern as the number fetch: a new manager on the current model, then the email fetch,
     * whose result is returned.
     */
    private  T getContactEmailAndTypeListByID(String contactID) {
        initializeContactDataManger(contentResolver,dynamicContactModel,context);
        return contactDataManager.getContactEmailAndTypeListByID(contactID);
    }

    /**
     * Stores the caller's model so the manager built by the one-argument overload is bound to it.
     */
    private T getContactEmailAndTypeListByID(String contactID,T contactModel)throws NullPointerException{
        if(contactModel == null){
            throw new NullPointerException(nullPointerExceptionMessage());
        }
        setSoftPhoneContactModel(contactModel);
        return getContactEmailAndTypeListByID(contactID);
    }

    private T getContactEmailAndTypeListByPhoneNumber(String phoneNumber) {
        return dynamicContactModel;
    }

    private T getContactEmailAndTypeListByPhoneNumber(String phoneNumber, T contactModel)throws NullPointerException{
        if(contactModel == null){
            throw new NullPointerException(nullPointerExceptionMessage());
        }
        setSoftPhoneContactModel(contactModel);
        getContactEmailAndTypeListByPhoneNumber(phoneNumber);
        return dynamicContactModel;
    }

    /**
     * Builds a new manager on the current model, then returns the address fetch's result.
     */
    private T getContactAddressAndTypeListByID(String contactID) {
        initializeContactDataManger(contentResolver,dynamicContactModel,context);
        return contactDataManager.getContactAddressAndTypeListByID(contactID);
    }

    /**
     * Stores the caller's model before delegating so the address fetch runs against it.
     */
    private T getContactAddressAndTypeListByID(String contactID,T contactModel)throws NullPointerException{
        if(contactModel == null){
            throw new NullPointerException(nullPointerExceptionMessage());
        }
        setSoftPhoneContactModel(contactModel);
        return getContactAddressAndTypeListByID(contactID);
    }

    private T getContactAddressAndTypeListByPhoneNumber(String phoneNumber) {
        return dynamicContactModel;
    }

    private T getContactAddressAndTypeListByPhoneNumber(String phoneNumber, T contactModel)throws NullPointerException{
        if(contactModel == null){
            throw new NullPointerException(nullPointerExceptionMessage());
        }
        setSoftPhoneContactModel(contactModel);
        getContactAddressAndTypeListByPhoneNumber(phoneNumber);
        return dynamicContactModel;
    }

    /**
     * Used to name the offending class in ValidModelException messages. A null model throws
     * NullPointerException here.
     */
    protected String getClassName(T softPhoneContactModel){
        return softPhoneContactModel.getClass().getName();
    }

    /**
     * Returns the name of each ModelSetterName constant that matches a public method of the model,
     * inherited methods included. For example, a model whose public methods match two constants
     * returns those two names; an overloaded setter contributes one entry per overload. The order
     * follows getMethods, which has no specified order. If no method matches, it throws
     * ValidModelException naming the model's class.
     */
    protected ArrayList<String> getSetterList(T contactModel)throws ValidModelException{
        Method[] methods = contactModel.getClass().getMethods();
        if(methods.length < 1){
            throw new ValidModelException("No valid setter method found! At least one setter method require from this list -> \""+Arrays.asList(ModelSetterName.values())+"\"", getClassName(contactModel));
        }
        ArrayList<String> setterList = new ArrayList<String>();
        for(Method method : methods){
            for(ModelSetterName setterName : ModelSetterName.values()){
                if(setterName.toString().equals(method.getName())){
                    setterList.add(setterName.toString());
                    break;
                }
            }
        }
        // A model with no matching setter is rejected here, so callers always get a non-empty list
        // or an exception.
        if(setterList.size()<1){
            throw new ValidModelException("No valid setter method found! At least one setter method require from this list -> \""+Arrays.asList(ModelSetterName.values())+"\"", getClassName(contactModel));
        }
        return setterList;
    }

    /**
     * Decodes the image through the stored ContentResolver via MediaStore; a null URI returns
     * null, and read failures propagate as IOException.
     */
    public Bitmap imageUriToBitmap(Uri imageUri) throws IOException {
        if(imageUri != null){
            return MediaStore.Images.Media.getBitmap(contentResolver,imageUri);
        }
        return null;
    }

    /**
     * Shared message for every null-model check in this class.
     */
    private String nullPointerExceptionMessage(){
        return "Contact Model/Bean can not be null";
    }
}
