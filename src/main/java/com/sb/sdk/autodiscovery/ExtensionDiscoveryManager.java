/*
 * Keeps two lists of SIP extensions, this device's own and those other devices on the LAN
 * announce, by exchanging JSON packets over UDP on one port. The constructor fills the own list
 * from stored profiles, starts a UDP server whose listener dispatches REQUEST_ENTRY,
 * ENTRY_RESPONSE and KEEPALIVE packets, and schedules a periodic keep-alive send and a periodic
 * timeout sweep. sendRequestEntry broadcasts a request for one router profile, holds it in
 * requestEntryWait, and after a timeout may pick a free number in that profile's range and store
 * it as a new SIP profile before reporting the round done. Incoming packets feed the buddy list,
 * and each buddy change marks entries free or busy in the shared all-extension list that is handed
 * to the listener.
 */
package com.sb.sdk.autodiscovery;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.sb.sdk.SdkCore;
import com.sb.sdk.dbmanager.DialPlanDataModel;
import com.sb.sdk.dbmanager.ProfileDataModel;
import com.sb.sdk.profilemanager.DialPlan;
import com.sb.sdk.profilemanager.ProfileMetaDataParser;
import com.sb.sdk.profilemanager.ProfileType;
import com.sb.sdk.profilemanager.SipProfileType;
import com.sb.sdk.sipmanager.SIPAccount;
import com.sb.sdk.sipmanager.SIPManager;
import com.sb.sdk.sipmanager.SIPRegistrationStatus;
import com.sb.sdk.udpmanager.UDPClient;
import com.sb.sdk.udpmanager.UDPReceiveListener;
import com.sb.sdk.udpmanager.UDPServer;
import com.sb.sdk.utilitymanager.CommonMethods;
import com.sb.sdk.utilitymanager.JsonParser;
import com.sb.sdk.utilitymanager.SdkSharedPreferences;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Discovers extensions used by other devices on the LAN over UDP broadcast
 * and announces this device's own registered extensions.
 */

public class ExtensionDiscoveryManager implements KeepAliveSendTask.KeepAliveSendEvent, KeepAliveTimeoutTask.KeepAliveTimeoutEvent {

    // Broadcast Address
    private static final String BROADCAST_ADDRESS = System.getProperty("sb.discovery.address", "255.255.255.255");
    // Broadcast Port
    private static final int BROADCAST_PORT = 3496;
    /**
     * Copy of the router profile from the latest sendRequestEntry call; non-null only while its
     * timeout task is pending, and ENTRY_RESPONSE packets that arrive while it is null are only
     * logged. Being static, it is shared by every instance of this class.
     */
    private static RouterProfile requestEntryWait;
    // Server
    private UDPServer udpServer;
    /**
     * Receives the all-extension list, the end of each request round and the outcome of automatic
     * selection.
     */
    private AutoDiscoverExtensionEventListener mAutoDiscoverExtensionEventListener;
    private List<RouterProfile> routerProfiles;
    // Extension Lists
    private static List<AutoDiscoveryExtension> myRegisteredExtensionList;
    /**
     * Caller-supplied list that is changed in place: buddy activity flips entries free or busy,
     * rewrites names and timestamps, and appends buddy extensions not yet listed. These edits are
     * made inside manageOnlineBuddyExtensions under AutoDiscoveryExtensionsLock.
     */
    private static ArrayList<AutoDiscoveryExtension> allExtensionList;
    /**
     * Extensions announced by other devices, each tagged with its sender address and a receive
     * time in seconds. It is copy-on-write, so loops over it iterate a snapshot and may remove
     * entries without a ConcurrentModificationException; the constructor replaces it, discarding
     * buddies an earlier instance had seen.
     */
    private static List<AutoDiscoveryExtension> onlineBuddyExtensionList;
    private static boolean isRouterDiscoveryMode;
    // Task
    @NonNull
    private KeepAliveSendTask mKeepAliveSendTask;
    @NonNull
    private KeepAliveTimeoutTask mKeepAliveTimeoutTask;
    // Sync Lock
    private final Object AutoDiscoveryExtensionsLock = new Object();
    /**
     * Guards myRegisteredExtensionList changes and the keep-alive snapshot built from it;
     * AutoDiscoveryExtensionsLock above guards buddy-list and all-extension-list edits.
     */
    private final Object RegisteredExtensionsLock = new Object();
    /**
     * When false, a finished request round only reports the list and completion and never creates
     * a profile.
     */
    private static boolean isAutoExtensionSelectionEnabled;

    /**
     * onExtensionListPrepared receives the shared allExtensionList reference itself and is never
     * called while that list is empty.
     */
    public interface AutoDiscoverExtensionEventListener {
        void onExtensionListPrepared(List<AutoDiscoveryExtension> allExtensionsList);

        void onAutoExtensionDiscoveryDone();

        /**
         * Called once per selection attempt: true after a number was chosen and stored, false when
         * there was no profile or no free number.
         */
        void onExtensionSelected(boolean isExtensionSelected);
    }


    /**
     * Constructor
     */

