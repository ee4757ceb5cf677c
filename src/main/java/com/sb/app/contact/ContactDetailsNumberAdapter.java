/*
 * Builds one row per phone number on a contact's details screen, each with call and message
 * buttons and a radio button for choosing a default number. getView fills a row from the list
 * entry at its position and reads the shared pair: its first value enables the default selector,
 * and its second value is the number to show as checked. Clicks on the call and default controls
 * are handed to the registered listener. A message click instead searches the roster of each
 * online XMPP account for a buddy whose JID local part equals the number's digits. If it finds
 * one, it opens that conversation in the chat screen and closes the details activity.
 */
package com.sb.app.contact;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sb.app.application.AppConstants;
import com.sb.app.message.ui.ChattingActivityMessage;
import com.sb.sdk.BuildConfig;
import com.sb.sdk.contactmanager.PhoneNumberAndType;
import com.sb.sdk.messagemanager.entities.Conversation;
import com.sb.sdk.messagemanager.entities.XmppAccount;
import com.sb.sdk.messagemanager.entities.XmppBuddy;
import com.sb.sdk.utilitymanager.CommonMethods;
import com.sb.sdk.utilitymanager.CustomToast;
import com.sbsoftphonesdk.R;

import java.util.List;

public class ContactDetailsNumberAdapter extends ArrayAdapter<PhoneNumberAndType> {

	private ContactDetailsActivity context;
	private List<PhoneNumberAndType> listContactPhoneNumberAndType;

    private ImageView buttonCall;
    private ImageView buttonMessage;
    private TextView textViewContactNumber;
    private TextView textViewContactNumberType;
    private RadioButton defaultFvtContact;
    /**
     * The first value turns the default selector on, and the second is compared with
     * CommonMethods.trimingStringBig of each row's number to decide which radio button is checked;
     * null hides and unchecks every selector.
     */
    private Pair<Boolean,String> pair;
    /**
     * Stays null until the setter is called, and every click handler checks for null, so taps do
     * nothing before a listener is registered.
     */
    private OnContactNumberListButtonClickListener onContactNumberListButtonClickListener = null;

