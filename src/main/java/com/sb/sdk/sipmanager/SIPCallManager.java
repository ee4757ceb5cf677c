package com.sb.sdk.sipmanager;

import com.sb.sdk.SdkCore;
import com.sb.sdk.sipmanager.iaxstack.protocol.Call;
import com.sb.sdk.sipmanager.sipstack.sbsip.SbSIPCall;

import java.util.ArrayList;

@SuppressWarnings("WeakerAccess")
class SIPCallManager {
    private boolean mMute               = false;
    private boolean mSpeaker            = false;
    private boolean mConference         = false;
    private boolean mSwap               = false;
    private ArrayList<SIPCallInfo> mChannel;
    /**
     * Static, so every SIPCallManager shares this limit and the most recently constructed one sets
     * it for all.
     */
    private static int maximumTotalCalls;

    SIPCallManager(int noOfCalls) {
        maximumTotalCalls = noOfCalls;
        // The capacity is only an initial size for the list; it does not cap how many calls can be
        // added, and this class never checks the limit.
        mChannel = new ArrayList<>(maximumTotalCalls);
    }

    ArrayList<SIPCallInfo> getChannel() {
        return mChannel;
    }

    private void setChannel(ArrayList<SIPCallInfo> mChannel) {
        this.mChannel = mChannel;
    }

    boolean isMute() {
        return mMute;
    }

    void setMute(boolean mMute) {
        this.mMute = mMute;
    }

    public boolean isSpeaker() {
        return mSpeaker;
    }

    void setSpeaker(boolean mSpeaker) {
        this.mSpeaker = mSpeaker;
    }

    boolean isConference() {
        return mConference;
    }

    void setConference(boolean mConference) {
        this.mConference = mConference;
    }

    public boolean isSwap() {
        return mSwap;
    }

    void setSwap(boolean mSwap) {
        this.mSwap = mSwap;
    }

    /**
     * get the maximum number of calls that can setup at the same time
     * @return  maximum number of calls
     */
    int getMaximumTotalCalls() {
        return maximumTotalCalls;
    }

    /**
     * add a call to the calls' channel
     * @param callInfo  call to be added
     * @throws SIPException
     */
     void addCall(SIPCallInfo callInfo) throws SIPException, SIPRuntimeException {

        if(getChannel() != null) {  // if mChannel is set up and initiated
            try {
                getChannel().add(callInfo); // add this call to mChannel
            } catch (Exception e) {
                throw new SIPException(e);
            } finally {

                // Runs in finally, so it is checked even when add threw. It fires only at size 2,
                // and a third call changes no flags.
                if(getChannel().size() == 2) { // now there are two calls
                    setSwap(true); // switch between two calls is available
                    // Index 0 is the older call. Deactivating it leaves the newly added second
                    // call as the active one.
                    getChannel().get(0).setIsActive(false);
                }
            }

        } else {
            throw new SIPRuntimeException(SIPRuntimeException.Exceptions.initializationError("SIPCallManager"));
        }
    }

    /**
     * remove a call from calls' channel
     * @param callInfo  call to be removed from mChannel
     * @throws SIPException
     */
     void removeCall(SIPCallInfo callInfo) throws SIPException, SIPRuntimeException {

        if(getChannel() == null) { // if mChannel not set up or initiated
            throw new SIPRuntimeException(SIPRuntimeException.Exceptions.initializationError("SIPCallManager"));
        } else if(getChannel().isEmpty()) { // if mChannel is empty
            throw new SIPRuntimeException(SIPRuntimeException.Exceptions.emptyError("SIPCallManager's mChannel"));
        } else {
            try {
                if(checkIfCallExist(callInfo)) {   // if there is the call to be removed in mChannel
                    // Only reached after checkIfCallExist, so it never returns -1 here.
                    int removeIndex = getCallIndex(callInfo);


                    // Only SIP calls get statistics. The dump must be taken before remove, because
                    // the entry is gone afterwards.
                    if(getChannel().get(removeIndex).getProtocol() == VoipProtocol.SIP) {
                        try {
                            // store the statistics of the call before it is removed
                            String theDumpString = getChannel().get(removeIndex).getCall().dump(true, "$");
                            CallStatisticsAnalyser analyser = new CallStatisticsAnalyser(theDumpString);

                            CallStatistics statistics = analyser.getCallStatistics();
                            statistics.setMyExtension(getChannel().get(removeIndex).getAccount().getSipUser());

                            // The active and inactive calls are saved to separate preference
                            // slots, so up to two calls' statistics survive removal.
                            if (getChannel().get(removeIndex).isActive()) {
                                SdkCore.getInstance().getSdkSharedPreference().setActiveCallStatistics(statistics);

                            } else {
                                SdkCore.getInstance().getSdkSharedPreference().setInactiveCallStatistics(statistics);

                            }
                        } catch (Exception e) {
                            // Any failure while collecting statistics is only printed and does not
                            // stop the removal below.
                            e.printStackTrace();
                        }
                    }

                    getChannel().remove(removeIndex);
                } else {
                    throw new SIPRuntimeException(SIPRuntimeException.Exceptions.notFoundInListError("call", -1));
                }
            } catch (SIPException e) {
                throw new SIPException(e);
            } finally {

                // Runs even when the call was not found. One remaining call becomes active. With
                // zero or two or more remaining calls, mute and speaker are reset instead.
                if (getChannel().size() == 1) {
                    getChannel().get(0).setIsActive(true);

                } else {
                    setMute(false);
                    setSpeaker(false);
                }

                setSwap(false);
                setConference(false);
            }
        }
    }


