/*
 * A scheduled job that asks SIPManager to re-register every account whose registration status is
 * SERVICE_UNAVAILABLE or REQUEST_TIMEOUT. It reports SUCCESS when at least one account was retried
 * and FAILURE otherwise, which includes a null or empty account list.
 */
package com.sb.sdk.sipmanager;

import android.support.annotation.NonNull;
import android.util.Log;

import com.evernote.android.job.Job;

import java.util.ArrayList;

public class SIPJob extends Job {

  public final static String TAG = "SIPJob";

  @NonNull
  @Override
  protected Result onRunJob(@NonNull Params params) {
    Log.d(TAG, "onRunJob Params: " + params.toString());
    boolean success = false;
    ArrayList<SIPAccount> sipAccountList = SIPManager.getInstance().getSipAccounts();
    if (sipAccountList != null && sipAccountList.size() > 0) {
      for (SIPAccount sipAccount : sipAccountList) {
        // Retry registration only for transient failures
        if (sipAccount.getRegistrationStatus() == SIPRegistrationStatus.SERVICE_UNAVAILABLE
            || sipAccount.getRegistrationStatus() == SIPRegistrationStatus.REQUEST_TIMEOUT) {
          SIPManager.getInstance().setSIPAccountRegistration(sipAccount.getAccountId(), true);
          success = true;
        }
      }
    }
    Log.d(TAG, "onRunJob success: " + success);
    // FAILURE here only means nothing needed retrying; it does not mean a registration attempt
    // failed.
    return success ? Result.SUCCESS : Result.FAILURE;
  }

}
