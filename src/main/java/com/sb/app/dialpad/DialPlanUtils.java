/*
 * Rewrites a dialed number using the dial plans of the default account's profile. The default
 * account id from SDK preferences selects the profile, which is loaded from the database. Each
 * plan's match pattern is tried in list order, and the first match strips its remove prefix and
 * adds its add prefix. Without a match the number is returned unchanged.
 */
package com.sb.app.dialpad;

import com.sb.app.application.AppCoreInstances;
import com.sb.sdk.SdkCore;
import com.sb.sdk.dbmanager.DialPlanDataModel;
import com.sb.sdk.dbmanager.ProfileDataModel;

public class DialPlanUtils {

    public static String getExtensionApplyingDialPlan(String mDialedNumber) {
        AppCoreInstances.getSbSIPSDKCore();
        int profileId = SdkCore.getSdkSharedPreference().getDefaultAccountId();
        AppCoreInstances.getSbSIPSDKCore();
        ProfileDataModel profile= SdkCore.getDatabaseObjectInitiator().profileDAOManager.getProfile(profileId);
        if(profile.getDialPlans() != null && profile.getDialPlans().size() > 0) {
            for (DialPlanDataModel dialPlan : profile.getDialPlans()) {
                // Only the first matching plan applies; later plans are not tried.
                if (isMatched(dialPlan, mDialedNumber)) {
                    return getDialPlanFormattedDialedNumber(dialPlan, mDialedNumber);
                }
            }
        }
        return mDialedNumber;
    }

    /**
     * Prefixes change only when a non-empty remove prefix leads the number; e.g. remove "00" and
     * add "+" turn "0044123" into "+44123".
     */
    private static String getDialPlanFormattedDialedNumber(DialPlanDataModel dialPlanObj,String mDialedNumber) {
        boolean isPrefixMatched = false;
        if (dialPlanObj.getRemove_prefix() != null && dialPlanObj.getRemove_prefix().length() != 0) {
            if(mDialedNumber.startsWith(dialPlanObj.getRemove_prefix())){
                // A leading '+' strips the whole remove prefix by length.
                if(mDialedNumber.startsWith("+")){
                    mDialedNumber = mDialedNumber.substring(dialPlanObj.getRemove_prefix().length(),mDialedNumber.length());
                }else {
                    mDialedNumber = mDialedNumber.replaceFirst(dialPlanObj.getRemove_prefix(), "");
                }
            }else {
                // Set when the number lacks the remove prefix, which suppresses the add prefix.
                isPrefixMatched = true;
            }
            if (dialPlanObj.getAdd_prefix() != null && !isPrefixMatched) {
                mDialedNumber = dialPlanObj.getAdd_prefix() + mDialedNumber;
            }
        }
        return  mDialedNumber;
    }

    // Pattern chars: 'x'/'X' any digit, '[a-b]' digit range, '.' matches the rest, 'T' ends the number
    private static boolean isMatched(DialPlanDataModel dialPlanObj,String mDialedNumber) {
        boolean isRange = false ;
        // Starts true only for a non-empty number no longer than the pattern; a later '.' can
        // still make it true.
        boolean isMatchFound = mDialedNumber.length() <= dialPlanObj.getMatch_number().length() && mDialedNumber != null && mDialedNumber.length() != 0 ;
        for(int i =0,j=0;i<dialPlanObj.getMatch_number().length();){
            if(j <mDialedNumber.length()){
                if(mDialedNumber.charAt(j)==dialPlanObj.getMatch_number().charAt(i) || dialPlanObj.getMatch_number().charAt(i)=='x' || dialPlanObj.getMatch_number().charAt(i)=='X' ){
                    j++;
                }else if(dialPlanObj.getMatch_number().charAt(i)=='.'){
                    isMatchFound =true;
                    break;
                }else if(dialPlanObj.getMatch_number().charAt(i)=='['){
                    isRange = true;
                    // i+1 holds the low digit and i+3 the high one; e.g. "[2-5]" with '3' gives
                    // range 3 and diff 1, a match.
                    char last = dialPlanObj.getMatch_number().charAt(i+3);
                    int range = last -dialPlanObj.getMatch_number().charAt(i+1);
                    int diff = mDialedNumber.charAt(j) - dialPlanObj.getMatch_number().charAt(i+1);
                    if(diff<0 ||diff>range){
                        isMatchFound  = false;
                        break;
                    }else {
                        // skip past the whole "[a-b]" group
                        j++;i=i+4;
                    }
                }else {
                    isMatchFound  = false ;
                    break;
                }

            }else {
                // The number is used up, so a remaining pattern char other than '.' or 'T' means
                // it is too short; "9xx" rejects "91".
                if(dialPlanObj.getMatch_number().charAt(i)!='.'&&dialPlanObj.getMatch_number().charAt(i)!='T'){
                    isMatchFound = false;
                }
                break;
            }
            i++;
        }


        if(isMatchFound){
            int pos = dialPlanObj.getMatch_number().indexOf("T");
            if(pos>=0 && pos< dialPlanObj.getMatch_number().length()){
                // With a 'T', the number's length must be the pattern's length less one for the
                // 'T', or less five after a range, since a five-char "[a-b]" group matches one
                // digit; "9xxT" accepts only three digits.
                if(mDialedNumber.length()!=(dialPlanObj.getMatch_number().length()-(isRange ? 5:1))){
                    isMatchFound = false;
                }
            }
        }
        return isMatchFound;
    }

}
