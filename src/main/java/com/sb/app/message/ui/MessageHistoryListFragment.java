/*
 * Shows the user's message conversations as a list, with search, multi-select clearing and
 * swipe-to-dismiss with undo. Conversations come from the host activity's xmppConnectionService.
 * They are filtered of blank or blocked entries and shown through MsgHistoryAdapter. A search
 * fills searchPairs for a second list view that takes the main list's place. Selection mode keeps
 * two parallel lists (positions and conversations) and swaps the list's click listeners. Other
 * code drives refreshes through the static handler returned by getHandlerForMHL. Clear, block and
 * delete actions go through DialogAlert and come back in onFinishDialog. Several values are shared
 * statically: the handler, the selection list, the selected conversation and the AppConstants
 * selection flag.
 */
package com.sb.app.message.ui;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.sb.app.application.AppConstants;
import com.sb.app.application.AppCoreInstances;
import com.sb.app.application.AppSharedPreferences;
import com.sb.app.application.MainActivity;
import com.sb.app.application.OnActivityFromFragmentInteractionListener;
import com.sb.app.application.SlidingTabLayoutView;
import com.sb.app.application.util.DialogAlert;
import com.sb.app.message.ui.adapter.MsgHistoryAdapter;
import com.sb.app.message.ui.adapter.MsgHistorySearchAdapter;
import com.sb.sdk.SdkCore;
import com.sb.sdk.messagemanager.Config;
import com.sb.sdk.messagemanager.entities.Conversation;
import com.sb.sdk.messagemanager.entities.XmppAccount;
import com.sb.sdk.messagemanager.entities.XmppBuddy;
import com.sb.sdk.messagemanager.entities.XmppMessage;
import com.sb.sdk.messagemanager.xml.LocalXmlReaderWriter;
import com.sb.sdk.profilemanager.SipProfileType;
import com.sb.sdk.utilitymanager.CustomToast;
import com.sb.sdk.utilitymanager.PermissionUtil;
import com.sb.sdk.utilitymanager.SdkSharedPreferences;
import com.sb.sdk.utilitymanager.Utils;
import com.sbsoftphonesdk.R;

import de.timroes.android.listview.EnhancedListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/*
 * Implement Message history as part of Fragment
 * */

public class MessageHistoryListFragment extends Fragment implements Handler.Callback, AdapterView.OnItemClickListener, DialogAlert.OnFinishDialog, MainActivity.CheckMsgHistoryListItemSelected {

    /**
     * Conversations picked in selection mode, kept index-aligned with selectedViewPosition: every
     * add appends to both, and every removal uses the same index in both. It is static, so other
     * code can read it, and a new instance replaces it in onCreate.
     */
    public static ArrayList<Conversation> deleteMsgList;
    /**
     * Static, so the selected conversation outlives this instance. updateConversationList clears
     * it when a refresh no longer contains it, and a swipe moves it to the new first item.
     */
    private static Conversation mSelectedConversation;
    /**
     * Handed out by getHandlerForMHL so other components can post refresh commands to
     * handleMessage. It is rebuilt in onCreate and onCreateView and set to null in onDestroyView,
     * so a sender must check for null first.
     */
    private static Handler handler;
    /**
     * When set, it is told to update the message view each time this tab becomes visible.
     */
    private static SlidingTabLayoutView.ViewUpdater viewUpdater;



    /**
     * Resolved in onAttach from the parent fragment or the activity. In this class only
     * onToggleBuddyBlockFromHistory is invoked, from onFinishDialog.
     */
    public interface MessageHistoryInteractionListener {

        public void onClearHistoryFromHistory(Conversation conv);

        public void onDeleteBuddyFromHistory(XmppBuddy buddy);

        public void onDetailsBuddyFromHistory(XmppBuddy buddy);

        public void onToggleBuddyBlockFromHistory(XmppBuddy buddy, boolean block);
    }

    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Argument keys read in onCreate; ARG_SECTION_NUMBER is also written into the bundle built by
     * changeActionBarIcon.
     */
    private static final String ARG_SECTION_TITLE = "section_title";
    MainActivity activity;
    private EnhancedListView listView;
    private EnhancedListView listViewSearch;
    FloatingActionButton newMessageFab;
    private MsgHistoryAdapter chatHistoryAdapter;
    private MsgHistorySearchAdapter chatHistorySearchAdapter;
    /**
     * The same list object is given to MsgHistoryAdapter. It is therefore cleared and refilled in
     * place, never replaced, and list click positions index directly into it.
     */
    private List<Conversation> conversationList = new ArrayList<>();
    /**
     * The conversation removed by the last swipe, held until its undo or discard runs. While it is
     * set, updateConversationList removes it again if it is read, or discards the pending undo if
     * it is not.
     */
    private Conversation swipedConversation = null;
    private MessageHistoryInteractionListener mListener;
    private int mSectionNumber;
    private String mTitle;
    /**
     * Set when the search view is clicked and cleared when it closes. While it is true, handler
     * action 0 skips refreshList, so a background refresh does not disturb an open search.
     */
    private boolean serachViewOnClose = false;
    /**
     * Each entry pairs a conversation with the text the search list shows for it. A name match
     * uses the latest message body, and a content match uses the matching message's body.
     */
    private List<Pair<Conversation, String>> searchPairs = new ArrayList<>();
    /**
     * Adapter positions of the selected rows, parallel to deleteMsgList. refreshListView turns
     * them into child views by subtracting the first visible position.
     */
    private ArrayList<Integer> selectedViewPosition = null;
    TextView noMessageFound;
    private int buddyContextID;
    private XmppBuddy mXmppBuddy;
    private OnActivityFromFragmentInteractionListener onActivityFromFragmentInteractionListener;