    /**
     * Sets the contact id on every call whose SIP call id or IAX lno equals callId. No match and an
     * empty list are both silent no-ops.
     */
    public void updateContactId(int callId, long contactId){

        if(getChannel() == null) { // if mChannel not set up or initiated
            throw new SIPRuntimeException(SIPRuntimeException.Exceptions.initializationError("SIPCallManager"));
        } else if(!getChannel().isEmpty()) {


            for (SIPCallInfo callInfo: getChannel())
            {
                int index = getChannel().indexOf(callInfo);

                if (callInfo.getProtocol() == VoipProtocol.SIP)
                {
                    if(callInfo.getCall().getId() == callId) {
                        getChannel().get(index).setContactId(contactId);
                    }
                }
                if (callInfo.getProtocol() == VoipProtocol.IAX)
                {
                    if(callInfo.getIaxCall().getLno() == callId) {
                        getChannel().get(index).setContactId(contactId);
                    }


                }


            }



        }
    }




    /**
     * set specified call to active call
     * @param callId  SIP Call id to be set to active
     * @throws SIPRuntimeException
     */
    void setAsActiveCallByCallId(int callId) throws SIPRuntimeException {
        if(getChannel() == null) { // if mChannel not set up or initiated
            throw new SIPRuntimeException(SIPRuntimeException.Exceptions.initializationError("SIPCallManager"));
        } else if(getChannel().isEmpty()) { // if mChannel is empty
            throw new SIPRuntimeException(SIPRuntimeException.Exceptions.emptyError("SIPCallManager's mChannel"));
        } else {

            for (SIPCallInfo callInfo: getChannel())
            {
                int index = getChannel().indexOf(callInfo);

                if (callInfo.getProtocol() == VoipProtocol.SIP)
                {
                    if(callInfo.getCall().getId() == callId) {
                        getChannel().get(index).setIsActive(true);

                    } else {
                        getChannel().get(index).setIsActive(false);
                    }
                }
                if (callInfo.getProtocol() == VoipProtocol.IAX)
                {
                    if(callInfo.getIaxCall().getLno() == callId) {
                        getChannel().get(index).setIsActive(true);

                    } else {
                        getChannel().get(index).setIsActive(false);
                    }


                }


            }

        }
    }

    /**
     * set specified call to active call
     * @param call  SDK SIPCall to be set to active
     * @throws SIPRuntimeException
     */
    public void setAsActiveCallBySbSIPCall(SbSIPCall call) throws SIPRuntimeException {
        if(getChannel() == null) { // if mChannel not set up or initiated
            throw new SIPRuntimeException(SIPRuntimeException.Exceptions.initializationError("SIPCallManager"));
        } else if(getChannel().isEmpty()) { // if mChannel is empty
            throw new SIPRuntimeException(SIPRuntimeException.Exceptions.emptyError("SIPCallManager's mChannel"));
        } else {

            // This compares getCall() ids on every entry, IAX entries included, and deactivates
            // each entry that does not match.
            for (SIPCallInfo callInfo: getChannel())
            {
                int index = getChannel().indexOf(callInfo);


                if(callInfo.getCall().getId() == call.getId()) {
                    getChannel().get(index).setIsActive(true);

                } else {
                    getChannel().get(index).setIsActive(false);
                }
            }

        }
    }

