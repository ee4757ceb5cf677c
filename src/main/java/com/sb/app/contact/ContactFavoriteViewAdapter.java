/*
 * Shows the favorite contacts in a RecyclerView, pairing each saved favorite record with the full
 * contact model fetched by its contact id. Each row shows the name, a photo loaded off the main
 * thread or a placeholder, and the type label of the favorite's saved default number. Tapping the
 * info icon opens the contact's details screen. Tapping the name sends a dial request for the
 * default number to the VoIP service. The list index is shared: position i in the model list
 * always belongs to favorite i in the favorite list.
 */
package com.sb.app.contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sb.app.application.AppConstants;
import com.sb.app.application.AppCoreInstances;
import com.sb.sdk.SdkCore;
import com.sb.sdk.contactmanager.PhoneNumberAndType;
import com.sb.sdk.contactmanager.SoftPhoneContactModel;
import com.sb.sdk.dbmanager.ContactFavoriteDataModel;
import com.sb.sdk.utilitymanager.ColorGenerator;
import com.sb.sdk.utilitymanager.CommonMethods;
import com.sbsoftphonesdk.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ContactFavoriteViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements TextGetter {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    /**
     * Filled once in the constructor, in the same order as dataSetFvt, so each index refers to the
     * same contact in both lists.
     */
    private ArrayList<SoftPhoneContactModel> dataSet = new ArrayList<SoftPhoneContactModel>();

    /**
     * Bundle keys written by openFavoriteContactDetails for the details activity.
     */
    private String ARG_CONTACT_REFERENCE_ID = "contact_reference_id";
    private String ARG_CONTACT_URI = "contact_uri";
    /**
     * The caller's list is stored as given, not copied. getItemCount reads its size while dataSet
     * is filled only at construction, so the two lists match only if this list is not changed
     * afterwards.
     */
    private List<ContactFavoriteDataModel> dataSetFvt = new ArrayList<>();
    private Context context;
    private ColorGenerator mColorGenerator;

    public ContactFavoriteViewAdapter(List<ContactFavoriteDataModel> fvtContactListHash, Context con) {
        this.dataSetFvt = fvtContactListHash;
        this.context = con;
        this.mColorGenerator = ColorGenerator.DEFAULT;
        setAllDataSet(this.dataSetFvt);
    }

    /**
     * For each favorite, in order, fetches the contact model through SdkCore by the favorite's
     * contact id and appends it to dataSet.
     */
    private synchronized void setAllDataSet(List<ContactFavoriteDataModel> fvtContactListHash) {
        for (ContactFavoriteDataModel favorite : fvtContactListHash) {
            AppCoreInstances.getSbSIPSDKCore();
            dataSet.add(SdkCore.getContactInstance()
                    .getFvtContactListByID(favorite.getContact_id()));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.contact_fvt_list_row_details, parent, false);
        return new ContactsViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates ContactsViewHolder, whatever
        // the view type.
        final ContactsViewHolder headerHolder = (ContactsViewHolder) holder;
        headerHolder.thumbnail.setVisibility(View.VISIBLE);
        headerHolder.contactName.setTypeface(null, Typeface.NORMAL);
        headerHolder.contactName.setText(dataSet.get(position).getDisplayName());
        List<PhoneNumberAndType> phoneNumberAndTypeList = dataSet.get(position)
                .getNumberAndType();

        // The phone-type label is set only when a number matches the saved default. With no match
        // it is left empty.
        headerHolder.contactPhoneType.setText("");
        if (phoneNumberAndTypeList.size() > 0) {
            // The default number comes from the favorite at the same position. The loop does not
            // stop at the first match, so if two stored numbers trim to the default, the later
            // one's type is shown.
            String defaultNumber = dataSetFvt.get(position).getDefault_phone();
            for (PhoneNumberAndType phoneObj : phoneNumberAndTypeList) {
                if (CommonMethods.trimingStringBig(defaultNumber).equals(CommonMethods.
                        trimingStringBig(phoneObj.getPhoneNumber()))) {
                    headerHolder.contactPhoneType.setText(phoneObj.getPhoneNumberType());
                }
            }
        }

        Character firstChar = dataSet.get(position).getDisplayName().charAt(0);

        // With no image URI the placeholder is set at once; otherwise the photo is loaded
        // asynchronously, and the thumbnail keeps whatever image it already had until the load
        // finishes.
        if (dataSet.get(position).getImageUri() != null) {
            loadImage(position, headerHolder);

        } else {

            headerHolder.thumbnail.setImageResource(R.drawable.ic_contact_picture_holo_light);
        }

        headerHolder.fvtContactInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFavoriteContactDetails(dataSetFvt.get(position).getContact_id());
            }
        });
        headerHolder.contactName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Separators are stripped before dialing, for example "(555) 010-0199" becomes
                // "5550100199". The number is sent to the VoIP service manager in a Message bundle
                // instead of being dialed here.
                String numberToCall = PhoneNumberUtils.stripSeparators(dataSetFvt.get(position)
                        .
                                                getDefault_phone());
                Bundle outBundle = new Bundle();
                outBundle.putInt("from_which_ui", 3);
                outBundle.putInt("action_type", 2);
                outBundle.putString("dial_number", numberToCall);
                android.os.Message msg = new android.os.Message();
                msg.what = 1;
                msg.setData(outBundle);
                AppConstants.getVoipServiceManager().sendMessageToService(msg);

            }
        });

    }

    private void loadImage(int position, ContactsViewHolder headerHolder) {
        // The bitmap is decoded from the content resolver on a background thread. If the file is
        // missing or an IO error occurs, the error is printed and null is returned, which then
        // clears the thumbnail.
        AsyncTask<Uri, Integer, Bitmap> task = new AsyncTask<Uri, Integer, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Uri... params) {
                Bitmap image = null;

                try {
                    Uri uri = params[0];
                    image = MediaStore.Images.Media.getBitmap(context.getContentResolver(),
                            uri);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();

                } catch (IOException e) {
                    e.printStackTrace();
                }
                return image;
            }

            protected void onPostExecute(Bitmap bm) {
                // The holder may be recycled for another row before decoding finishes. Comparing
                // its current adapter position with the one it was bound to keeps the bitmap from
                // landing on the wrong contact.
                if (headerHolder.getAdapterPosition() != position) {
                    return;
                }
                headerHolder.thumbnail.setImageBitmap(bm);
            }

        };
        Uri uri = dataSet.get(position).getImageUri();
        task.execute(uri);

    }

    @Override
    public int getItemCount() {
        // The count comes from the favorite records and not from dataSet.
        return dataSetFvt.size();
    }

    /**
     * Returns the first contact model's toString and throws IndexOutOfBoundsException when the
     * list is empty.
     */
    public String getPrintCount() {
        return dataSet.get(0).toString();
    }

    public SoftPhoneContactModel getContact(int position) {
        return dataSet.get(position);
    }

    public ContactFavoriteDataModel getFavoriteContact(int position) {
        return dataSetFvt.get(position);
    }

    public List<SoftPhoneContactModel> getDataSet() {
        return dataSet;
    }

    public List<ContactFavoriteDataModel> getDataSetFvt() {
        return dataSetFvt;
    }

    private class ContactsViewHolder extends RecyclerView.ViewHolder {
        TextView contactName;
        TextView contactPhoneType;
        ImageCircularViewForContactList thumbnail;
        ImageView fvtContactInfo;

        public ContactsViewHolder(View view) {
            super(view);
            this.contactName = (TextView) view.findViewById(R.id.fvt_contact_name);
            this.contactPhoneType = (TextView) view.findViewById(R.id.fvt_contact_phone_type);
            this.thumbnail = (ImageCircularViewForContactList) view
                    .findViewById(R.id.fvt_contact_thumbnail);
            this.fvtContactInfo = (ImageView) view.findViewById(R.id.fvt_contact_info);

        }
    }

    @Override
    public String getTextFromAdapter(int pos) {
        // A negative position yields an empty string; otherwise the display name's first character
        // is upper-cased, for example "zeta" gives "Z".
        if (pos >= 0) {
            Character c = dataSet.get(pos).getDisplayName().charAt(0);
            return String.valueOf(c).toUpperCase();
        }
        return "";
    }

    private void openFavoriteContactDetails(String contactRefID) {

        Bundle bundle = new Bundle();

        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactRefID);
        bundle.putString(ARG_CONTACT_REFERENCE_ID, contactRefID);
        bundle.putString(ARG_CONTACT_URI, uri.toString());

        Intent intent = new Intent(context, ContactDetailsActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

}