    public ExtensionDiscoveryManager(@NotNull AutoDiscoverExtensionEventListener autoDiscoverExtensionEventListener,
                                     List<RouterProfile> routerProfiles, List<ProfileDataModel> myPofiles,
                                     ArrayList<AutoDiscoveryExtension> allExtensionList, boolean isAutoExtensionSelectionEnabled) {
        // Order matters here: the own list is filled first, each ADD already broadcasting a
        // keep-alive, then the listener gets the list, and only then do the UDP server and the two
        // periodic tasks start.
        Log.i("AutoDiscovery", "Starting AutoDiscovery Listener");
        this.routerProfiles = routerProfiles;
        this.mAutoDiscoverExtensionEventListener = autoDiscoverExtensionEventListener;
        ExtensionDiscoveryManager.isAutoExtensionSelectionEnabled = isAutoExtensionSelectionEnabled;
        onlineBuddyExtensionList = new CopyOnWriteArrayList<>();
        ExtensionDiscoveryManager.allExtensionList = allExtensionList;
        myRegisteredExtensionList = new CopyOnWriteArrayList<>();

        for (ProfileDataModel profile : myPofiles) {

            // In cabin mode only profiles whose ring group equals the CABIN value are announced;
            // outside cabin mode every profile passed in is.
            if (SdkSharedPreferences.getIsCabinMode() && profile.getRing_group() != AutoDiscoveryExtension.RingGroup.CABIN.getValue())
                continue;

            AutoDiscoveryExtension autoDiscoveryExtension = new AutoDiscoveryExtension();
            String meta_data = profile.getMeta_data();
            // An own extension's type is the cabin name read from the profile meta data, and
            // packets are matched against it by that type.
            autoDiscoveryExtension.setType(ProfileMetaDataParser.getCabin(meta_data));
            autoDiscoveryExtension.setExtension(profile.getExtension());
            autoDiscoveryExtension.setDisplayName(profile.getDisplay_name());
            autoDiscoveryExtension.setRingGroup(profile.getRing_group());
            autoDiscoveryExtension.setProfileType(profile.getProfile_type());
            autoDiscoveryExtension.setPassword(profile.getPassword());
            // oldExtension is empty because ADD ignores it; an entry with the same number and type
            // already present is not added twice.
            manageMyRegisteredExtensions(autoDiscoveryExtension, "", AutoDiscoveryExtensionListAction.ADD);
        }

        // Let Agent know to update current extension list
        sendExtensionList();

        // Set Device ModelName if it is not there
        if (TextUtils.isEmpty(SdkSharedPreferences.getAutoDiscoveredExtensionDisplayName()))
            SdkSharedPreferences.setAutoDiscoveredExtensionDisplayName(CommonMethods.getDeviceManufacturerModel());

        // Start Listener
        this.udpServer = new UDPServer("", BROADCAST_PORT, udpReceiveListener);
        // Started on the thread-pool executor so it neither runs on nor waits behind tasks in
        // AsyncTask's default serial executor.
        this.udpServer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // At every 30 sec, send Keep Alive Packet
        mKeepAliveSendTask = new KeepAliveSendTask(AutoDiscoveryConstants.TimeValues.KEEP_ALIVE_INTERVAL, this);
        // Each tick calls onKeepAliveSendTask, which rebroadcasts the current own extensions.
        mKeepAliveSendTask.scheduleTask();

        // At every 60 sec, manage Buddy List
        mKeepAliveTimeoutTask = new KeepAliveTimeoutTask(AutoDiscoveryConstants.TimeValues.KEEP_ALIVE__TIMEOUT, this);
        // Each tick calls onKeepAliveTimeoutTask, which drops buddies not heard from for more than
        // 60 seconds.
        mKeepAliveTimeoutTask.scheduleTask();
    }

    /**
     * Called with each datagram as text plus the sender's address. Text that is not a JSON object,
     * or an object without an option field, is dropped, and unknown option values fall through to
     * the default branch and are ignored.
     */
    private UDPReceiveListener udpReceiveListener = new UDPReceiveListener() {
        @Override
        public void OnUDPReceived(final String s, String fromIPAddress) {
            try {
                JSONObject receivedPacket = new JSONObject(s);
                if (receivedPacket.has("option")) {

                    String packetType = receivedPacket.getString("option");
                    switch (packetType) {
                        // Any device may ask; the reply lists only own extensions of the requested
                        // type whose SIP account is registered or registering.
                        case "REQUEST_ENTRY": {

                            Log.i("AutoDiscovery", " REQUEST_ENTRY received " + s.length() + " bytes from : " + fromIPAddress + " " + s);
                            handleRequestEntry(receivedPacket);

                            break;
                        }

                        case "ENTRY_RESPONSE": {

                            // Responses count only while a request round is open; once
                            // RequestEntryTimeoutTask clears requestEntryWait they are logged as
                            // late and discarded.
                            if (requestEntryWait != null) {
                                Log.i("AutoDiscovery", " ENTRY_RESPONSE received " + s.length() + " bytes from : " + fromIPAddress + " " + s);
                                handleEntryResponse(receivedPacket, fromIPAddress);
                            } else
                                Log.i("AutoDiscovery", " Late ENTRY_RESPONSE received " + s.length() + " bytes from : " + fromIPAddress + " " + s);

                            break;
                        }

                        // Keep-alives are handled at any time, unlike ENTRY_RESPONSE, and they are
                        // what keeps a buddy's timestamp fresh.
                        case "KEEPALIVE": {

                            Log.i("AutoDiscovery", " KEEP_ALIVE received " + s.length() + " bytes from : " + fromIPAddress + " " + s);
                            handleKeepAliveResponse(receivedPacket, fromIPAddress);

                            break;
                        }

                        default:
                            break;
                    }
                }
            } catch (JSONException e) {
                // A malformed packet, or one missing a required field in the handlers, is logged
                // here and the exception does not reach the server.
                e.printStackTrace();
            }
        }
    };

    /**
     * Stop
     */

    public void stopAutoDiscoveryListener() {
        // Stops the receiver and both periodic tasks; the lists are left as they are, and a
        // RequestEntryTimeoutTask already started is not cancelled here.
        Log.i("AutoDiscovery", "Stopping AutoDiscovery Listener");
        this.udpServer.stop();
        this.udpServer.cancel(true);

        // Stop Task
        mKeepAliveSendTask.stopTask();
        mKeepAliveTimeoutTask.stopTask();
    }