    /**
     * Get current active call
     * @return SIPCallInfo of current active call
     * @throws SIPRuntimeException
     */
    SIPCallInfo getActiveCall() throws SIPRuntimeException {
        if(getChannel() == null) { // if mChannel is not set up or initiated
            throw new SIPRuntimeException(SIPRuntimeException.Exceptions.initializationError("SIPCallManager"));
        } else if(getChannel().isEmpty()) { // if mChannel is empty
            throw new SIPRuntimeException(SIPRuntimeException.Exceptions.emptyError("SIPCallManager's mChannel"));
        } else {
            // Returns the first active entry, or null if none is active.
            for (SIPCallInfo callInfo: getChannel()) {
                if (callInfo.isActive()) {
                    return callInfo;
                }
            }
        }
        return  null;
    }

    /**
     * get the active call's call id
     * @return the active call's call Id, -1 if there is none
     * @throws SIPRuntimeException
     */
    int getActiveCallId() throws SIPRuntimeException {
        if(getChannel() == null) { // if mChannel is not set up or initiated
            throw new SIPRuntimeException(SIPRuntimeException.Exceptions.initializationError("SIPCallManager"));
        } else if(!getChannel().isEmpty()) {
            // An active entry of another protocol is skipped, and the search goes on. The result
            // is -1 when none matches or the list is empty.
            for (SIPCallInfo callInfo: getChannel()) {
                if (callInfo.isActive()) {
                    if (callInfo.getProtocol() == VoipProtocol.SIP)
                    {
                        return callInfo.getCall().getId();
                    }
                    if (callInfo.getProtocol() == VoipProtocol.IAX)
                    {
                        return callInfo.getIaxCall().getLno();
                    }

                }
            }
        }
        return -1;
    }

    /**
     * get current inactive call
     * only multiple call ,will be two calls ,one is active ,the other is inactive
     *
     * @return current inactive call in SIPCallInfo
     * @throws SIPRuntimeException
     */
    SIPCallInfo getInactiveCall() throws SIPRuntimeException {
        if(getChannel() == null) { // if mChannel is not set up or initiated
            throw new SIPRuntimeException(SIPRuntimeException.Exceptions.initializationError("SIPCallManager"));
        } else if(getChannel().isEmpty()) { // if mChannel is empty
            throw new SIPRuntimeException(SIPRuntimeException.Exceptions.emptyError("SIPCallManager's mChannel"));
        } else {
            // Returns the first inactive entry. With only one call, which is normally active, this
            // returns null.
            for (SIPCallInfo callInfo: getChannel()) {
                if (!callInfo.isActive())
                    return callInfo;
            }
        }
        return null;
    }

    /**
     * get current inactive call's call Id
     * only multiple call ,will be two calls ,one is active ,the other is inactive
     *
     * @return current inactive call's call Id
     * @throws SIPRuntimeException
     */
    int getInactiveCallId() throws SIPRuntimeException {
        if(getChannel() == null) { // if mChannel is not set up or initiated
            throw new SIPRuntimeException(SIPRuntimeException.Exceptions.initializationError("SIPCallManager"));
        } else if(getChannel().isEmpty()) { // if mChannel is empty
            throw new SIPRuntimeException(SIPRuntimeException.Exceptions.emptyError("SIPCallManager's mChannel"));
        } else {
            for (SIPCallInfo callInfo: getChannel()) {
                if (callInfo.isActive())
                    continue;

                if (callInfo.getProtocol() == VoipProtocol.SIP)
                {
                    return callInfo.getCall().getId();
                }
                if (callInfo.getProtocol() == VoipProtocol.IAX)
                {
                    return callInfo.getIaxCall().getLno();
                }

            }
        }
        return -1;
    }

    /**
     * get total calls in calls channel now
     * @return total call number now
     */
    int getTotalCalls() {
        // -1 means the list was never set up, while 0 means it is empty.
        return (getChannel() == null) ? -1 : getChannel().size();
    }


