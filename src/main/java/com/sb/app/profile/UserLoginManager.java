/*
 * Contract for logging users in and out, changing routes, keeping online profiles locally, and
 * reporting login events to a listener.
 */
package com.sb.app.profile;

public interface UserLoginManager {
	void login(String username, String password, boolean createNewAccount);
	void logout(String username);
	void changeRoute(String oldRoute, String newRoute);
	void saveOnlineProfilesToLocal();
	void removeOnlineProfiles();

	void setOnUserEventListener(OnUserLoginEventListener onUserLoginEventListener);
}