    /**
     * Matches by extension number alone, ignoring the profile argument and the type, and removes
     * only the first match; REMOVE sends no keep-alive and the listener gets no list.
     */
    public void removeExtension(String extension, String profile) {
        for (AutoDiscoveryExtension myRegisteredExtension : myRegisteredExtensionList) {
            if (myRegisteredExtension.getExtension().equals(extension)) {
                manageMyRegisteredExtensions(myRegisteredExtension, "", AutoDiscoveryExtensionListAction.REMOVE);
                break;
            }
        }
    }

    /**
     * Adds an own extension marked busy; the ADD path broadcasts a keep-alive, and the
     * all-extension list is then pushed to the listener.
     */
    public void addExtension(String extension, String displayName, String type) {
        AutoDiscoveryExtension autoDiscoveryExtension = new AutoDiscoveryExtension();
        autoDiscoveryExtension.setExtension(extension);
        autoDiscoveryExtension.setType(type);
        autoDiscoveryExtension.setFree(false);
        autoDiscoveryExtension.setDisplayName(displayName);

        manageMyRegisteredExtensions(autoDiscoveryExtension, "", AutoDiscoveryExtensionListAction.ADD);

        // Let Agent get latest all extension list
        sendExtensionList();
    }

    /**
     * Replaces the own entry numbered oldExtension with the same type by the new one; if no old
     * entry matches, the new one is simply added. A keep-alive follows either way, but the
     * listener is not sent the list.
     */
    public void updateExtension(String extension, String displayName, String type, String oldExtension) {
        AutoDiscoveryExtension autoDiscoveryExtension = new AutoDiscoveryExtension();
        autoDiscoveryExtension.setExtension(extension);
        autoDiscoveryExtension.setDisplayName(displayName);
        autoDiscoveryExtension.setType(type);
        autoDiscoveryExtension.setFree(false);

        manageMyRegisteredExtensions(autoDiscoveryExtension, oldExtension, AutoDiscoveryExtensionListAction.UPDATE);
    }