    /**
     * get index of a call in mChannel. if the call is not exist, return -1
     * @param callInfo call to find index in mChannel
     * @return index of a call in mChannel
     * @throws SIPException
     */
    private int getCallIndex(SIPCallInfo callInfo) throws SIPException {
        int index = -1;
        try {
            if(getChannel() != null) {
                for (SIPCallInfo call : getChannel()) {

                    if (call.getProtocol() == VoipProtocol.SIP && callInfo.getProtocol() == VoipProtocol.SIP ) {
                        if (call.getCall().getId() == callInfo.getCall().getId()) {
                            index = getChannel().indexOf(call);
                            break;
                        }
                    }
                    if (call.getProtocol() == VoipProtocol.IAX && callInfo.getProtocol() == VoipProtocol.IAX) {
                        if (call.getIaxCall().getLno() == callInfo.getIaxCall().getLno()) {
                            index = getChannel().indexOf(call);
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new SIPException(e);
        }
        return index;
    }

    /**
     * SIP call ids and IAX lnos are compared against the same callId, so the first entry matching
     * under either protocol counts.
     */
    boolean checkIfCallExistByCallId(int callId) throws SIPException {
        try {
            if (getChannel() != null) {
                for (SIPCallInfo call : getChannel()) {
                    if (call.getProtocol() == VoipProtocol.SIP && call.getCall().getId() == callId) {
                        return true;
                    } else if (call.getProtocol() == VoipProtocol.IAX && call.getIaxCall().getLno() == callId) {
                        return true;
                    }

                }
                return false;
            }
            else {
                return false;
            }

        } catch (Exception e) {
            throw new SIPException(e);
        }
    }

    /**
     * check if a call exist in calls' channel. true for exist, false for not exist.
     * @param callInfo call to check
     * @return exist(true) or not exist(false)
     * @throws SIPException
     */
    private boolean checkIfCallExist(SIPCallInfo callInfo) throws SIPException {
        try {
            if (getChannel() != null) {
                for (SIPCallInfo call : getChannel()) {

                    if (call.getProtocol() == VoipProtocol.SIP && callInfo.getProtocol() == VoipProtocol.SIP) {
                        if (call.getCall().getId() == callInfo.getCall().getId()) {
                            return true;
                        }
                    }
                    if (call.getProtocol() == VoipProtocol.IAX && callInfo.getProtocol() == VoipProtocol.IAX) {
                        if (call.getIaxCall().getLno() == callInfo.getIaxCall().getLno()) {
                            return true;
                        }
                    }

                }
                return false;
            }
            else {
                return false;
            }

        } catch (Exception e) {
            throw new SIPException(e);
        }
    }

    /**
     * get a call's SIPCallInfo by call's sipStack.SIPCall
     * @param pjCall call to find
     * @return specific call's SIPCallInfo, if no matching call found, return null
     * @throws SIPException
     */
    SIPCallInfo getSIPCallInfoBySbSIPCall(SbSIPCall pjCall) throws SIPException {
        try {
            if(getChannel() != null) {
                for (SIPCallInfo call: getChannel()){
                    if (call.getProtocol() == VoipProtocol.SIP) {
                        // With ZRTP in use, the stack call is compared with the SRTP or ZRTP call
                        // rather than getCall(). IAX entries are never matched.
                        if (call.getAccount().isZrtpUse()) {
                            if ((call.getSrtpCall() != null && call.getSrtpCall().getId() == pjCall.getId()) || (call.getZrtpCall() != null && call.getZrtpCall().getId() == pjCall.getId()))
                                return call;
                        } else {
                            if (call.getCall().getId() == pjCall.getId())
                                return call;
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new SIPException(e);
        }

        return null;
    }
    /**
     * get a call's SIPCallInfo by its IAX call
     * @param iaxCall call to find
     * @return specific call's SIPCallInfo, if no matching call found, return null
     * @throws SIPException
     */
    SIPCallInfo getSIPCallInfoByIaxCall(Call iaxCall) throws SIPException {

        try {
            if(getChannel() != null) {
                for (SIPCallInfo call: getChannel()){
                    if (call.getProtocol() == VoipProtocol.IAX) {
                        if (call.getIaxCall().getLno() == iaxCall.getLno())
                            return call;
                    }
                }
            }
        }catch(Exception e){
            // Unlike the other lookups, errors here are only printed, and the method returns null
            // instead of throwing.
            e.printStackTrace();
        }

        return null;

    }
    /**
     * get a call's SIPCallInfo by call's call id
     * @param callId call id to find
     * @return specific call's SIPCallInfo, if no matching call found, return null
     * @throws SIPException
     */
    SIPCallInfo getSIPCallInfoByCallId( int callId) throws SIPException {
        try {
            if (getChannel() != null) {
                for (SIPCallInfo call : getChannel()) {
                    // Returns the first entry matching by SIP call id or IAX lno. When a SIP id
                    // and an IAX lno are equal, list order decides.
                    if (call.getProtocol() == VoipProtocol.SIP && call.getCall().getId() == callId) {
                        return call;
                    } else if (call.getProtocol() == VoipProtocol.IAX && call.getIaxCall().getLno() == callId) {
                        return call;
                    }

                }
            }
        }
        catch (Exception e) {
            throw new SIPException(e);
        }
        return null;
    }

    /**
     * update calls in calls' channel.
     * first: check if specified call exist in calls' channel(by checking call's id)
     * if call exist, then replace the call's SIPCallInfo with new SIPCallInfo;
     * if call not exist, do nothing
     * @param info new SIPCallInfo for a specified call
     * @throws SIPException
     */
    void  setSIPCallInfoByCallId( SIPCallInfo info) throws SIPException {
        try {
            if(getChannel() != null) {
                for (SIPCallInfo call: getChannel()) {
                    int index = getChannel().indexOf(call);
                    if (info.getProtocol() == VoipProtocol.SIP && call.getProtocol() == VoipProtocol.SIP && call.getCall().getId() == info.getCall().getId()) {
                        // ArrayList.set replaces an element without a structural change, so the
                        // for-each loop does not throw ConcurrentModificationException. Every
                        // matching entry is replaced.
                        mChannel.set(index, info);
                    }
                    if (info.getProtocol() == VoipProtocol.IAX && call.getProtocol() == VoipProtocol.IAX && call.getIaxCall().getLno() == info.getIaxCall().getLno()) {
                        mChannel.set(index, info);
                    }

                }
            }
        } catch(Exception e) {
            throw new SIPException(e);
        }
    }

    /**
     * get remote extension of a specified call.
     * if specified call not exist, return "";
     * @param info  call whose REMOTE extension is looked up
     * @return      REMOTE extension info for a call in calls' channel, return "" for not exist.
     * @throws SIPException
     */
    String getExtensionBySbSIPCall(SIPCallInfo info) throws SIPException {
        String remoteExt = "";

        try {
            if(getChannel() != null) {
                for (SIPCallInfo call: getChannel()) {

                    // Matching follows getCallIndex. The result stays "" when no entry matches.
                    if (call.getProtocol() == VoipProtocol.SIP && info.getProtocol() == VoipProtocol.SIP) {
                        if (call.getCall().getId() == info.getCall().getId()) {
                            remoteExt = call.getExtension();
                            break;
                        }
                    }
                    if (call.getProtocol() == VoipProtocol.IAX && info.getProtocol() == VoipProtocol.IAX) {
                        if (call.getIaxCall().getLno() == info.getIaxCall().getLno()) {
                            remoteExt = call.getExtension();
                            break;
                        }
                    }


                }
            }
        } catch (Exception e) {
            throw new SIPException(e);
        }

        return remoteExt;
    }

    /**
     * get current call statistics for specified call.
     * @param callId   SIP Call ID to check
     * @return  current call statistics
     * @throws SIPException
     */
    CallStatistics getCallStatisticsByCallId(int callId) throws SIPException {
        // Returned unchanged, as an empty CallStatistics, when no SIP call has callId. IAX calls
        // never yield statistics.
        CallStatistics statistics = new CallStatistics();
        try {
            if (getChannel() != null && getChannel().size() > 0) {

                for (SIPCallInfo call : getChannel()) {
                    if (call.getProtocol() == VoipProtocol.SIP && call.getCall().getId() == callId) {
                        String theDumpString = call.getCall().dump(true, "$");
                        CallStatisticsAnalyser analyser = new CallStatisticsAnalyser(theDumpString);

                        statistics = analyser.getCallStatistics();
                        statistics.setMyExtension(call.getAccount().getSipUser());


                        // Side effect: a lookup also overwrites the stored active or inactive
                        // statistics slot.
                        try {
                            if (call.isActive()) {
                                SdkCore.getInstance().getSdkSharedPreference().setActiveCallStatistics(statistics);

                            } else
                                SdkCore.getInstance().getSdkSharedPreference().setInactiveCallStatistics(statistics);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            throw new SIPException(e);
        }

        return statistics;
    }

    ArrayList<CallStatistics> getStoredCallStatistics() throws SIPException {
        // Holds 0 to 2 entries, with the active slot first. A failure reading the active slot
        // throws. A failure reading the inactive slot is only printed.
        ArrayList<CallStatistics> callStatisticsList = new ArrayList<>();

        try {
            CallStatistics activeCallStatistics = SdkCore.getInstance().getSdkSharedPreference().getActiveCallStatistics();
            if(activeCallStatistics != null)
                callStatisticsList.add(activeCallStatistics);
        }

        catch (Exception e) {
            throw new SIPException(e);
        }

        try {
            CallStatistics inActiveCallStatistics = SdkCore.getInstance().getSdkSharedPreference().getInactiveCallStatistics();

            if(inActiveCallStatistics != null)
                callStatisticsList.add(inActiveCallStatistics);

        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return callStatisticsList;
    }
}
