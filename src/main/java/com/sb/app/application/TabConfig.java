/*
 * Fixes the order of the main screen's tabs and finds the position of each tab within that order.
 * Each index lookup rebuilds the sequence and scans it, so changing the array alone moves every
 * index.
 */
package com.sb.app.application;

import com.sb.app.application.util.TabSequence;

public class TabConfig {

    /**
     * Returns a new array on each call, so callers can't change the configured order.
     */
    public static TabSequence[] getTabSequence(){

        return new TabSequence[] {TabSequence.DIAL_PAD, TabSequence.CONTACTS, TabSequence.HISTORY};
    }

    /**
     * Linear search. With the current order DIAL_PAD, CONTACTS, HISTORY it returns 2, and it
     * returns -1 if HISTORY is removed.
     */
    public static int getHistoryTabIndex() {
        TabSequence[] tabSequences = getTabSequence();
        for (int i = 0; i< tabSequences.length ; i++) {
            if (tabSequences[i] == TabSequence.HISTORY)
                return i;
        }
        //tab is not contained in tab config
        return -1;
    }

    /**
     * Returns 0 for the current order.
     */
    public static int getDialPadTabIndex() {
        TabSequence[] tabSequences = getTabSequence();
        for (int i = 0; i< tabSequences.length ; i++) {
            if (tabSequences[i] == TabSequence.DIAL_PAD)
                return i;
        }
        //tab is not contained in tab config
        return -1;
    }

    /**
     * Returns 1 for the current order.
     */
    public static int getContactTabIndex() {
        TabSequence[] tabSequences = getTabSequence();
        for (int i = 0; i< tabSequences.length ; i++) {
            if (tabSequences[i] == TabSequence.CONTACTS)
                return i;
        }
        //tab is not contained in tab config
        return -1;
    }
}