    /**
     * Returns false when any buddy already announces this number under the given type; own
     * extensions are not checked. Buddy numbers are parsed as integers, so "0101" from a buddy
     * makes 101 unavailable, and the list must hold only numeric strings, which the packet
     * handlers ensure before adding.
     */
    private boolean isExtensionAvailable(int lastNumber, String profileName) {
        for (AutoDiscoveryExtension autoDiscoveryExtension : onlineBuddyExtensionList) {
            if (lastNumber == Integer.valueOf(autoDiscoveryExtension.getExtension()) &&
                    profileName.equals(autoDiscoveryExtension.getType())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the SIP profile from the router profile saved in preferences by sendRequestEntry, and
     * overwrites the extension's type with that profile's name. The extension joins the own list,
     * and is announced, before the profile row is created; dial plans are inserted after the row
     * so they can reference it; the default account is set from the row's id last.
     */
    private void addProfileToDB(AutoDiscoveryExtension extension) {
        RouterProfile routerProfile = getSelectedRouterProfile();
        extension.setType(routerProfile.getName());

        ProfileDataModel profileDataModelDB = new ProfileDataModel();
        profileDataModelDB.setProfile_state(true);
        profileDataModelDB.setProfile_name(routerProfile.getName());
        profileDataModelDB.setExtension(extension.getExtension());
        profileDataModelDB.setPassword(routerProfile.getPassword());
        profileDataModelDB.setServer_address(routerProfile.getDomain());
        profileDataModelDB.setServer_port("");
        profileDataModelDB.setIn_band(false);
        profileDataModelDB.setOut_band(false);
        profileDataModelDB.setSecured(false);
        profileDataModelDB.setUseZrtp(false);
        profileDataModelDB.setSecure_message(false);
        profileDataModelDB.setSecuredAccount(false);
        profileDataModelDB.setSip_profile_type(SipProfileType.AUTO_DISCOVER);
        profileDataModelDB.setMeta_data(ProfileMetaDataParser.getMetaDataString(routerProfile.getManufacturer(),
                routerProfile.getName()));
        profileDataModelDB.setProfile_type(ProfileType.SIP);
        profileDataModelDB.setDisplay_name(extension.getDisplayName());
        profileDataModelDB.setRing_group(extension.getRingGroup());
        manageMyRegisteredExtensions(extension, "", AutoDiscoveryExtensionListAction.ADD);

        SdkCore.getInstance().getDatabaseObjectInitiator().profileDAOManager.create(profileDataModelDB);

        DialPlan[] dialplan = routerProfile.getDialplan();
        // Dial plan rows get consecutive insert ids 0, 1, 2 and so on, following the router
        // profile's order.
        int insertID = 0;
        for (DialPlan dp : dialplan) {
            DialPlanDataModel model = new DialPlanDataModel(profileDataModelDB, dp.getName(), dp.getMatchNumber(), dp.getRemovePrefix(), dp.getAddPrefix(), insertID++);

            SdkCore.getInstance().getDatabaseObjectInitiator().dialPlanDAOManager.create(model);
        }

        SdkCore.getInstance().getSdkSharedPreference().setDefaultAccountId(profileDataModelDB.getId());
    }

    /**
     * Switches off every online profile whose meta-data cabin equals the extension's type; rows
     * are updated to inactive, not deleted.
     */
    private void disableSimilarCabinAccounts(AutoDiscoveryExtension extension) {
        List<ProfileDataModel> allProfiles = SdkCore.getInstance().getDatabaseObjectInitiator().
                profileDAOManager.getOnlineProfiles();

        for (ProfileDataModel profile : allProfiles) {
            String meta_data = profile.getMeta_data();
            String cabin = ProfileMetaDataParser.getCabin(meta_data);

            if (cabin.equals(extension.getType())) {
                profile.setProfile_state(false);
                SdkCore.getInstance().getDatabaseObjectInitiator().profileDAOManager.update(profile);
            }
        }
    }

    /**
     * Scans from the start number returned by CommonMethods.getLastNumberFromRange up to the range
     * end and takes the first number no buddy holds under this profile's name. Example: range 100
     * to 110, start 105, buddies on 105 and 106, so 107 is stored with the device model as its
     * display name and the listener hears true.
     */
    private void autoSelectAvailableExtension(RouterProfile selectedRouterProfile) {
        boolean isExtensionSelected;
        if (selectedRouterProfile != null) {
            int lastNumber;
            // Select first available
            int minNumber = Integer.valueOf(selectedRouterProfile.getStartExtension());
            int maxNumber = Integer.valueOf(selectedRouterProfile.getEndExtension());

            // Whatever this returns, only numbers from it through maxNumber are tried; lower
            // numbers in the range are never examined.
            lastNumber = CommonMethods.getLastNumberFromRange(minNumber, maxNumber, 60);

            for (int number = lastNumber; number <= maxNumber; number++) {
                if (isExtensionAvailable(number, selectedRouterProfile.getName())) {
                    AutoDiscoveryExtension autoDiscoveryExtension = new AutoDiscoveryExtension();
                    autoDiscoveryExtension.setExtension(String.valueOf(number));
                    autoDiscoveryExtension.setType(selectedRouterProfile.getName());
                    autoDiscoveryExtension.setDisplayName(CommonMethods.getDeviceManufacturerModel());
                    autoDiscoveryExtension.setRingGroup(AutoDiscoveryExtension.RingGroup.NONE.getValue());
                    autoDiscoveryExtension.setPassword(selectedRouterProfile.getPassword());

                    // The account is persisted and announced before the listener learns of the
                    // selection.
                    addCabinAccount(autoDiscoveryExtension);
                    isExtensionSelected = true;
                    mAutoDiscoverExtensionEventListener.onExtensionSelected(isExtensionSelected);
                    return;
                }
            }
        }
        // Reached with no router profile, or when every number from the start to maxNumber is held
        // by a buddy.
        isExtensionSelected = false;
        mAutoDiscoverExtensionEventListener.onExtensionSelected(isExtensionSelected);
    }


    /**
     * Disabling runs first because the row created next carries a meta-data cabin equal to this
     * extension's type, so running it afterwards would switch the new account off as well.
     */
    public void addCabinAccount(AutoDiscoveryExtension autoDiscoveryExtension) {
        // Disable similar cabin if already created
        disableSimilarCabinAccounts(autoDiscoveryExtension);

        // Now add SIP Profile
        addProfileToDB(autoDiscoveryExtension);
    }

    /**
     * This method removes all auto discovered profiles.
     */
    public void removeExistingAutoDiscoveredAccount() {
        // Deletes the rows one at a time; the own extension list and so the keep-alive content are
        // left unchanged.
        List<ProfileDataModel> profileDataModels = SdkCore.getInstance().getDatabaseObjectInitiator().
                profileDAOManager.getAutoDiscoveredProfiles();

        for (ProfileDataModel profileDataModel : profileDataModels) {
            SdkCore.getInstance().getDatabaseObjectInitiator().profileDAOManager.delete(profileDataModel);
        }
    }

    /**
     * Packet shape: profiles holds one object with ext, type and name per own extension, taken
     * under RegisteredExtensionsLock, plus the KEEPALIVE option value. On a JSONException the
     * possibly incomplete object is still returned, and sendKeepAlivePacket checks its profiles
     * array.
     */
    private JSONObject generateKeepAlivePacket() {

        JSONObject profile = new JSONObject();
        JSONArray allProfilesArray = new JSONArray();

        try {
            synchronized (RegisteredExtensionsLock) {
                for (AutoDiscoveryExtension autoDiscoveryExtension : myRegisteredExtensionList) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ext", autoDiscoveryExtension.getExtension());
                    jsonObject.put("type", autoDiscoveryExtension.getType());
                    jsonObject.put("name", autoDiscoveryExtension.getDisplayName());
                    allProfilesArray.put(jsonObject);
                }
            }

            profile.put("profiles", allProfilesArray);
            profile.put("option", AutoDiscoveryOption.KEEPALIVE.getValue());

        } catch (JSONException e) {
            Log.wtf("AutoDiscovery", e.getCause().toString());
        }

        return profile;
    }

    /**
     * An own entry is identified by number plus type. ADD and UPDATE send a keep-alive even when
     * nothing changed, and do so while holding RegisteredExtensionsLock; generateKeepAlivePacket
     * takes the same lock again, which Java monitors allow because they are reentrant.
     */
    private void manageMyRegisteredExtensions(AutoDiscoveryExtension autoDiscoveryExtension, String oldExtension, AutoDiscoveryExtensionListAction action) {
        synchronized (RegisteredExtensionsLock) {
            boolean entryExits;
            switch (action) {
                case ADD:
                    entryExits = false;
                    for (AutoDiscoveryExtension autoDiscoveryExtension1 : myRegisteredExtensionList) {
                        if (autoDiscoveryExtension1.getExtension().equals(autoDiscoveryExtension.getExtension())
                                && autoDiscoveryExtension1.getType().equals(autoDiscoveryExtension.getType())) {
                            entryExits = true;
                            break;
                        }
                    }

                    // Duplicates are skipped silently, but the keep-alive below is still sent.
                    if (!entryExits) {
                        Log.i("AutoDiscovery", "Adding My Auto Discovery Extension: " + autoDiscoveryExtension.toString());
                        myRegisteredExtensionList.add(autoDiscoveryExtension);
                    }

                    // As this is my own update send keep alive packet
                    sendKeepAlivePacket();

                    break;

                // Matches by number alone, so with one number under two types the entry that comes
                // first in list order is removed.
                case REMOVE:
                    for (AutoDiscoveryExtension autoDiscoveryExtension1 : myRegisteredExtensionList) {
                        if (autoDiscoveryExtension1.getExtension().equals(autoDiscoveryExtension.getExtension())) {
                            Log.i("AutoDiscovery", "Removing My Auto Discovery Extension: " + autoDiscoveryExtension.toString());
                            myRegisteredExtensionList.remove(autoDiscoveryExtension1);
                            break;
                        }
                    }
                    break;

                // Example: own ("201","A") updated to "205" with oldExtension "201" and type "A"
                // removes ("201","A") and adds ("205","A") unless that pair already exists. An old
                // entry with a different type is not removed.
                case UPDATE:
                    for (AutoDiscoveryExtension autoDiscoveryExtension1 : myRegisteredExtensionList) {
                        if (autoDiscoveryExtension1.getExtension().equals(oldExtension)
                                && autoDiscoveryExtension1.getType().equals(autoDiscoveryExtension.getType())) {
                            myRegisteredExtensionList.remove(autoDiscoveryExtension1);
                            break;
                        }
                    }

                    entryExits = false;
                    for (AutoDiscoveryExtension autoDiscoveryExtension1 : myRegisteredExtensionList) {
                        if (autoDiscoveryExtension1.getExtension().equals(autoDiscoveryExtension.getExtension())
                                && autoDiscoveryExtension1.getType().equals(autoDiscoveryExtension.getType())) {
                            entryExits = true;
                            break;
                        }
                    }

                    if (!entryExits) {
                        Log.i("AutoDiscovery", "Updating My Auto Discovery Extension: " + autoDiscoveryExtension.toString());
                        myRegisteredExtensionList.add(autoDiscoveryExtension);
                    }

                    // As this is my own update send keep alive packet
                    sendKeepAlivePacket();
                    break;
            }
        }
    }

    /**
     * This method will takes care to handle our online buddies extension list.
     */

    private void manageOnlineBuddyExtensions(AutoDiscoveryExtension autoDiscoveryExtension, AutoDiscoveryExtensionListAction action) {
        // Buddy-list and all-extension-list edits both happen under AutoDiscoveryExtensionsLock.
        // Each change to a matching all-extension entry pushes the whole list to the listener, so
        // one call can notify more than once.
        synchronized (AutoDiscoveryExtensionsLock) {
            switch (action) {
                case ADD:

                    // Skipped entirely when a buddy already holds this number and type, so the
                    // first announcer keeps it and later claimants are ignored until it times out.
                    if (isExtensionAvailable(Integer.valueOf(autoDiscoveryExtension.getExtension()), autoDiscoveryExtension.getType())) {

                        // Remove any old extension from the same IP
                        for (AutoDiscoveryExtension autoDiscoveryExtension1 : onlineBuddyExtensionList) {
                            // Before adding, any buddy entry from the same sender address is
                            // dropped and its all-extension entry freed with a blank name.
                            // Example: a device that moves from 101 to 102 has 101 removed and
                            // shown free, then 102 added and shown busy under the new name.
                            if (autoDiscoveryExtension1.getIpAddress().equals(autoDiscoveryExtension.getIpAddress())) {

                                Log.i("AutoDiscovery", "Removing Old Extension Before Adding New Extension: " + autoDiscoveryExtension1.toString());
                                onlineBuddyExtensionList.remove(autoDiscoveryExtension1);

                                // Make this extension free in all extension list
                                for (AutoDiscoveryExtension autoDiscoveryExtension2 : allExtensionList) {
                                    if (autoDiscoveryExtension2.getExtension().equals(autoDiscoveryExtension1.getExtension()) &&
                                            autoDiscoveryExtension2.getType().equals(autoDiscoveryExtension1.getType())) {
                                        autoDiscoveryExtension2.setFree(true);
                                        autoDiscoveryExtension2.setDisplayName("");

                                        // Send Updated All Extension List
                                        sendExtensionList();

                                        Log.i("AutoDiscovery", "All extension list updated: " + autoDiscoveryExtension.toString());
                                    }
                                }
                            }
                        }

                        Log.i("AutoDiscovery", "Adding Buddy Auto Discovery Extension: " + autoDiscoveryExtension.toString());
                        onlineBuddyExtensionList.add(autoDiscoveryExtension);

                        // Make this extension busy in all extension list
                        boolean isListed = false;
                        for (AutoDiscoveryExtension autoDiscoveryExtension1 : allExtensionList) {
                            if (autoDiscoveryExtension1.getExtension().equals(autoDiscoveryExtension.getExtension()) &&
                                    autoDiscoveryExtension1.getType().equals(autoDiscoveryExtension.getType())) {
                                isListed = true;
                                autoDiscoveryExtension1.setFree(false);
                                autoDiscoveryExtension1.setDisplayName(autoDiscoveryExtension.getDisplayName());
                                autoDiscoveryExtension1.setTimestamp(autoDiscoveryExtension.getTimestamp());

                                // Send Updated All Extension List
                                sendExtensionList();

                                Log.i("AutoDiscovery", "All extension list updated: " + autoDiscoveryExtension.toString());
                            }
                        }
                        // No router's range fills the list (AppCoreInstances.populateList is empty), so a
                        // buddy's extension that is not in it is added, busy.
                        if (!isListed) {
                            // Only ADD appends to the all-extension list; REMOVE and UPDATE change
                            // only entries already present in it.
                            allExtensionList.add(autoDiscoveryExtension.copy());
                            sendExtensionList();
                        }
                    }
                    break;

                // Frees the matching all-extension entry even when no buddy entry matched, and
                // keeps its display name, whereas the same-address eviction in ADD blanks it.
                case REMOVE:
                    for (AutoDiscoveryExtension autoDiscoveryExtension1 : onlineBuddyExtensionList) {
                        if (autoDiscoveryExtension1.getExtension().equals(autoDiscoveryExtension.getExtension()) &&
                                autoDiscoveryExtension1.getType().equals(autoDiscoveryExtension.getType())) {
                            Log.i("AutoDiscovery", "Removing Buddy Auto Discovery Extension: " + autoDiscoveryExtension.toString());
                            onlineBuddyExtensionList.remove(autoDiscoveryExtension1);
                            break;
                        }
                    }

                    // Make this extension free in all extension list
                    for (AutoDiscoveryExtension autoDiscoveryExtension1 : allExtensionList) {
                        if (autoDiscoveryExtension1.getExtension().equals(autoDiscoveryExtension.getExtension()) &&
                                autoDiscoveryExtension1.getType().equals(autoDiscoveryExtension.getType())) {
                            autoDiscoveryExtension1.setFree(true);
                            // Send Updated All Extension List
                            sendExtensionList();
                            Log.i("AutoDiscovery", "All extension list updated: " + autoDiscoveryExtension.toString());

                        }
                    }
                    break;

                // Swaps in the fresh buddy entry, whose new timestamp and address keep it from
                // timing out; an all-extension entry is refreshed and marked busy only if it
                // already exists.
                case UPDATE:
                    // This extension may not be here, so check then update
                    for (AutoDiscoveryExtension autoDiscoveryExtension1 : onlineBuddyExtensionList) {
                        if (autoDiscoveryExtension1.getExtension().equals(autoDiscoveryExtension.getExtension()) &&
                                autoDiscoveryExtension1.getType().equals(autoDiscoveryExtension.getType())) {
                            Log.i("AutoDiscovery", "Updating Buddy Auto Discovery Extension: " + autoDiscoveryExtension.toString());
                            onlineBuddyExtensionList.remove(autoDiscoveryExtension1);
                            onlineBuddyExtensionList.add(autoDiscoveryExtension);
                            break;
                        }
                    }

                    // Make this extension busy in all extension list in case what ever happened earlier
                    for (AutoDiscoveryExtension autoDiscoveryExtension1 : allExtensionList) {
                        if (autoDiscoveryExtension1.getExtension().equals(autoDiscoveryExtension.getExtension()) &&
                                autoDiscoveryExtension1.getType().equals(autoDiscoveryExtension.getType())) {
                            autoDiscoveryExtension1.setFree(false);
                            autoDiscoveryExtension1.setDisplayName(autoDiscoveryExtension.getDisplayName());
                            autoDiscoveryExtension1.setTimestamp(autoDiscoveryExtension.getTimestamp());
                            autoDiscoveryExtension1.setType(autoDiscoveryExtension.getType());
                            // Send Updated All Extension List
                            sendExtensionList();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * This method will create ENTRY_RESPONSE packet for only user's extension being used.
     */
    private void handleRequestEntry(JSONObject mRequestJsonPacket) {
        // Replies only when this device has own extensions. For each own extension whose type
        // matches the request's type, ignoring case, one profile object is added per SIP account
        // with that cabin name in REGISTERED or IN_PROGRESS state, and the reply goes to the
        // broadcast address, not to the requester alone.
        try {
            if ((myRegisteredExtensionList != null) && (myRegisteredExtensionList.size() > 0)) {
                JSONObject profile = new JSONObject();
                JSONArray allProfilesArray = new JSONArray();
                JSONObject jsonObject = new JSONObject();

                for (AutoDiscoveryExtension autoDiscoveryExtension : myRegisteredExtensionList) {
                    // A request without a type throws JSONException here, which the outer catch
                    // logs, so no reply is sent.
                    String receivedType = mRequestJsonPacket.getString("type");
                    String typeOfCabin = autoDiscoveryExtension.getType();
                    if (!receivedType.equalsIgnoreCase(typeOfCabin))
                        continue;
                    // Selected Cabin SIP Account status
                    for (SIPAccount a : SIPManager.getInstance().getSipAccounts()) {
                        String AccountType = a.getCabinName();
                        if (AccountType.equalsIgnoreCase(typeOfCabin)) {
                            if (a.getRegistrationStatus() == SIPRegistrationStatus.REGISTERED || a.getRegistrationStatus() == SIPRegistrationStatus.IN_PROGRESS) {
                                try {
                                    jsonObject = new JSONObject();
                                    jsonObject.put("ext", autoDiscoveryExtension.getExtension());
                                    jsonObject.put("type", autoDiscoveryExtension.getType());
                                    jsonObject.put("name", autoDiscoveryExtension.getDisplayName());
                                    allProfilesArray.put(jsonObject);
                                } catch (JSONException e) {
                                    Log.wtf("AutoDiscovery", e.getCause().toString());
                                }
                            }
                        }
                    }
                }
                // Nothing is sent when no account qualifies, so an own number whose account is
                // unregistered gets no reply to this request.
                if (allProfilesArray.length() > 0) {
                    profile.put("profiles", allProfilesArray);
                    profile.put("option", AutoDiscoveryOption.ENTRY_RESPONSE.getValue());
                    // Send this packet over broadcast
                    sendPacket(profile.toString(2), AutoDiscoveryOption.ENTRY_RESPONSE.getValue(), BROADCAST_ADDRESS, BROADCAST_PORT);
                } else
                    Log.i("AutoDiscovery", "Not Sending ENTRY_RESPONSE: ");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This method will handle an ENTRY_RESPONSE packet with a buddy's extensions.
     */
    private void handleEntryResponse(JSONObject mReceivePacket, String incomingPacketIP) {
        // Each profile becomes a buddy stamped with the current time in seconds and the sender's
        // address. An entry equal to an own extension by number and type ends the whole packet, so
        // entries before it are already added and entries after it are dropped; non-numeric
        // numbers are skipped.
        try {
            JSONArray profilesArray = mReceivePacket.getJSONArray("profiles");
            for (int i = 0; i < profilesArray.length(); i++) {
                JSONObject profileObject = profilesArray.getJSONObject(i);
                String type = profileObject.getString("type");
                String ext = profileObject.getString("ext");
                String name = profileObject.getString("name");

                AutoDiscoveryExtension autoDiscoveryExtension = new AutoDiscoveryExtension();
                autoDiscoveryExtension.setType(type);
                autoDiscoveryExtension.setExtension(ext);
                autoDiscoveryExtension.setDisplayName(name);
                autoDiscoveryExtension.setTimestamp(System.currentTimeMillis() / 1000);
                autoDiscoveryExtension.setIpAddress(incomingPacketIP);

                // Stop handling the packet once it contains one of my own extensions
                for (AutoDiscoveryExtension autoDiscoveryExtension1 : myRegisteredExtensionList) {
                    if (autoDiscoveryExtension1.getExtension().equals(ext) && autoDiscoveryExtension1.getType().equals(type)) {
                        return;
                    }
                }

                if (!isNumericExtension(ext))
                    continue;

                // Always ADD: a number a buddy already holds is ignored by ADD, so a response does
                // not refresh that buddy's timestamp.
                manageOnlineBuddyExtensions(autoDiscoveryExtension, AutoDiscoveryExtensionListAction.ADD);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This method will handle Keep Alive Response Packet
     */
    private void handleKeepAliveResponse(JSONObject mReceivePacket, String incomingPacketIP) {
        // Works like handleEntryResponse but is accepted at any time, and a number a buddy already
        // holds goes to UPDATE while new ones go to ADD. Example: a keep-alive with ext 101 type A
        // from a device already listed refreshes its timestamp to now, so the next sweep keeps it.
        try {
            JSONArray profilesArray = mReceivePacket.getJSONArray("profiles");
            for (int i = 0; i < profilesArray.length(); i++) {
                JSONObject profileObject = profilesArray.getJSONObject(i);
                String ext = profileObject.getString("ext");
                String name = profileObject.getString("name");
                String type = profileObject.getString("type");

                AutoDiscoveryExtension autoDiscoveryExtension = new AutoDiscoveryExtension();
                autoDiscoveryExtension.setExtension(ext);
                autoDiscoveryExtension.setType(type);
                autoDiscoveryExtension.setDisplayName(name);
                autoDiscoveryExtension.setTimestamp(System.currentTimeMillis() / 1000);
                // Set buddy ip address
                autoDiscoveryExtension.setIpAddress(incomingPacketIP);

                // Stop handling the packet once it contains one of my own extensions
                for (AutoDiscoveryExtension autoDiscoveryExtension1 : myRegisteredExtensionList) {
                    if (autoDiscoveryExtension1.getExtension().equals(ext) && autoDiscoveryExtension1.getType().equals(type)) {
                        return;
                    }
                }

                if (!isNumericExtension(ext))
                    continue;

                boolean isBuddyExtensionFound = false;
                for (AutoDiscoveryExtension autoDiscoveryExtension1 : onlineBuddyExtensionList) {
                    if (autoDiscoveryExtension1.getExtension().equals(ext) && autoDiscoveryExtension1.getType().equals(type)) {
                        isBuddyExtensionFound = true;
                        // This is an update of existing buddy extension
                        manageOnlineBuddyExtensions(autoDiscoveryExtension, AutoDiscoveryExtensionListAction.UPDATE);
                        break;
                    }
                }

                if (!isBuddyExtensionFound)
                    manageOnlineBuddyExtensions(autoDiscoveryExtension, AutoDiscoveryExtensionListAction.ADD);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This method will send REQUEST_ENTRY packet for selected domain.
     */
    public void sendRequestEntry(RouterProfile selectedRouterProfile) {

        // Opens a request round: requestEntryWait is set before the broadcast so a response
        // arriving at once is accepted. The full profile is also saved as JSON in preferences
        // because addProfileToDB reads it back through getSelectedRouterProfile; the timeout task
        // started at the end gets the profile as a parameter but acts on requestEntryWait.
        try {
            // Do a copy and save it for validation if we are interested for this profile
            requestEntryWait = selectedRouterProfile.copy();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            JSONObject mRequestEntryJson = new JSONObject();
            mRequestEntryJson.put("option", AutoDiscoveryOption.REQUEST_ENTRY.getValue());
            mRequestEntryJson.put("type", selectedRouterProfile.getName());
            mRequestEntryJson.toString(2);

            String autoDiscoveredRouterProfile = new Gson().toJson(selectedRouterProfile);
            SdkSharedPreferences.setAutoDiscoveredRouterProfile(autoDiscoveredRouterProfile);
            // Packet shape: the REQUEST_ENTRY option value plus type set to the profile name,
            // which receivers compare with their own extensions' types.
            sendPacket(mRequestEntryJson.toString(2), AutoDiscoveryOption.REQUEST_ENTRY.getValue(), BROADCAST_ADDRESS, BROADCAST_PORT);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Start a task and wait for 2 seconds
        new RequestEntryTimeoutTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selectedRouterProfile);
    }

    /**
     * Accepts whatever Integer.parseInt accepts, so "-5" and "+7" pass while "12a" and values
     * beyond Integer.MAX_VALUE are rejected and logged.
     */
    private boolean isNumericExtension(String ext) {
        try {
            Integer.parseInt(ext);
            return true;
        } catch (NumberFormatException e) {
            Log.i("AutoDiscovery", "Ignoring non-numeric extension: " + ext);
            return false;
        }
    }

    /**
     * Hands the listener the list object itself; an empty list is never reported, so a caller that
     * passed an empty list hears nothing until a buddy extension is appended.
     */
    private void sendExtensionList() {
        if (!allExtensionList.isEmpty()) {
            mAutoDiscoverExtensionEventListener.onExtensionListPrepared(allExtensionList);
        }
    }


    /**
     * This method will read the selected router profile from shared preferences
     *
     * @return Router profile with available domain and metadata
     */
    protected RouterProfile getSelectedRouterProfile() {

        // The stored string is whatever the latest sendRequestEntry saved; null is returned when
        // it cannot be parsed.
        String profile = SdkSharedPreferences.getAutoDiscoveredRouterProfile();
        try {
            return JsonParser.getObject(profile, RouterProfile.class);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Task implementations
     */

    @Override
    public void onKeepAliveSendTask() {
        // Send latest keep alive
        sendKeepAlivePacket();
    }

    /**
     * Locks the buddy list object rather than AutoDiscoveryExtensionsLock; each REMOVE inside the
     * sweep still takes AutoDiscoveryExtensionsLock itself.
     */
    @Override
    public void onKeepAliveTimeoutTask() {

        // Manage Buddy List
        synchronized (onlineBuddyExtensionList) {
            updateKeepAliveList();
        }
    }

    /**
     * This method will remove the old devices from the online list of registered extensions.
     */

    private void updateKeepAliveList() {

        // Loops over a copy-on-write snapshot, so stale entries can be removed during the loop. A
        // buddy is stale when more than 60 seconds have passed: stamped at 1000 and checked at
        // 1061 gives 61 and removes it, while a check at 1060 keeps it.
        for (AutoDiscoveryExtension autoDiscoveryExtension : onlineBuddyExtensionList) {

            long currentTime = System.currentTimeMillis() / 1000;
            long oldTime = autoDiscoveryExtension.getTimestamp();
            long diffInSec = currentTime - oldTime;

            if (diffInSec > 60) {
                manageOnlineBuddyExtensions(autoDiscoveryExtension, AutoDiscoveryExtensionListAction.REMOVE);
            }
        }
    }

    /**
     * This method will broadcast keepAlive packet with own extensions to the LAN.
     */

    private void sendKeepAlivePacket() {
        // Broadcasts the packet and also sends it straight to each buddy's address; with n buddies
        // that is n+1 destinations, each sent four times by sendPacket, so two buddies give 12
        // datagrams. Nothing is sent while this device has no own extensions.
        try {
            JSONObject generateKeepAlivePacket = generateKeepAlivePacket();
            // Not Sending empty KeepAlivePacket
            if (generateKeepAlivePacket.getJSONArray("profiles").length() != 0) {
                // Send this packet over broadcast
                sendPacket(generateKeepAlivePacket.toString(2), AutoDiscoveryOption.KEEPALIVE.getValue(), BROADCAST_ADDRESS, BROADCAST_PORT);
                //Broadcast Packet to Peers as well
                for (AutoDiscoveryExtension autoDiscoveryExtension : onlineBuddyExtensionList)
                    sendPacket(generateKeepAlivePacket.toString(2), AutoDiscoveryOption.KEEPALIVE.getValue(), autoDiscoveryExtension.getIpAddress(), BROADCAST_PORT);
            }//Extension is not present

            else
                Log.i("AutoDiscovery", "Not Sending KEEPALIVE: " + generateKeepAlivePacket.toString(4));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This method will send the packet 4 times, each from its own thread.
     */
    private void sendPacket(String packet, String packetType, String destinationIP, int destinationPort) {

        // Starts four threads that each send the same packet once and returns without waiting for
        // them. The repeats give unacknowledged UDP several chances, and receivers absorb the
        // duplicates through number-and-type matching in the list handlers.
        Thread[] threads = new Thread[4];

        for (int i = 0; i < threads.length; i++) {
            Thread thread = new Thread(new PacketSendExecutor(packet, destinationIP, destinationPort, packetType));
            // Priority 9, that is NORM_PRIORITY 5 plus 4, one below MAX_PRIORITY 10.
            thread.setPriority(Thread.NORM_PRIORITY + 4);
            thread.start();
        }
    }

    /**
     * Performs one send per instance; an unknown host is logged and that copy is lost.
     */
    private static class PacketSendExecutor implements Runnable {

        private String packet, address, packetType;
        private int port;

        PacketSendExecutor(String packet, String address, int port, String packetType) {
            this.packet = packet;
            this.address = address;
            this.port = port;
            this.packetType = packetType;
        }


        @Override
        public void run() {
            UDPClient udpClient = new UDPClient();
            try {
                Log.i("AutoDiscovery", "Sending " + packetType + ": " + packet.toString());
                udpClient.send(packet, address, port);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This asynctask waits in background for 2 seconds for ENTRY_RESPONSE packets,
     * then ends the wait and reports the discovery as done.
     */
    private class RequestEntryTimeoutTask extends AsyncTask<RouterProfile, Void, Void> {
        @Override
        protected Void doInBackground(RouterProfile... params) {
            // Sleeps for REQUEST_ENTRY_TIMEOUT on a pool thread; an interrupt only ends the wait
            // early. onPostExecute then runs on the UI thread, so selection, database writes and
            // listener callbacks happen there.
            try {
                Thread.sleep(AutoDiscoveryConstants.TimeValues.REQUEST_ENTRY_TIMEOUT);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Selection works on a copy taken before requestEntryWait is cleared; the wait is
            // cleared in every case so later ENTRY_RESPONSE packets count as late.
            if (requestEntryWait != null && isAutoExtensionSelectionEnabled) {
                autoSelectAvailableExtension(requestEntryWait.copy());
            }
            requestEntryWait = null;

            // Update All Extention List
            sendExtensionList();
            // Completion is reported after any selection callback and after the list update.
            mAutoDiscoverExtensionEventListener.onAutoExtensionDiscoveryDone();
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Picks the branch in manageMyRegisteredExtensions and manageOnlineBuddyExtensions; the
     * matching rules differ per list and action as described at those branches.
     */
    public enum AutoDiscoveryExtensionListAction {
        ADD(0),
        REMOVE(1),
        UPDATE(2);

        private int value;

        AutoDiscoveryExtensionListAction(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
