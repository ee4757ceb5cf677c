/*
 * Supplies list rows for a contact's postal addresses, each showing the address rendered from HTML
 * and its type label in bold. Tapping a row opens a map search for that address through an
 * ACTION_VIEW intent.
 */
package com.sb.app.contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sb.sdk.contactmanager.PostalAddressAndType;
import com.sbsoftphonesdk.R;

import java.util.List;

public class ContactDetailsAddressAdapter extends ArrayAdapter<PostalAddressAndType> {

    /**
     * Same list as the one given to the superclass, so position here indexes the same items
     * ArrayAdapter counts.
     */
    private List<PostalAddressAndType> contactPostalAddressAndTypesList;
    private Context context;

    public ContactDetailsAddressAdapter(Context context, int resource,
                                        List<PostalAddressAndType> contactPostalAddressAndTypesList) {
        super(context, resource, contactPostalAddressAndTypesList);
        this.contactPostalAddressAndTypesList = contactPostalAddressAndTypesList;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row and ignores convertView, so every row gets its own views
        // and its own click listener.
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View addView = layoutInflater.inflate(R.layout.contact_details_row_address,
                parent, false);
        // Declared final so the click listener can capture this row's address.
        final PostalAddressAndType contactPostalAddressAndTypeObj = contactPostalAddressAndTypesList.get(position);

        TextView address = (TextView) addView.findViewById(R.id.contact_address);
        TextView address_type = (TextView) addView.findViewById(R.id.contact_address_type);
        address_type.setTypeface(Typeface.DEFAULT_BOLD);

        // The address is stored as HTML; fromHtml turns its markup into spans instead of showing
        // the tags.
        address.setText(Html.fromHtml(contactPostalAddressAndTypeObj.getAddress()), TextView.BufferType.SPANNABLE);
        address_type.setText(contactPostalAddressAndTypeObj.getAddressType());

        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is trimmed, its HTML removed to leave plain text, then encoded with
                // spaces left unescaped; for example "12 Main St, Town" becomes "12 Main St%2C
                // Town" in the q parameter.
                String url = "http://maps.google.co.in/maps?q=" + Uri.encode(Html.fromHtml(contactPostalAddressAndTypeObj.getAddress().trim()).toString(), " ");
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Starting an activity needs an Activity context here, because the intent carries
                // no new-task flag.
                context.startActivity(intent);
            }
        });
        return addView;
    }
}