    private SearchView searchView;
    private CoordinatorLayout mLayout;



    public MessageHistoryListFragment()
    {
        // Required empty public constructor

    }

    /**
     * Enables the options menu so onCreateOptionsMenu runs, and reads the section arguments. It
     * also starts with empty selection lists; because deleteMsgList is static, this resets it for
     * every reader.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Creating the handler here as well lets messages be delivered before the view exists;
        // onCreateView replaces it again.
        handler = new Handler(this);
        if (getArguments() != null)
        {
            mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
            mTitle = getArguments().getString(ARG_SECTION_TITLE);
        }
        selectedViewPosition = new ArrayList<>();
        deleteMsgList = new ArrayList<>();
    }

    /**
     * After the view is gone the handler is dropped, so getHandlerForMHL returns null and no
     * message reaches destroyed views until onCreateView makes a new one.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        handler = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The cast assumes the host is MainActivity; any other host throws ClassCastException
        // here.
        activity = (MainActivity) getActivity();
        handler = new Handler(this);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.message_fragment, container, false);
        mLayout = (CoordinatorLayout) view.findViewById(R.id.mLayout);
        listView = (EnhancedListView) view.findViewById(R.id.buddyChatHistoryListF);
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);

        listViewSearch = (EnhancedListView) view.findViewById(R.id.buddyChatHistoryListSearch);
        listViewSearch.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);

        newMessageFab = (FloatingActionButton) view.findViewById(R.id.compose_msg);
        noMessageFound = (TextView) view.findViewById(R.id.no_messages);


        // Composing needs both a reported network and an online account. Each failed check shows
        // its own toast and stops before ChattingActivityMessage is opened in compose mode.
        newMessageFab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(!isNetworkConnected()){
                    CustomToast.makeText(activity, getString(R.string.msg_wifi_alert), Toast.LENGTH_SHORT).show();
                    return;
                }

                if(!isAccountOnline()){
                    CustomToast.makeText(activity, getString(R.string.msg_unregister), Toast.LENGTH_SHORT).show();
                    return;

                }
                Intent intent = new Intent(activity, ChattingActivityMessage.class);
                intent.putExtra("compose_message", true);
                startActivity(intent);
            }
        });

        // The list is wired only with an active session outside cabin mode. Otherwise both lists
        // and the button are hidden and the no-service text is shown instead.
        if (AppSharedPreferences.getSessionIsActive() && !SdkSharedPreferences.getIsCabinMode()) {
            noMessageFound.setVisibility(View.VISIBLE);
            newMessageFab.setVisibility(View.VISIBLE);
            initAdapter();
        } else {
            listView.setVisibility(View.GONE);
            listViewSearch.setVisibility(View.GONE);
            newMessageFab.setVisibility(View.GONE);
            noMessageFound.setVisibility(View.VISIBLE);
            noMessageFound.setText(getString(R.string.no_message_service));
        }

        return view;
    }


    /**
     * True when the profile DAO returns at least one ONLINE_DEFAULT profile. The result of
     * getSbSIPSDKCore() is not used; it is called before SdkCore's database object is read.
     */
    private boolean getIsOnlineProfile() {
        AppCoreInstances.getSbSIPSDKCore();
        return SdkCore.getDatabaseObjectInitiator().profileDAOManager.getProfilesByType(SipProfileType.ONLINE_DEFAULT).size() > 0;
    }

    public static void setViewUpdater(SlidingTabLayoutView.ViewUpdater update) {
    }

    /**
     * Called when this page's visibility changes. Becoming visible asks the view updater for a
     * refresh, and becoming hidden strips the highlight from the rows.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if(viewUpdater!=null) {
                viewUpdater.updateMsgView(false,0);
            }
        }else{
            //remove selected item highlight
            if(listView != null) {
                // Only attached children are reset, so rows scrolled off screen are not touched.
                // The selection lists themselves are left as they are.
                for (int i = 0; i <= listView.getChildCount() - 1; i++) {
                    listView.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.transparent));
                }
            }
        }
    }


    @Nullable
    private void updateConversationList()
    {
        if (activity.xmppConnectionService != null)
        {
            if(conversationList.size() > 0){
                conversationList.clear();
            }
            activity.xmppConnectionService.populateWithOrderedConversations(conversationList);

            removeBlankMsgHistory();

            // With no selection this compares against null; contains returns false and setting
            // null again changes nothing.
            if (!conversationList.contains(getSelectedConversation()))
            {
                setSelectedConversation(null);
            }
            // A refill from the service brings a swiped conversation back. It was marked read on
            // swipe, so if it is still read it is removed again to keep the undo pending. If a new
            // unread message arrived, the undo is discarded and the row stays.
            if (swipedConversation != null)
            {
                if (swipedConversation.isRead())
                {
                    conversationList.remove(swipedConversation);
                } else
                {
                    listView.discardUndo();
                }
            }
            if (chatHistoryAdapter != null)
            {
                chatHistoryAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Drops conversations whose latest message has type 600 and an empty body, or whose body
     * contains Config.BLOCKED_KEYWORD. Matches are collected first and removed afterwards, because
     * removing inside the for-each would throw ConcurrentModificationException. Every conversation
     * must have a latest message with a non-null body.
     */
    private void removeBlankMsgHistory(){
        List<Conversation> removeConversationList = new ArrayList<>();
        for(Conversation conversation : conversationList){
            if((conversation.getLatestMessage().getType() == 600 && TextUtils.isEmpty(conversation.getLatestMessage().getBody())) || conversation.getLatestMessage().getBody().contains(Config.BLOCKED_KEYWORD)){
                removeConversationList.add(conversation);
            }
        }

        for (Conversation conv : removeConversationList){
            conversationList.remove(conv);
        }
    }

