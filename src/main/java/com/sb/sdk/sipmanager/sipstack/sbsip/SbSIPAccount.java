/*
 * Account subclass that forwards the stack's registration and incoming-call callbacks to the
 * observer held by SbSIP, wrapping each incoming call id in an SbSIPCall bound to this account.
 * setRegistration routes to private helpers that catch exceptions, so its callers never see
 * registration failures. RegisterTask is a TimerTask whose run registers the account again.
 */
package com.sb.sdk.sipmanager.sipstack.sbsip;

import com.sb.sdk.sipmanager.sipstack.Account;
import com.sb.sdk.sipmanager.sipstack.OnIncomingCallParam;
import com.sb.sdk.sipmanager.sipstack.OnRegStartedParam;
import com.sb.sdk.sipmanager.sipstack.OnRegStateParam;

import java.util.Timer;
import java.util.TimerTask;

public class SbSIPAccount extends Account {

  private RegisterTask regTask;
  private Timer regTick;
  /**
   * Defaults to 30 * 1000 = 30000; the one-argument constructor replaces it.
   */
  private int interval = 30 * 1000;

  public SbSIPAccount() {
    super();
  }

  public SbSIPAccount(int anInterval) {
    this();
    interval = anInterval;
  }

  @Override
  public void onRegStarted(OnRegStartedParam prm) {
    // Callbacks read the observer through SbSIP, so sbSIPFireUpEngine must have set one before
    // registration starts.
    SbSIP.getSbSIPObserver()
         .onRegStarted(this, prm.getRenew());
  }

  @Override
  public void onRegState(OnRegStateParam prm) {
    SbSIP.getSbSIPObserver()
         .onRegState(this, prm.getCode(), prm.getReason(), prm.getExpiration());
  }

  @Override
  public void onIncomingCall(OnIncomingCallParam prm) {

    SbSIPCall call = new SbSIPCall(this, prm.getCallId());
    SbSIP.getSbSIPObserver()
         .onIncomingCall(call);

  }

  private void register() {
    try {
      super.setRegistration(true);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void unregister() {
    try {
      super.setRegistration(false);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void setRegistration(final boolean renew) {
    if (renew) {
      register();
    } else {
      unregister();
    }

  }

  private class RegisterTask extends TimerTask {

    private SbSIPAccount account;

    RegisterTask(SbSIPAccount acc) {
      account = acc;
      // The check and registration run on the thread that constructs the task, under the name
      // SbSIPAccount-<account id>; a failure is printed and the task is still built.
      if (!SbSIP.getEndpoint()
                .libIsThreadRegistered()) {
        try {
          SbSIP.getEndpoint()
               .libRegisterThread(SbSIPAccount.class.getSimpleName() + "-" + SbSIPAccount.this.getId());
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

    @Override
    public void run() {
      synchronized (this) {
        try {
          System.out.println("*** Sending SIP registration *** ");
          account.register();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

}