    public ContactDetailsNumberAdapter(ContactDetailsActivity context,
			int textViewResourceId,
			List<PhoneNumberAndType> contactPhoneNumberAndTypesList, Pair<Boolean,String> p) {
		super(context, textViewResourceId, contactPhoneNumberAndTypesList);
		this.listContactPhoneNumberAndType = contactPhoneNumberAndTypesList;
		this.context = context;
        this.pair = p;


	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// convertView is ignored and a new row is inflated on every call, so the view fields below
		// point at the most recently built row; the click handlers capture the final local entry
		// instead of reading those fields.
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		
		View rowView = mInflater.inflate(R.layout.contact_details_row_number,
				parent, false);
		

		final PhoneNumberAndType contactPhoneNumberAndType = listContactPhoneNumberAndType
				.get(position);

        // With two numbers and a pair whose first value is true, the selector is shown; with a
        // single number it stays hidden even when the first value is true.
        boolean isdefaultEnable = false;
        if(listContactPhoneNumberAndType.size() > 1 && (pair !=null)){
            if(pair.first){
                isdefaultEnable = true;
            }

        }
		textViewContactNumber = (TextView) rowView
				.findViewById(R.id.contact_number);
		textViewContactNumberType = (TextView) rowView
				.findViewById(R.id.contact_number_type);
		textViewContactNumberType.setTypeface(Typeface.DEFAULT_BOLD);
		buttonCall = (ImageView) rowView.findViewById(R.id.button_call);
		buttonMessage = (ImageView) rowView.findViewById(R.id.button_message);
		textViewContactNumber.setText(CommonMethods.getFormatedPhoneNumber(
                contactPhoneNumberAndType.getPhoneNumber(),getContext()));
		textViewContactNumberType.setText(contactPhoneNumberAndType
				.getPhoneNumberType());

//If enable button visible
        defaultFvtContact = (RadioButton) rowView.findViewById(R.id.button_default_fvt);
        if(isdefaultEnable){
            defaultFvtContact.setVisibility(View.VISIBLE);
        }else {
            defaultFvtContact.setVisibility(View.GONE);
        }
        // Only rows whose trimmed number equals the pair's second value are checked, and each row
        // is explicitly set either way.
        if(pair != null && CommonMethods.trimingStringBig(contactPhoneNumberAndType.getPhoneNumber()).equals(pair.second)) {

//If any default selected select it on UI
            defaultFvtContact.setChecked(true);
        }else{
            defaultFvtContact.setChecked(false);
        }
        defaultFvtContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onContactNumberListButtonClickListener != null) {
                    // The listener gets the formatted number here, whereas onClickCall below gets
                    // the raw stored number.
                    onContactNumberListButtonClickListener.onDefaultChange(CommonMethods.getFormatedPhoneNumber(contactPhoneNumberAndType.getPhoneNumber(),getContext()));
                }



            }
        });
        // The static transfer flag only changes the call icon; the click still goes to
        // onClickCall.
        if(AppConstants.isFromTransfer) {
            buttonCall.setImageResource(R.drawable.ic_dial_transfer_call);
        }else{
            buttonCall.setImageResource(R.drawable.ic_dial);
        }

		buttonCall.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onContactNumberListButtonClickListener != null) {

                    onContactNumberListButtonClickListener.onClickCall(contactPhoneNumberAndType
                            .getPhoneNumber());


				}

			}
		});

        // The message button appears only when both the SDK's and the app module's MESSAGING build
        // flags are true.
        if (BuildConfig.MESSAGING && com.sbsoftphonesdk.BuildConfig.MESSAGING) {
            //messaging
            buttonMessage.setVisibility(View.VISIBLE);
            buttonMessage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // A listener must be registered for this click to do anything, although the
                    // chat is opened here by switchToChat and not by the listener's
                    // onClickMessage.
                    if (onContactNumberListButtonClickListener != null) {

                        switchToChat(contactPhoneNumberAndType
                                .getPhoneNumber());

                    }

                }
            });
        } else {
            //messaging
            buttonMessage.setVisibility(View.GONE);
        }
		return rowView;
	}

	public void setOnContactNumberListButtonClickListener(
			OnContactNumberListButtonClickListener onContactNumberListButtonClickListener) {
		this.onContactNumberListButtonClickListener = onContactNumberListButtonClickListener;
	}

	public interface OnContactNumberListButtonClickListener {

		public void onClickCall(String number);

		public void onClickMessage(String number);
        public void onDefaultChange(String number);
	}

    /**
     * Turns a phone number into an open chat. If no matching online buddy exists, it only shows a
     * short toast naming the number.
     */
    private void switchToChat(String number) {
        XmppBuddy xmppBuddy = getBuddy(number);
        if (xmppBuddy != null) {
            // Reuses an existing conversation for the buddy's account and JID or creates one, and
            // its UUID is passed to the chat screen.
            Conversation conversation = context.xmppConnectionService.findOrCreateConversation(
                    xmppBuddy.getAccount(), xmppBuddy.getJid(), false, true);

            Intent newIntent = new Intent(context, ChattingActivityMessage.class);
            newIntent.putExtra("compose_message", false);
            newIntent.setAction("com.sb.sdk.action.VIEW");
            newIntent.putExtra("conversationUuid",
                    conversation.getUuid());
            context.startActivity(newIntent);
            // Finishing the details activity removes it from the back stack, so leaving the chat
            // does not return to this screen.
            context.finish();
        } else {
            CustomToast.makeText(context, number +
                    " is not your buddy. Can't send message",Toast.LENGTH_SHORT).show();
        }
    }

    private XmppBuddy getBuddy(String number) {
        // Every non-digit is removed before comparing, for example "+1 (555) 010-0199" becomes
        // "15550100199".
        String buddyJid = number.replaceAll("[^0-9]", "");
        for (XmppAccount acc : context.xmppConnectionService.getAccounts()) {
            // Only accounts whose state is ONLINE are searched and buddies hidden from the roster
            // are skipped. The first match is returned, and null is returned when nothing matches
            // or there are no accounts.
            if (acc.getStatus() == XmppAccount.State.ONLINE) {
                for (XmppBuddy buddy : acc.getRoster().getContacts()) {
                    if (buddy.showInRoster()) {
                        if (buddy.getJid().getLocalpart().equals(buddyJid)) {
                            return buddy;
                        }
                    }
                }
            }
        }
        return null;
    }

}