    /**
     * Removes conversations whose latest body is empty from both the adapter and the given list,
     * and returns that same mutated list. The adapter must already exist.
     */
    private List<Conversation> removeBlankMsgHistory(List<Conversation> removeConversationList){
        List<Conversation> blankDataList = new ArrayList<>();
        for(int i=0; i<removeConversationList.size(); i++){
            if(removeConversationList.get(i).getLatestMessage().getBody().isEmpty()){
                blankDataList.add(removeConversationList.get(i));
                chatHistoryAdapter.remove(removeConversationList.get(i));
            }
        }

        if(blankDataList.size() > 0){
            removeConversationList.removeAll(blankDataList);
        }
        return removeConversationList;
    }

    /**
     * Stored by onCreateOptionsMenu; until then hideOrVisibleMenuItem does nothing.
     */
    private Menu hideOrVisibleMenu = null;
    private MenuItem menuItemCall = null;
    /**
     * Pairs menuId[i] with perform[i]: "hide" hides the item and anything else shows it. perform
     * must be at least as long as menuId, and ids missing from the menu are skipped.
     */
    private void hideOrVisibleMenuItem(int[] menuId, String[] perform) {
        if (hideOrVisibleMenu != null) {
            for (int i = 0; i < menuId.length; i++) {
                MenuItem item = hideOrVisibleMenu.findItem(menuId[i]);

                if (item != null) {
                    if (perform[i] == "hide") {
                        item.setVisible(false);
                    } else {
                        item.setVisible(true);
                    }
                }
            }
        }
    }

     /**
      * Call is offered only for exactly one selected conversation, matching onOptionsItemSelected,
      * which dials only when deleteMsgList has one entry.
      */
     private void showOrHideMenuItemCall(){
         if(selectedViewPosition.size() == 1){
             hideOrVisibleMenuItem(new int[]{R.id.msg_menu_item_call}, new String[]{"show"});
         }else{
             hideOrVisibleMenuItem(new int[]{R.id.msg_menu_item_call}, new String[]{"hide"});
         }
    }


