/*
 * Supplies list rows for a contact's email addresses, each showing the address and its type label
 * in bold. Tapping a row opens a chooser for sending an email to that address, with an empty
 * subject and body.
 */
package com.sb.app.contact;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.sb.sdk.contactmanager.EmailAndType;
import com.sbsoftphonesdk.R;

import java.util.List;

public class ContactDetailsEmailAdapter extends ArrayAdapter<EmailAndType> {
    private Context context;
    /**
     * Same list as the one given to the superclass, so position here indexes the same items
     * ArrayAdapter counts.
     */
    private List<EmailAndType> listContactEmailAndType;

    public ContactDetailsEmailAdapter(Context context, int resource, List<EmailAndType> listContactEmailAndType) {
        super(context, resource, listContactEmailAndType);
        this.listContactEmailAndType = listContactEmailAndType;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call and convertView is not reused.
        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View emailView = layoutInflater.inflate(R.layout.contact_details_row_email,
                parent, false);
        // Declared final so the click listener can capture this row's address.
        final EmailAndType contactEmailAndType = listContactEmailAndType.get(position);
        TextView email = (TextView) emailView.findViewById(R.id.email_address);
        TextView emailType = (TextView) emailView.findViewById(R.id.email_type);
        emailType.setTypeface(Typeface.DEFAULT_BOLD);
        email.setText(contactEmailAndType.getEmail());
        emailType.setText(contactEmailAndType.getEmailType());

        emailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("Contact_detail", "Email address: " + contactEmailAndType.getEmail());

                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // The message/rfc822 type limits the chooser to apps that handle email messages.
                emailIntent.setType("message/rfc822");

                // EXTRA_EMAIL expects a String array, so the single address is wrapped in a
                // one-element array.
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{contactEmailAndType.getEmail()});
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");

                // Wrapping the intent in a chooser (here with an empty title) asks the user to
                // pick an app each time instead of using a saved default.
                context.startActivity(Intent.createChooser(emailIntent, ""));
            }
        });
        return emailView;
    }
}
