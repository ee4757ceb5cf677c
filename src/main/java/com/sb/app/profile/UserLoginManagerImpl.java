/*
 * Signs a user in against one or more account servers, turns the returned JSON into account
 * models, and stores them as local SIP profiles with their dial plans. In live mode, login picks
 * the server list, using one entry for a demo login, and queues one POST per address on a shared
 * Volley queue, each tagged with its address. In non-live mode it checks the credentials against
 * bundled resource arrays. parseLoginResponse handles each reply: a success stores session
 * settings, saves profiles unless re-syncing, cancels the requests still pending and notifies the
 * listener, while a failure is counted and reported only when the count reaches the number of
 * servers. removeOnlineProfiles and saveOnlineProfilesToLocal share a static record of the deleted
 * default profile's extension.
 */
package com.sb.app.profile;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.sb.app.application.AppCoreInstances;
import com.sb.app.application.AppSharedPreferences;
import com.sb.app.application.util.ApplicationHelper;
import com.sb.app.version.SkylarVersion;
import com.sb.app.version.SkylarVersionType;
import com.sb.sdk.SdkCore;
import com.sb.sdk.dbmanager.DialPlanDataModel;
import com.sb.sdk.dbmanager.ProfileDataModel;
import com.sb.sdk.httpclientmanager.HTTPResponseCode;
import com.sb.sdk.httpclientmanager.HTTPUrlUtil;
import com.sb.sdk.profilemanager.DialPlan;
import com.sb.sdk.profilemanager.LoginModel;
import com.sb.sdk.profilemanager.ProfileType;
import com.sb.sdk.profilemanager.ServerType;
import com.sb.sdk.profilemanager.SipProfileType;
import com.sb.sdk.profilemanager.UserAccountModel;
import com.sb.sdk.utilitymanager.CommonMethods;
import com.sbsoftphonesdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginManagerImpl implements UserLoginManager {
	/** LOG TAG */
	private static String TAG = "LoginModule";
	/**
	 * Used only to read resources: flags, paths, header values and the bundled login data.
	 */
	private Context mContext;

	/**
	 * Read once in the constructor. It chooses between network login and the bundled arrays, makes
	 * changeRoute do nothing when false, and gates the cancelling in clearAllRequest.
	 */
	boolean isLive = false;
	/**
	 * Set by each login. It is passed back in every listener event, including changeRoute and
	 * logout events, and when true it keeps parseLoginResponse from writing profiles.
	 */
	private boolean mIsReSync = false;
	/**
	 * Tags (server addresses) of requests in flight. Each tag is added just before its request is
	 * queued and removed when that request's response or error arrives, so clearAllRequest cancels
	 * only what is still pending.
	 */
	private ArrayList<Object> mPostTags;
	/**
	 * Its length is the failure count at which parseLoginResponse reports the login as failed, so
	 * it must be set before any reply is parsed.
	 */
	private String[] mLiveServerAddresses;
	/**
	 * Static, so every instance shares one queue; it is created on first use.
	 */
	private static RequestQueue volleyRequestQueue;
	/**
	 * Created and filled only by a successful parseLoginResponse; saveOnlineProfilesToLocal
	 * iterates it, so that method needs a parse to have run first.
	 */
	private List<UserAccountModel> userAccountModels;
	String basePath;
	/**
	 * Slot 0 is fixed in the constructor. Slot 1 is overwritten by login or changeRoute just
	 * before a URL is built, so the URL depends on which of those ran last.
	 */
	String api_paths[];
	/**
	 * Reset to 0 at the start of each login and raised by one for each failed reply.
	 */
	private int mErrorResponseCount = 0;

	/**
	 * Static, so it survives across instances between a remove and a re-save; an empty value
	 * matches no stored extension in practice.
	 */
	private static String lastDefaultOnlineAcc = "";
	/**
	 * Replaced by every login; parseLoginResponse reads it to decide how the server type is
	 * stored.
	 */
	private DemoServer demoServer;
	/** Login Event Listener */
	private OnUserLoginEventListener onUserLoginEventListener = null;
	public static final String STATUS = "status";

	public UserLoginManagerImpl(Context mContext) {
		this.mContext = mContext;
		isLive = this.mContext.getResources().getBoolean(R.bool.is_live_server);
		Log.d(TAG, "isLive: " + isLive);

		basePath = this.mContext.getResources().getString(R.string.base_path);
		api_paths = new String[2];
		api_paths[0] = this.mContext.getResources().getString(R.string.api_path);
		if (mPostTags == null) {
			mPostTags = new ArrayList<Object>();
		}
		if(demoServer == null){
			demoServer = new DemoServer();
		}
	}

	private RequestQueue getVolleyRequestQueue() {
		if (volleyRequestQueue == null) {
			// Built from the application context rather than mContext, so the static queue is not
			// tied to the context of any one instance.
			volleyRequestQueue = Volley.newRequestQueue(AppCoreInstances.getAppContext());
		}
		return volleyRequestQueue;
	}

	@Override
	public void login(String userName, final String password, final boolean isReSync) {

		Listener listener;
		// Without this reset, failures left over from an earlier login would reach the
		// server-count threshold too soon.
		setErrorResponseCount(0);
		mIsReSync = isReSync;

		// For a demo login, the name sent to the server is swapped for the demo account's user
		// name.
		this.demoServer = ApplicationHelper.isLoginAtDemoServer(userName);
		// The field receives either the full list or a one-entry copy.
		String[] serverAddresses = ApplicationHelper.getServerAddress(mContext, demoServer.isDemo());

		if(this.demoServer.isDemo()){
			userName = this.demoServer.getUserName();
			this.mLiveServerAddresses = new String[1];
			// A label containing "1" copies serverAddresses[1] into a one-element array; any other
			// label copies serverAddresses[0].
			if(this.demoServer.getLabel().contains("1")){
				System.arraycopy(serverAddresses, 1, this.mLiveServerAddresses, 0, 1);
			}else{
				System.arraycopy(serverAddresses, 0, this.mLiveServerAddresses, 0, 1);
			}
		}else{
			this.mLiveServerAddresses = serverAddresses;
		}

		Log.d(TAG, "Demo Server("+demoServer+") username: "+userName);

		if (isLive) {


			// Slot 1 must hold the get-profiles path before HTTPUrlUtil builds each URL below.
			api_paths[1] = mContext.getResources().getString(R.string.api_get_profiles);
			listener = new Listener() {
				@Override
				public void onResponse(Object tag, String response) {

					// The tag is the server address set in loginApi, so the parser knows which
					// server answered.
					parseLoginResponse(response.trim(), HTTPResponseCode.ResponseCode.SUCCESS_OK, (String)tag);
				}

				@Override
				public void onErrorResponse(Object tag, VolleyError error) {
					Log.d(TAG, "login error: " + error.getMessage());
					error.printStackTrace();
					// With no HTTP response at all, the bad-gateway code is used.
					// parseLoginResponse sends it to its default branch, where it counts as a
					// failure.
					HTTPResponseCode.ResponseCode responseCode = HTTPResponseCode.getResponseCode(error.networkResponse == null?
							HTTPResponseCode.ResponseCode.ERROR_BAD_GATEWAY.getCode():
							error.networkResponse.statusCode);
					parseLoginResponse(error.getMessage(), responseCode, (String) tag);
				}
			};

			// One request per address, all queued at once; the first successful reply wins and
			// cancels the rest.
			for(int i = 0; i < this.mLiveServerAddresses.length; i++){
				String url = new HTTPUrlUtil(this.mLiveServerAddresses[i], basePath, api_paths).getHTTPUrl();
				loginApi(userName, password, url, this.mLiveServerAddresses[i], listener);
			}
		}else{
			// Three parallel arrays: the entry at a given index in each belongs to the same user.
			String[] user_emails = mContext.getResources().getStringArray(R.array.user_email);
			String[] user_password = mContext.getResources().getStringArray(R.array.user_pass);
			String[] user_json = mContext.getResources().getStringArray(R.array.user_json);

			int index;
			// Stops at the first matching email. A wrong password for that email is reported as
			// unauthorized at once, without further search.
			for( index = 0; index < user_emails.length; index++){
				if(user_emails[index].equals(userName)){
					if(user_password[index].equals(password)){
						// The bundled JSON is parsed as if the first server address had returned
						// it.
						parseLoginResponse(user_json[index], HTTPResponseCode.ResponseCode.SUCCESS_OK, this.mLiveServerAddresses[0]);
					}else{
						if (onUserLoginEventListener != null) {
							onUserLoginEventListener.onUserLoginEvent(false, UserRegistrationResponseCode.ERROR_UNAUTHORIZED, mIsReSync);
						}
					}
					break;
				}
			}

			// The index reaches the array length only when no email matched.
			if(index>=user_emails.length){
				if (onUserLoginEventListener != null) {
					onUserLoginEventListener.onUserLoginEvent(false, UserRegistrationResponseCode.ERROR_UNAUTHORIZED, mIsReSync);
				}
			}
		}

	}

	@Override
	public void changeRoute(String serverDomainName, String didNumber) {
		Listener listener;

		// In non-live mode nothing is sent and the listener gets no event.
		if (isLive) {
			api_paths[1] = mContext.getResources().getString(R.string.api_change_route);

			listener = new Listener() {
				@Override
				public void onResponse(Object tag, String response) {

					parseChangeRouteResponse(response.trim(), HTTPResponseCode.ResponseCode.SUCCESS_OK, (String)tag);
				}

				@Override
				public void onErrorResponse(Object tag, VolleyError error) {
					Log.d(TAG, "Change Route error: " + error.getMessage());
					error.printStackTrace();
					HTTPResponseCode.ResponseCode responseCode = HTTPResponseCode.getResponseCode(error.networkResponse == null?
							HTTPResponseCode.ResponseCode.ERROR_BAD_GATEWAY.getCode():
							error.networkResponse.statusCode);
					parseChangeRouteResponse(error.getMessage(), responseCode, (String) tag);
				}
			};

			// Built from the given domain and the change-route path just stored in slot 1.
			String url = new HTTPUrlUtil(serverDomainName, basePath, api_paths).getHTTPUrl();
			changeRoutApi(didNumber, url, serverDomainName, listener);

		}
	}

	@Override
	public void logout(String userName) {
		// No network call is made: the listener gets isSync false with SUCCESS_OK.
		if(onUserLoginEventListener!= null)
			onUserLoginEventListener.onUserLoginEvent(false, UserRegistrationResponseCode.SUCCESS_OK, mIsReSync);
	}

	private HashMap<String, String> getGetAccountInfoParamsAsHashMap(String userName, String password) {
		HashMap<String, String> params = new HashMap<>();
		params.put("email", userName);
		params.put("password", password);

		return params;
	}

	/**
	 * Supplies the single did_number form field posted by changeRoutApi.
	 */
	private HashMap<String, String> getChangeRouteParamsAsHashMap(String didNumber){
		HashMap<String, String> params = new HashMap<>();

		params.put("did_number", didNumber);

		return params;
	}

	@Override
	public void setOnUserEventListener(OnUserLoginEventListener onUserEventListener) {
		onUserLoginEventListener = onUserEventListener;
	}

	/**
	 * Called once per server reply. The listener is told of success right away, but of failure
	 * only once the failure count equals the number of servers.
	 */
	private void parseLoginResponse(String response, HTTPResponseCode.ResponseCode responseCode, String serverAddress) {

		Log.d(TAG, "response length: "+(response == null ? 0 : response.length()));
		UserRegistrationResponseCode finalUserRegistrationResponseCode = UserRegistrationResponseCode.ERROR_BAD_REQUEST;

		boolean isSync = false;
		int accountCount = 0;
		if (!CommonMethods.isNullOrEmpty(response)) {

			switch (responseCode) {
				case SUCCESS_CREATED:
				case SUCCESS_OK:
					try {
						JSONObject joResponse = new JSONObject(response);

						boolean status = true;
						// A reply without a status key counts as successful.
						if (joResponse.has(STATUS))
							status = joResponse.getBoolean(STATUS);

						if(status){
							// The count is stored and used only to size the list; the loop follows
							// the length of the data array.
							accountCount = joResponse.getInt("count");

							// Only non-demo logins take the server type from the reply; demo
							// logins are always stored as TEST.
							if(!demoServer.isDemo()){
								if(joResponse.has("type")){

									try{
										String server_type = joResponse.getString("type");
										if(server_type != null){
											// An unknown type string makes fromString throw
											// IllegalArgumentException, and the catch below falls
											// back to PRODUCTION with no label.
											ServerType type = ServerType.fromString(server_type);
											AppSharedPreferences.setServerType(type);
											// A label is kept only for TEST servers; any other
											// type clears it.
											if(type == ServerType.TEST){
												if(joResponse.has("test_label")){
													AppSharedPreferences.setServerTypeLabel(joResponse.getString("test_label"));
												}else{
													AppSharedPreferences.setServerTypeLabel(null);
												}
											}else{
												AppSharedPreferences.setServerTypeLabel(null);
											}
										}
									}catch (IllegalArgumentException exp){
										exp.printStackTrace();
										AppSharedPreferences.setServerType(ServerType.PRODUCTION);
										AppSharedPreferences.setServerTypeLabel(null);
									}
								}
							}else {
								AppSharedPreferences.setServerType(ServerType.TEST);
							}

							AppSharedPreferences.setUserAccountCount(accountCount);

							userAccountModels = new ArrayList<UserAccountModel>(accountCount);
							// Missing required keys (data, or profile, extension, password,
							// domain, inband, outofband, secured_calls or dialplan in any account)
							// make getJSONObject, getString or getInt throw JSONException. The
							// catch then rejects the whole reply as unauthorized.
							JSONArray accountModels = joResponse.getJSONArray("data");
							if(accountModels != null) {

								for (int i = 0; i < accountModels.length(); i++) {
									JSONObject account = accountModels.getJSONObject(i);
									// The model's id is its position in the data array.
									UserAccountModel userAccountModel = new UserAccountModel(i);
									userAccountModel.setProfile(account.getString("profile"));

									if (account.has("display_name")) {
										userAccountModel.setDisplayName(account.getString("display_name"));
									} else {
										userAccountModel.setDisplayName("");
									}

									LoginModel sipLoginModel = new LoginModel(
											account.getString("extension"),
											account.getString("password"));

									sipLoginModel.setServerAddress(account.getString("domain"));
									userAccountModel.setSipLoginModel(sipLoginModel);
									// These flags are integers in the JSON: only 1 means true, and
									// 0 or any other value means false.
									userAccountModel.setIsInBand(account.getInt("inband") == 1);
									userAccountModel.setIsOutOfBand(account.getInt("outofband") == 1);
									// The default key is optional; when it is absent, the model's
									// default flag is left unset.
									if(account.has("default"))
										userAccountModel.setIsDefault(account.getInt("default") == 1);

									userAccountModel.setIsSecuredCall(account.getInt("secured_calls") == 1);

									JSONArray dialPlanArray = account.getJSONArray("dialplan");
									if (dialPlanArray != null) {
										List<DialPlan> planList = new ArrayList<>(dialPlanArray.length());
										for (int j = 0; j < dialPlanArray.length(); j++) {
											JSONObject dialPlanObject = dialPlanArray.getJSONObject(j);
											DialPlan plan = new DialPlan();

											plan.setName(dialPlanObject.getString("name"));
											plan.setMatchNumber(dialPlanObject.getString("match_number"));
											plan.setRemovePrefix(dialPlanObject.getString("remove_prefix"));
											plan.setAddPrefix(dialPlanObject.getString("add_prefix"));
											planList.add(plan);
										}

										userAccountModel.setDialPlans(planList);
									}
									userAccountModels.add(userAccountModel);
								}

							}
							// Stored in seconds since the epoch.
							AppSharedPreferences.setLastAccountSyncTime((System.currentTimeMillis() / 1000));
							finalUserRegistrationResponseCode = UserRegistrationResponseCode.SUCCESS_OK;
							AppSharedPreferences.setSessionIsActive(true);
							isSync = true;

						}else {
							// A reply with status false counts as one failed server.
							setErrorResponseCount(getErrorResponseCount() + 1);
							finalUserRegistrationResponseCode = UserRegistrationResponseCode.ERROR_UNAUTHORIZED;
						}

					} catch (JSONException e) {
						setErrorResponseCount(getErrorResponseCount() + 1);
						finalUserRegistrationResponseCode = UserRegistrationResponseCode.ERROR_UNAUTHORIZED;
					}
					break;
				default:
					// Any code other than 200 or 201 counts as a failure. Example: a timeout
					// mapped to bad gateway ends here as service unavailable, provided the error
					// message is not empty.
					setErrorResponseCount(getErrorResponseCount() + 1);
					finalUserRegistrationResponseCode = UserRegistrationResponseCode.ERROR_SERVICE_UNAVAILABLE;
					break;
			}


			if (isSync) {
				// Records the server that answered first, so later calls can target it.
				AppSharedPreferences.setServerAddress(serverAddress);

				AppSharedPreferences.setDisplayName("");

				/* No need to update database on resync case. */
				if (!mIsReSync) {
					saveOnlineProfilesToLocal();
				}

				// Cancels the requests to the other servers so their replies are never parsed.
				clearAllRequest();
				if (onUserLoginEventListener != null) {
					onUserLoginEventListener.onUserLoginEvent(isSync, finalUserRegistrationResponseCode, mIsReSync);
				}
			}
		}else{
			// A null or empty body, such as an error without a message, counts as a failure.
			setErrorResponseCount(getErrorResponseCount() + 1);
			finalUserRegistrationResponseCode = UserRegistrationResponseCode.ERROR_SERVICE_UNAVAILABLE;
		}
		Log.d(TAG, "server: "+serverAddress+", matched: " + isSync +", mIsReSync: "+mIsReSync);
		// Example: with three servers, the third failed reply makes the count 3 and triggers the
		// one failure event.
		if(getErrorResponseCount() == mLiveServerAddresses.length){
			clearAllRequest();
			if (onUserLoginEventListener != null) {
				onUserLoginEventListener.onUserLoginEvent(isSync, finalUserRegistrationResponseCode, mIsReSync);
			}
		}
	}

	/**
	 * Only one request is sent here, so every reply notifies the listener directly. A reply
	 * without a status key throws, and it and an empty body are both reported as bad request.
	 */
	private void parseChangeRouteResponse(String response, HTTPResponseCode.ResponseCode responseCode, String serverAddress) {

		UserRegistrationResponseCode finalUserRegistrationResponseCode = UserRegistrationResponseCode.ERROR_BAD_REQUEST;

		boolean isSync = false;
		if (!CommonMethods.isNullOrEmpty(response)) {

			switch (responseCode) {
				case SUCCESS_OK:
					try {
						JSONObject joResponse = new JSONObject(response);

						boolean status = joResponse.getBoolean(STATUS);
						if(status)
							finalUserRegistrationResponseCode = UserRegistrationResponseCode.SUCCESS_OK;
						else
							finalUserRegistrationResponseCode = UserRegistrationResponseCode.ERROR_BAD_REQUEST;

						isSync = status;
					}catch (Exception e){
						finalUserRegistrationResponseCode = UserRegistrationResponseCode.ERROR_BAD_REQUEST;
					}
					break;
				// Unlike the login parser, a 201 reply is treated as a failure here.
				case SUCCESS_CREATED:
				default:
					finalUserRegistrationResponseCode = UserRegistrationResponseCode.ERROR_BAD_REQUEST;
					break;
			}
		}

		if (onUserLoginEventListener != null) {
			onUserLoginEventListener.onUserLoginEvent(isSync, finalUserRegistrationResponseCode, mIsReSync);
		}
	}

	private void clearAllRequest() {
		if(isLive) {

			// Cancelling by tag stops Volley from delivering callbacks for these requests, so they
			// do not return to a parser.
			for (Object tag : mPostTags) {
				Log.d(TAG, "cancel pending request: " + tag);
				getVolleyRequestQueue().cancelAll(tag);
			}
		}
	}

	private int getErrorResponseCount(){
		return mErrorResponseCount;
	}

	private void setErrorResponseCount(int errorResponseCount){
		mErrorResponseCount = errorResponseCount;
	}

	@Override
	public void saveOnlineProfilesToLocal(){

		boolean isFirstTime = true;
		int defaultAccountId = 0;

		for(UserAccountModel userAccountModel : userAccountModels){
			ProfileDataModel profileDataModel = new ProfileDataModel();
			// Every saved online profile starts enabled.
			profileDataModel.setProfile_state(true);
			// The profile name (a NOT NULL column) is set in every build: the display name is
			// preferred, with the profile as fallback.
				if (!TextUtils.isEmpty(userAccountModel.getDisplayName())) {
					profileDataModel.setProfile_name(userAccountModel.getDisplayName());
				}else{
					profileDataModel.setProfile_name(userAccountModel.getProfile());
				}
			profileDataModel.setDisplay_name(userAccountModel.getDisplayName());
			profileDataModel.setExtension(userAccountModel.getSipLoginModel().getExtension());
			profileDataModel.setPassword(userAccountModel.getSipLoginModel().getPassword());
			profileDataModel.setServer_address(userAccountModel.getSipLoginModel().getDomain());
			profileDataModel.setServer_port(userAccountModel.getSipLoginModel().getServerPort());

			profileDataModel.setIn_band(userAccountModel.isInBand());
			profileDataModel.setOut_band(userAccountModel.isOutOfBand());
			profileDataModel.setSecured(userAccountModel.isSecuredCall());
			profileDataModel.setSecuredAccount(false);
			profileDataModel.setProfile_type(ProfileType.SIP);
			// Default accounts become ONLINE_DEFAULT with secure messaging; ZRTP is enabled except
			// in the SKYLARAS build type.
			if(userAccountModel.isDefault()) {
				profileDataModel.setSip_profile_type(SipProfileType.ONLINE_DEFAULT);
				profileDataModel.setSecure_message(true);

				if(SkylarVersion.type == SkylarVersionType.SKYLARAS){
					profileDataModel.setUseZrtp(false);
				}else {
					profileDataModel.setUseZrtp(true);
				}

			}

			// Non-default accounts become ONLINE_CABIN with secure messaging and ZRTP off.
			if(!userAccountModel.isDefault()){
				profileDataModel.setSip_profile_type(SipProfileType.ONLINE_CABIN);
				profileDataModel.setSecure_message(false);

				profileDataModel.setUseZrtp(false);

			}
			
			profileDataModel.setMeta_data(makeMetaData(userAccountModel));
			
			// The returned value is ignored; it is called before each static SdkCore access in
			// this file.
			AppCoreInstances.getSbSIPSDKCore();
			SdkCore.getDatabaseObjectInitiator().profileDAOManager.create(profileDataModel);

			if(isFirstTime) {
				isFirstTime = false;
				// The id is read after create, so it is that of the row just stored.
				defaultAccountId = profileDataModel.getId();
			}

			if(userAccountModel.isDefault())
				defaultAccountId = profileDataModel.getId();



			List<DialPlan> dialPlans = userAccountModel.getDialPlans();

			for(DialPlan d : dialPlans){

				DialPlanDataModel dialPlanTble = new DialPlanDataModel(profileDataModel,
						d.getName(), d.getMatchNumber(), d.getRemovePrefix(), d.getAddPrefix(), d.getPriority());

				AppCoreInstances.getSbSIPSDKCore();
				SdkCore.getDatabaseObjectInitiator().dialPlanDAOManager.create(dialPlanTble);
			}

			AppCoreInstances.getSbSIPSDKCore();
			// The default id is written only when the profile query passed true returns exactly
			// one row.
			if(SdkCore.getDatabaseObjectInitiator().profileDAOManager.getProfiles(true).size() == 1){
				AppCoreInstances.getSbSIPSDKCore();
				SdkCore.getSdkSharedPreference().setDefaultAccountId(defaultAccountId);
			}

			// lastDefaultOnlineAcc holds the extension of the default profile deleted by
			// removeOnlineProfiles. A re-created profile with that extension gets defaultAccountId
			// as default again. The record is cleared once it matches, so later profiles in the
			// loop no longer compare against it.
			if(lastDefaultOnlineAcc.equals(profileDataModel.getExtension())){
				AppCoreInstances.getSbSIPSDKCore();
				SdkCore.getSdkSharedPreference().setDefaultAccountId(profileDataModel.getId());
				lastDefaultOnlineAcc = "";
			}
		}
	}

	@Override
	public void removeOnlineProfiles() {

		// Cleared first, so a pass that removes no default profile leaves no stale extension
		// behind.
		lastDefaultOnlineAcc = "";


		AppCoreInstances.getSbSIPSDKCore();
		List<ProfileDataModel> list = SdkCore.getDatabaseObjectInitiator().profileDAOManager.getOnlineProfiles();
		int defaultAccount = 0;
		if(list != null) {

			for (ProfileDataModel p : list) {
				// removing dial plan of all online profiles
				AppCoreInstances.getSbSIPSDKCore();
				// Dial plans are deleted in a first pass, before any profile row is deleted.
				SdkCore.getDatabaseObjectInitiator().dialPlanDAOManager.deleteByProfile(p);
			}

			boolean isDefaultProfileRemove = false;
			for(ProfileDataModel p : list){
				AppCoreInstances.getSbSIPSDKCore();
				// Compares each online profile with the stored default id; a match records its
				// extension for saveOnlineProfilesToLocal.
				if(p.getId() == SdkCore.getSdkSharedPreference().getDefaultAccountId()){
					lastDefaultOnlineAcc = p.getExtension();
					isDefaultProfileRemove = true;
				}
				AppCoreInstances.getSbSIPSDKCore();
				SdkCore.getDatabaseObjectInitiator().profileDAOManager.delete(p);

			}

			AppCoreInstances.getSbSIPSDKCore();
			List<ProfileDataModel> l = SdkCore.getDatabaseObjectInitiator().profileDAOManager.getProfiles(true);

			if(isDefaultProfileRemove) { // if any profile default is removed.
				AppCoreInstances.getSbSIPSDKCore();
				// If the default was removed, the first profile left becomes the default, or 0 if
				// none remain. Example: an empty list stores 0.
				SdkCore.getSdkSharedPreference().setDefaultAccountId(l.size() > 0 ? l.get(0).getId() : defaultAccount);
			}
		}
	}
	
	/**
	 * Builds the JSON by string concatenation, for example
	 * {"cabin_router":"<profile>","manufacturer":"<app name in lower case>"}.
	 */
	private String makeMetaData(UserAccountModel userAccountModel) {

		String tag = mContext.getResources().getString(com.wang.avi.R.string.app_name).toLowerCase();
		String metadata = null;

		// no meta data without a cabin router profile
		if(userAccountModel.getProfile() == null || userAccountModel.getProfile().equalsIgnoreCase("")){
			return null;
		}
		
		metadata = "{\""+"cabin_router" + "\":\"" + userAccountModel.getProfile() + "\"," + 
				"\""+"manufacturer" + "\":\"" + tag + "\"}";
		
		return metadata;
	}

	/**
	 * Carries the request tag with each callback so the parsers know which server a reply came
	 * from.
	 */
	private interface Listener{

		void onResponse(Object tag, String response);
		void onErrorResponse(Object tag, VolleyError error);
	}
	
	/**
	 * The tag, here the server address, goes into mPostTags before queuing and is removed in each
	 * callback before the listener is called.
	 */
	private void loginApi(String userName, String password, String url,  Object tag, @NonNull final Listener listener){
		Log.d(TAG, "Login request to: "+tag);
		Log.d(TAG, "url: "+url);
		Log.d(TAG, "userName: "+userName);

		mPostTags.add(tag);
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						mPostTags.remove(tag);

						listener.onResponse(tag, response);
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mPostTags.remove(tag);
						listener.onErrorResponse(tag, error);
					}
				}
		) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("email", userName);
				params.put("password", password);
				return params;
			}
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Each request carries an API key header and a basic authorization header, both
				// built from string resources.
				Map<String, String> params = new HashMap<>();
				params.put(mContext.getResources().getString(R.string.api_key_header), mContext.getResources().getString(R.string.api_key_value));
				params.put(mContext.getResources().getString(R.string.auth_header), ApplicationHelper.getBasicAuthorizationValue(mContext.getResources().getString(R.string.basic_aut_username), mContext.getResources().getString(R.string.basic_aut_password)));

				return params;
			}

		};

		postRequest.setTag(tag);

		// Uses the configured connect timeout with Volley's default retry count and backoff
		// multiplier.
		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				AppCoreInstances.getHttpApiCredentials().getConnectTimeout(),
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		getVolleyRequestQueue().add(postRequest);
	}

	/**
	 * Follows the same tag, header and retry pattern as loginApi, but posts only the DID number.
	 */
	private void changeRoutApi(String didNumber, String url, Object tag, @NonNull final Listener listener){
		mPostTags.add(tag);
		StringRequest postRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						mPostTags.remove(tag);

						listener.onResponse(tag, response);
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mPostTags.remove(tag);
						listener.onErrorResponse(tag, error);
					}
				}
		) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				return getChangeRouteParamsAsHashMap(didNumber);
			}
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> params = new HashMap<>();
				params.put(mContext.getResources().getString(R.string.api_key_header), mContext.getResources().getString(R.string.api_key_value));
				params.put(mContext.getResources().getString(R.string.auth_header), ApplicationHelper.getBasicAuthorizationValue(mContext.getResources().getString(R.string.basic_aut_username), mContext.getResources().getString(R.string.basic_aut_password)));

				return params;
			}

		};

		postRequest.setTag(tag);

		postRequest.setRetryPolicy(new DefaultRetryPolicy(
				AppCoreInstances.getHttpApiCredentials().getConnectTimeout(),
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		getVolleyRequestQueue().add(postRequest);
	}

	/**
	 * Its body is empty, so a call to it has no effect.
	 */
	private void parseLogoutResponse(String result) {

	}

	
}