    /*listener for recentList View to select an item for delete or for single click*/
    AdapterView.OnItemLongClickListener enableDeleteOption = new AdapterView.OnItemLongClickListener()
    {
        // A long press enters selection mode. It records the row in both selection lists,
        // highlights it, swaps the click listeners and switches the menu to call, done and delete.
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View itemView, int position, long l)
        {
            AppConstants.isMsgHistoryListItemSelected = 1;
            selectedViewPosition.add(position);
            deleteMsgList.add(conversationList.get(position));
            itemView.setBackgroundResource(R.color.app_color_hover);
            // From now on taps toggle selection instead of opening a chat, and a second long press
            // cannot add the same row twice.
            listView.setOnItemLongClickListener(null);
            listView.setOnItemClickListener(enableSelectedModeToDelete);
            hideOrVisibleMenuItem(new int[]{R.id.menu_contact_search, R.id.msg_menu_item_call, R.id.msg_menu_item_done, R.id.msg_menu_item_delete}, new String[]{"hide", "show", "show", "show"});
            changeActionBarIcon("check",deleteMsgList.size());
            // Returning true consumes the long press, so no click is delivered for it.
            return true;
        }
    };

    /**
     * Leaves selection mode. Highlights are removed before selectedViewPosition is cleared,
     * because refreshListView needs those positions. The normal listeners are then restored. When
     * isFromMenuItemClick is true the menu is left alone; every caller here passes false.
     */
    private void removeDeleteMode(boolean isFromMenuItemClick) {
        AppConstants.isMsgHistoryListItemSelected = 0;
        refreshListView();
        if (selectedViewPosition != null) {
            selectedViewPosition.clear();
        }
        if (deleteMsgList != null) {
            deleteMsgList.clear();
        }
        if (listView != null) {
            listView.setOnItemClickListener(this);
            listView.setOnItemLongClickListener(enableDeleteOption);
        }
        changeActionBarIcon("navigation",0);
        if(!isFromMenuItemClick)
            hideOrVisibleMenuItem(new int[]{R.id.menu_contact_search, R.id.msg_menu_item_call, R.id.msg_menu_item_done, R.id.msg_menu_item_delete},new String[]{"show","hide","hide","hide"});
        AppConstants.isMsgHistoryListItemSelected = 0;


    }

    /*listener for recentList View to select an item for single click*/
    AdapterView.OnItemClickListener enableSelectedModeToDelete = new AdapterView.OnItemClickListener()
    {
        // Toggles a row while in selection mode. For example, with positions [2, 5], tapping 5
        // removes index 1 from both lists and leaves [2]; tapping 7 appends and gives [2, 7].
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
        {

            if (selectedViewPosition.size() > 0)
            {
                AppConstants.isMsgHistoryListItemSelected = 1;
                boolean isRemoved = false;
                for (int i = 0; i < selectedViewPosition.size(); i++)
                {
                    // The Integer is unboxed, so this compares values, not object identity.
                    if (selectedViewPosition.get(i) == position)
                    {
                        // remove(int) removes by index. The same i is valid in deleteMsgList
                        // because the lists are parallel.
                        selectedViewPosition.remove(i);
                        deleteMsgList.remove(i);
                        changeActionBarIcon("check",deleteMsgList.size());
                        view.setBackgroundResource(R.color.transparent);
                        isRemoved = true;
                        break;
                    }

                }

                if (isRemoved)
                {

                    // Deselecting the last row leaves selection mode entirely.
                    if(selectedViewPosition.size() == 0){
                        removeDeleteMode(false);
                    }
                    showOrHideMenuItemCall();
                    return;
                }

            }

            deleteMsgList.add(conversationList.get(position));
            selectedViewPosition.add(position);
            view.setBackgroundResource(R.color.app_color_hover);
            changeActionBarIcon("check", deleteMsgList.size());
            showOrHideMenuItemCall();
        }
    };

    /**
     * A row's child index is its position minus the first visible position; for example, position
     * 12 with 10 first visible is child 2. Rows off screen give an out-of-range index, getChildAt
     * returns null, and they are skipped.
     */
    private void refreshListView()
    {
        AppConstants.isMsgHistoryListItemSelected = 0;
        if (selectedViewPosition.size() > 0)
        {
            for (int i = 0; i < selectedViewPosition.size(); i++)
            {
                View itemView = listView.getChildAt(selectedViewPosition.get(i) - listView.getFirstVisiblePosition());
                if (itemView != null)
                {
                    itemView.setBackgroundResource(R.color.transparent);
                }

            }
        }
    }

    private void changeActionBarIcon(String actionBarIcon, int itemSize)
    {
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, mSectionNumber);
        args.putInt("recent_list_fragment_response", 3);
        args.putString("action_bar_icon", actionBarIcon);
        args.putInt("item_size", itemSize);
    }

    /**
     * Creates the adapters only once, so repeated calls reuse them. It wires a plain click to open
     * a chat, a long press to selection mode, and a swipe to dismiss with undo, and registers both
     * lists for context menus.
     */
    private void initAdapter() {
        if (conversationList != null) {
            if (chatHistoryAdapter == null) {
                chatHistoryAdapter = new MsgHistoryAdapter(activity, conversationList);
            }
            if (chatHistorySearchAdapter == null) {
                chatHistorySearchAdapter = new MsgHistorySearchAdapter(activity, searchPairs);
            }
            listView.setAdapter(chatHistoryAdapter);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setOnItemLongClickListener(enableDeleteOption);
            listView.setOnItemClickListener(this);
            listView.setDismissCallback(new EnhancedListView.OnDismissCallback() {
                // Runs after a row is swiped away. The conversation is only hidden and marked
                // read; the returned Undoable restores it, and returning null offers no undo.
                @Override
                public EnhancedListView.Undoable onDismiss(final EnhancedListView listView2, final int position) {

                /*
                 * This is called after the user swiped the close button for
                 * a item. You're only allowed to hide the item from the
                 * listview, but don't commit the delete in a database for
                 * example. This should be done if the returned undoable
                 * is not null and the undo not used.
                 */
                    final int index = listView.getFirstVisiblePosition();
                    // The first child's offset minus the list padding restores the exact pixel
                    // scroll position when undo runs.
                    View v = listView.getChildAt(0);
                    final int top = (v == null) ? 0 : (v.getTop() - listView.getPaddingTop());
                    // A stale position makes getItem throw, and the swipe is then ignored with no
                    // undo.
                    try {
                        swipedConversation = chatHistoryAdapter.getItem(position);
                    } catch (IndexOutOfBoundsException e) {
                        return null;
                    }
                    chatHistoryAdapter.remove(swipedConversation);
                    // Marking it read here lets updateConversationList recognise it as read and
                    // keep it out of a refreshed list while the undo is pending.
                    activity.xmppConnectionService.markRead(swipedConversation);

                /*
                 * Check if it was the current conversation. Then select
                 * anything else from the list. If there are no more
                 * conversations, nothing can be undone.
                 */
                    final boolean wasSelected = (getSelectedConversation() == swipedConversation);
                    // Position 0 with nothing left means the only row was swiped, so no undo is
                    // offered; the row stays removed and read.
                    if (position == 0 && chatHistoryAdapter.getCount() == 0) {
                        return null;
                    } else if (wasSelected)
                        setSelectedConversation(chatHistoryAdapter.getItem(0));

                    // Undo reinserts at the original position and restores the selection and the
                    // scroll. The index moves down by one when fewer children are attached than
                    // the position; for example, index 4, 6 children and position 8 give selection
                    // 5.
                    EnhancedListView.Undoable undoable = new EnhancedListView.Undoable() {
                        @Override
                        public void undo() {
                            chatHistoryAdapter.insert(swipedConversation, position);
                            if (wasSelected)
                                setSelectedConversation(swipedConversation);
                            swipedConversation = null;
                            listView.setSelectionFromTop(index + ((listView.getChildCount() < position) ? 1 : 0 ), top);
                        }

                        @Override
                        public void discard() {
                            if (!swipedConversation.isRead() && swipedConversation.getMode() == 0) {
                                swipedConversation = null;
                                return;
                            }
                            swipedConversation = null;
                        }

                        @Override
                        public String getTitle() {
                            if (swipedConversation.getMode() == 1) {
                                return getResources().getString(com.sb.sdk.R.string.title_undo_swipe_out_muc);
                            } else {
                                return getResources().getString(com.sb.sdk.R.string.title_undo_swipe_out_conversation);
                            }
                        }
                    };
                    return undoable;
                }
            });

            // The search list gets no click listeners here; it only shares single-choice mode.
            listViewSearch.setAdapter(chatHistorySearchAdapter);
            listViewSearch.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            registerForContextMenu(listView);
            registerForContextMenu(listViewSearch);
        }
    }

    /**
     * Reads the static field, so the value is the same across all instances.
     */
    protected Conversation getSelectedConversation()
    {
        return mSelectedConversation;
    }

    protected void setSelectedConversation(Conversation conversation)
    {
        mSelectedConversation = conversation;
    }

    /**
     * Reads the buddy at that position in conversationList, so the position must be a valid index
     * there. The service finds or creates the conversation for the buddy's account and jid, and
     * its uuid is sent to ChattingActivityMessage with the VIEW action. The service must be bound.
     */
    private void switchToChat(int position)
    {
        XmppBuddy buddy = conversationList.get(position).getBuddy();
        Conversation conversation = activity.xmppConnectionService.findOrCreateConversation(buddy.getAccount(),
                buddy.getJid(), false, true);
        Intent intent = new Intent(activity, ChattingActivityMessage.class);
        intent.putExtra("compose_message", false);
        intent.setAction("com.sb.sdk.action.VIEW");
        intent.putExtra("conversationUuid", conversation.getUuid());
        startActivity(intent);

    }


    /**
     * Acts only while a session is active. The main list is shown only if at least one
     * conversation survives filtering and the activity reports an online profile; otherwise the
     * empty text shows and both lists are switched off.
     */
    private void refreshList()
    {
        if (AppSharedPreferences.getSessionIsActive()) {
            updateConversationList();
            if (conversationList.size() > 0 && activity.getIsOnlineProfile()) {
                noMessageFound.setVisibility(View.GONE);
                setListViewsVisible(true);
            } else {
                noMessageFound.setVisibility(View.VISIBLE);
                setListViewsVisible(false);
            }
        }
    }

    /**
     * Registers this fragment in AppConstants so MainActivity can end selection mode through
     * isMsgHistoryListItemSelected. It resets the flag and refreshes the list, then reapplies a
     * saved search term so results survive a pause.
     */
    public void onResume()
    {

        super.onResume();
        AppConstants.checkMsgHistoryListItemSelected = this;
        AppConstants.isMsgHistoryListItemSelected = 0;
        refreshList();

        if (!TextUtils.isEmpty(mSearchTerm)) {
            filterConversations(mSearchTerm);
        }

    }

    public void onPause() {
        super.onPause();
    }


    /**
     * A parent fragment that implements the listener takes priority over the activity. If neither
     * implements it, mListener stays null.
     */
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set interface listener.
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null
                && parentFragment instanceof MessageHistoryInteractionListener) {
            mListener = (MessageHistoryInteractionListener) parentFragment;
        } else if (activity != null
                && activity instanceof MessageHistoryInteractionListener) {
            mListener = (MessageHistoryInteractionListener) activity;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Keeps the menu for later show and hide calls and sets the call icon from the transfer flag.
     * The search item is set up only when contacts permission is granted, and is visible only
     * outside cabin mode with an online profile.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        hideOrVisibleMenu = menu;
        inflater.inflate(R.menu.msg_history_list_menu, menu);
        menuItemCall = menu.findItem(R.id.msg_menu_item_call);
        if (menuItemCall != null)
        {
            if (AppConstants.isFromTransfer) {
                menuItemCall.setIcon(R.drawable.ic_transfer_call_menu_item);
            } else {
                menuItemCall.setIcon(R.drawable.ic_call);
            }
        }
        if(PermissionUtil.checkContactsPermission(getContext())) {
            MenuItem menuItem = menu.findItem(R.id.menu_contact_search);
            menuItem.setVisible(!SdkSharedPreferences.getIsCabinMode() && activity.getIsOnlineProfile());


            if (mIsSearchResultView) {
                menuItem.setVisible(false);
            }
            // The SearchView action view is set up only when Utils.hasHoneycomb() is true.
            if (Utils.hasHoneycomb()) {
                SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
                searchView = (SearchView) menuItem.getActionView();
                // The platform's own SearchView child ids are looked up by name at runtime. The
                // calls below assume the platform layout contains them; a missing one makes
                // findViewById return null.
                int searchTextviewId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
                TextView searchText = (TextView) searchView.findViewById(searchTextviewId);
                searchText.setTextColor(Color.WHITE);

                // set Serach icon
                int search_mag_icon_id = this.getResources().getIdentifier("android:id/search_button", null, null);
                ImageView searchImage = (ImageView) searchView.findViewById(search_mag_icon_id);
                searchImage.setImageResource(R.drawable.ic_search);

                // set Close Icon
                int search_cancel_id = this.getResources().getIdentifier("android:id/search_close_btn", null, null);
                ImageView closeButtonImage = (ImageView) searchView.findViewById(search_cancel_id);
                closeButtonImage.setImageResource(R.drawable.ic_search_close);

                // set cursor drawable
                int searchTextViewId = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
                final AutoCompleteTextView searchTextView = (AutoCompleteTextView) searchView.findViewById(searchTextViewId);
                // Reflection on private TextView and Editor fields sets the cursor drawable and
                // zeroes the selection handle resources. Any failure, such as a field absent on
                // this platform, is caught and printed, and the default look is kept.
                try {
                    Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                    mCursorDrawableRes.setAccessible(true);
                    mCursorDrawableRes.set(searchTextView, R.drawable.cursor_drawable);

                    Field mEditor = TextView.class.getDeclaredField("mEditor");
                    mEditor.setAccessible(true);
                    Object mObject = mEditor.get(searchTextView);

                    //This stores the object of the Editor class in mObject,
                    //the selection handle fields of which are made accessible
                    //and set to zero

                    Field mSelectHandleLeft = mObject.getClass().getDeclaredField("mSelectHandleLeft");
                    Field mSelectHandleRight = mObject.getClass().getDeclaredField("mSelectHandleRight");
                    Field mSelectHandleCenter = mObject.getClass().getDeclaredField("mSelectHandleCenter");

                    mSelectHandleLeft.setAccessible(true);
                    mSelectHandleRight.setAccessible(true);
                    mSelectHandleCenter.setAccessible(true);

                    getContext().getResources();

                    mSelectHandleLeft.set(mObject, 0);
                    mSelectHandleRight.set(mObject, 0);
                    mSelectHandleCenter.set(mObject, 0);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Marks a search as open so handler refreshes are held back.
                searchView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        serachViewOnClose = true;
                    }
                });

                searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        // Submitting refreshes the main adapter, hides the empty text for an empty
                        // query and shows the main list. clearFocus hides the keyboard, and
                        // returning true tells SearchView the submit was handled.
                        if (chatHistoryAdapter != null) {
                        /*only running when conversation list is not null*/
                            chatHistoryAdapter.notifyDataSetChanged();

                            if (query.isEmpty()) {
                                noMessageFound.setVisibility(View.GONE);
                            }

                            setListViewsVisible(true);

                        }

                        searchView.clearFocus();
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // A non-empty query is stored trimmed and filtered at once, so results
                        // follow every keystroke.
                        if (!TextUtils.isEmpty(newText)) {

                            mSearchTerm = newText.trim();
                            filterConversations(mSearchTerm);

                        } else {
                            // Emptied text ends the search, so no old term is applied again.
                            mSearchTerm = "";
                            refreshList();
                        }
                        return true;
                    }
                });

                // The search close button click listener/
                searchView.setOnCloseListener(new SearchView.OnCloseListener()
                {
                    // Clears the search state, shows the main list and collapses the view.
                    // Returning false keeps SearchView's default close handling.
                    @Override
                    public boolean onClose()
                    {
                        serachViewOnClose = false;
                        mSearchTerm = "";

                        setListViewsVisible(true);
                        resetSearch();
                        return false;
                    }
                });

                // Touching the list hides the keyboard. Returning false lets the touch still reach
                // the list for scrolling and clicks.
                listView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(final View view, final MotionEvent event) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                        return false;
                    }
                });
                // When the menu is rebuilt with a term still stored, the search item is expanded
                // and the query set with submit true, so the listeners above run again and restore
                // the results.
                if (!TextUtils.isEmpty(mSearchTerm)) {
                    if (Utils.hasICS()) {
                        menuItem.expandActionView();
                        if (!mSearchTerm.isEmpty()) {
                            searchView.onActionViewExpanded();
                        }
                    }
                    searchView.setQuery(mSearchTerm, true);

                }

            }


        }
    }

    /**
     * While true, the search menu item is hidden.
     */
    private boolean mIsSearchResultView = false;
    /**
     * The current search term, stored trimmed; empty means no search. It is reapplied in onResume
     * and onCreateOptionsMenu.
     */
    private String mSearchTerm = new String();

    /**
     * Refreshes the main list first so the search runs over current conversations. A conversation
     * matches by its jid localpart or its lowercased name, and is paired with its latest body.
     * Messages from searchMessageContent are paired with their own body, so one conversation can
     * appear several times. For example, a name match plus two matching messages gives three
     * pairs.
     */
    private void filterConversations(String searchString) {
        refreshList();
        String query = searchString.toLowerCase();
        searchPairs.clear();
        ArrayList<XmppMessage> msgList = activity.searchMessageContent(query);
        if (!TextUtils.isEmpty(query)) {

            // With messaging off or no list, searchPairs stays empty and the visibility of the
            // views is not changed.
            if (activity.messaging() && conversationList != null) {
                ArrayList<Conversation> filteredChatList = new ArrayList<>();
                String filterBuddyName;

                for (Conversation chat : conversationList) {
                    filterBuddyName = chat.getBuddy().getJid().getLocalpart();
                    if (filterBuddyName.contains(query) || chat.getConversationName().toLowerCase().contains(query)) {
                        searchPairs.add(new Pair(chat,chat.getLatestMessage().getBody()));
                    }

                }

                if (msgList.size() > 0) {
                    for (XmppMessage msg : msgList) {

                        for (Conversation chat : conversationList) {
                            if (msg.getConversationUuid().equals(chat.getUuid())) {
                                searchPairs.add(new Pair(chat,msg.getBody()));
                            }
                        }
                    }
                }

                // The search list replaces the main list. If nothing matched, it is hidden again
                // and the empty text is shown.
                setListViewsVisible(false);
                noMessageFound.setVisibility(searchPairs.size() == 0 ? View.VISIBLE : View.GONE);
                listViewSearch.setVisibility(searchPairs.size() > 0 ? View.VISIBLE : View.GONE);
            }

        }
        else {

            // An empty query returns to the full, refreshed main list.
            noMessageFound.setVisibility(View.GONE);
            setListViewsVisible(true);
            updateConversationList();

        }

        // searchPairs was cleared above, so the search adapter must be notified in both branches.
        if (chatHistorySearchAdapter != null) {
            chatHistorySearchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Passing true shows the main list and hides the search list; false does the reverse. In cabin
     * mode nothing changes, so both stay hidden as onCreateView left them.
     */
    private void setListViewsVisible(Boolean showMain) {
        if (!SdkSharedPreferences.getIsCabinMode()) {
            listViewSearch.setVisibility(showMain ? View.GONE : View.VISIBLE);
            listView.setVisibility(showMain ? View.VISIBLE : View.GONE);
        }
    }

    //handler to refresh MessageHistory list view
    public static Handler getHandlerForMHL()
    {
        // Null between onDestroyView and the next onCreate or onCreateView.
        return handler;
    }

    /**
     * Acts only on what 3, with "action_type" in the data choosing the step: 0 refreshes unless a
     * search is open, 1 resets the call icon and leaves selection mode, 2 sets the compose button
     * from the default online profile, 3 resets the search, and 100 switches to the no-service
     * state. Other values do nothing. It always returns false.
     */
    @Override
    public boolean handleMessage(Message msg)
    {
        if (msg.what == 3)
        {
            switch (msg.getData().getInt("action_type"))
            {

                case 0:
                    if (!serachViewOnClose) {
                        refreshList();
                    }
                    break;
                case 1:
                    try{
                        menuItemCall.setIcon(R.drawable.ic_call);
                        if(AppConstants.isMsgHistoryListItemSelected == 1)
                        {
                            removeDeleteMode(false);
                        }

                    }catch (Exception e){
                        // menuItemCall is null until the options menu is created
                    }

                    break;
                case 2:
                    newMessageFab.setVisibility(activity.getIsDefaultOnlineProSelected() ? View.VISIBLE : View.GONE);
                    break;
                case 3:
                    resetSearch();
                    break;
                // Gives the same no-service layout that onCreateView shows when there is no
                // session.
                case 100:
                    noMessageFound.setVisibility(View.VISIBLE);
                    noMessageFound.setText(getString(R.string.no_message_service));
                    setListViewsVisible(false);
                    newMessageFab.setVisibility(View.GONE);
                    break;
            }
        }
        return false;
    }


    /**
     * Unregisters from AppConstants so a destroyed fragment is no longer called back.
     */
    @Override
    public void onDestroy()
    {
        AppConstants.checkMsgHistoryListItemSelected = null;

        super.onDestroy();
    }

    /**
     * Acts only when TAG_RESULT is true. The bundle's response_type is the one set when the dialog
     * was built: "Block" by showBlockAlertDialog, "Delete" by showDeleteAlertDialog, and "Clear"
     * by showDeleteConfirmationDialog. The bundle must carry response_type, or the equals call
     * throws.
     */
    @Override
    public void onFinishDialog(Bundle bundle)
    {

        if (bundle.getBoolean("TAG_RESULT"))
        {

            if (bundle.getString("response_type").equals("Block"))
            {
                mListener.onToggleBuddyBlockFromHistory(mXmppBuddy, isBlocked);
            }

            if (bundle.getString("response_type").equals("Delete"))
            {
                activity.onDeleteBuddyFromHistory(mXmppBuddy);
                updateConversationList();
            }
            if (bundle.getString("response_type").equals("Clear"))
            {
                // Each selected conversation is cleared through the activity and the list
                // refreshed after each one. Selection mode is then left, which empties
                // deleteMsgList.
                for (Conversation conversation : deleteMsgList)
                {

                    activity.clearHistoryDialog(conversation);
                    updateConversationList();

                }
                removeDeleteMode(false);
            }
        }

    }

    /**
     * The default click opens the chat; in selection mode it is replaced by
     * enableSelectedModeToDelete.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
    {
        switchToChat(pos);

    }

    /**
     * Chooses the block or unblock wording of the dialog and is passed to the listener on
     * confirmation.
     */
    private boolean isBlocked = false;

    /**
     * Called back through the AppConstants registration made in onResume; it ends selection mode.
     */
    @Override
    public void isMsgHistoryListItemSelected()
    {
        removeDeleteMode(false);
    }

    /**
     * Only the first account is checked. An empty account list gives false. The service must be
     * bound.
     */
    private boolean isAccountOnline(){
        boolean isOnline = activity.xmppConnectionService.getAccounts().size() > 0 && activity.xmppConnectionService.getAccounts().get(0).getStatus()
                == XmppAccount.State.ONLINE;
        return isOnline;
    }

    /**
     * The wording depends on isBlocked and the buddy's display name. setOnFinishDialog(this) sends
     * the result to onFinishDialog, tagged "Block".
     */
    private void showBlockAlertDialog(XmppBuddy buddy)

    {
        FragmentManager fm = getFragmentManager();

        DialogAlert dialogAlert = new DialogAlert();
        dialogAlert.setOnFinishDialog(this);

        Bundle args = new Bundle();
        args.putString("args_title", (isBlocked) ? getString(com.sb.sdk.R.string.unblock_buddy) :
                getString(com.sb.sdk.R.string.block_buddy));
        args.putString("args_message",
                getString((isBlocked) ? com.sbsoftphonesdk.R.string.unblock_buddy_text : com.sbsoftphonesdk.R.string.block_buddy_text,
                        buddy.getDisplayName()));
        args.putInt("args_type", 0);
        args.putString("response_type", "Block");
        dialogAlert.setArguments(args);
        dialogAlert.show(fm, null);

    }

    /**
     * Names the buddy by jid, and its result comes back to onFinishDialog tagged "Delete".
     */
    private void showDeleteAlertDialog(XmppBuddy buddy)

    {
        FragmentManager fm = getFragmentManager();

        DialogAlert dialogAlert = new DialogAlert();
        dialogAlert.setOnFinishDialog(this);

        Bundle args = new Bundle();
        args.putString("args_title",
                getString(com.sb.sdk.R.string.action_delete_buddy));
        args.putString("args_message", getString(com.sb.sdk.R.string.remove_buddy_text, buddy.getJid()));
        args.putInt("args_type", 0);
        args.putString("response_type", "Delete");

        dialogAlert.setArguments(args);

        dialogAlert.show(fm, null);

    }

    /**
     * Only asks for confirmation; the conversations are cleared in onFinishDialog under "Clear".
     */
    private void deleteSelectedItem()
    {
        AppConstants.isMsgHistoryListItemSelected = 0;

        showDeleteConfirmationDialog(deleteMsgList.size());

    }

    /**
     * One selected conversation uses the single message. More builds start, count and end; for
     * example, a count of 3 gives start + " 3 " + end.
     */
    private void showDeleteConfirmationDialog(int count)
    {
        FragmentManager fm = getFragmentManager();
        DialogAlert dialogAlert = new DialogAlert();
        dialogAlert.setOnFinishDialog(this);
        Bundle args = new Bundle();

        String title = getResources().getString(R.string.delete_dialog_title_history);
        String msg = getResources().getString(R.string.delete_dialog_message_single);
        if (count > 1)
        {
            msg = getResources().getString(R.string.delete_dialog_message_multiple_start) + " " + count + " ";
            msg += getResources().getString(R.string.delete_dialog_message_multiple_end);
        }
        args.putString("args_title", title);
        args.putString("args_message", msg);
        args.putInt("args_type", 0);
        args.putString("response_type", "Clear");
        dialogAlert.setArguments(args);
        dialogAlert.show(fm, "Delete Dialog");
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // Dials the jid localpart of the single selected conversation. Without microphone
            // permission it requests it, but only on Android M and above, where runtime
            // permissions exist.
            case R.id.msg_menu_item_call:
                if(PermissionUtil.checkMicrophonePermission(getContext())) {
                    if (deleteMsgList.size() == 1) {
                        makeCall(deleteMsgList.get(0).getBuddy().getJid().getLocalpart());
                    }
                } else {

                    // Permission has not been granted and must be requested.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestMicrophonePermissions();
                    }

                }

                break;

            case R.id.msg_menu_item_delete:
                deleteSelectedItem();
                break;
            // Collapses the search first, then leaves selection mode.
            case R.id.msg_menu_item_done:
                // searchView only exists once the search item has been set up
                if (searchView != null) {
                    searchView.setIconified(true);
                }
                removeDeleteMode(false);
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a dial request with action_type 2 and the number under "dial_number".
     */
    private void makeCall(String number){
        Bundle bundle = new Bundle();
        bundle.putInt("action_type", 2);
        bundle.putString("dial_number", number);
        sendMessageToService(bundle);
    }

    /**
     * Uses the same action_type as makeCall but puts the number under "transfer_number".
     */
    private void transferCall(String number){
        Bundle bundle = new Bundle();
        bundle.putInt("action_type", 2);
        bundle.putString("transfer_number", number);
        sendMessageToService(bundle);
    }

    /**
     * Tags the bundle with from_which_ui 9 and sends it as a message with what 1 through the VoIP
     * service manager.
     */
    private void sendMessageToService(Bundle bundle){
        bundle.putInt("from_which_ui", 9);
        Message message = new Message();
        message.what = 1;
        message.setData(bundle);
        Log.i("onOptionsItem", "RecentDetailActivity :: onChangeDialPlanPriority :: Final Message: " + message);
        AppConstants.getVoipServiceManager().sendMessageToService(message);
    }


    /**
     * Uses request code 3. When the system says a rationale should be shown, a Snackbar with an OK
     * action that repeats the request is also displayed.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestMicrophonePermissions() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.RECORD_AUDIO)) {

            Log.i("TAG_XMPP_LOG", "Displaying microphone permission rationale to provide additional context.");

            // Provide an additional rationale to the user. This would happen if the user denied the
            // request previously, but didn't check the "Don't ask again" checkbox.
            Snackbar.make(mLayout, R.string.permission_microphone_rationale,
                    Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.ok, new View.OnClickListener() {
                        @RequiresApi(api = Build.VERSION_CODES.M)
                        @Override
                        public void onClick(View view) {
                            // Request the permission
                            requestPermissions(PermissionUtil.PERMISSIONS_MICROPHONE, 3);
                        }
                    })
                    .show();
            requestPermissions(PermissionUtil.PERMISSIONS_MICROPHONE, 3);
        } else {
            // Microphone permission has not been granted yet. Request it directly.
            requestPermissions(PermissionUtil.PERMISSIONS_MICROPHONE, 3);

        }
    }


    /**
     * Returns the first account, or null while the service is unbound. An empty account list
     * throws IndexOutOfBoundsException.
     */
    private XmppAccount getSelectedAccount() {
        return (activity.xmppConnectionService != null) ?
                activity.xmppConnectionService.getAccounts().get(0) : null;
    }


    /**
     * When the string contains a GDVAttachment tag, parses it as XML and returns the "text" value
     * of the first such element; otherwise it returns an empty string.
     */
    private String parseLocalXML(String xmlString) {
        if (xmlString.contains("GDVAttachment")) {

            LocalXmlReaderWriter xmlReaderWriter = new LocalXmlReaderWriter();

            // getting DOM element
            NodeList nodelist = xmlReaderWriter.getDomElement(xmlString).getElementsByTagName("GDVAttachment");
            new HashMap<String, String>();

            return xmlReaderWriter.getValue((Element) nodelist.item(0), "text");
        }

        return "";
    }

    /**
     * True when the system reports any active network at all.
     */
    private boolean isNetworkConnected()
    {
        ConnectivityManager conMan = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = conMan.getActiveNetworkInfo();
        return networkInfo != null;
    }


    /**
     * Only a focusable search view is changed: focus is cleared and the action view collapses back
     * to its icon.
     */
    private void resetSearch() {
        if(searchView != null && searchView.isFocusable())
        {
            searchView.clearFocus();
            searchView.onActionViewCollapsed();
        }
    }



}
