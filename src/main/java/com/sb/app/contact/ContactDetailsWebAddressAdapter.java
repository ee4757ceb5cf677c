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

import com.sb.sdk.contactmanager.WebAddressAndType;
import com.sbsoftphonesdk.R;

import java.util.List;

public class ContactDetailsWebAddressAdapter extends
		ArrayAdapter<WebAddressAndType> {

	private Context context;
	private List<WebAddressAndType> contactWebAddressAndTypesList;


	public ContactDetailsWebAddressAdapter(Context context, int textViewResourceId,
			List<WebAddressAndType> contactWebAddressAndTypesList) {
		super(context, textViewResourceId, contactWebAddressAndTypesList);

		this.contactWebAddressAndTypesList = contactWebAddressAndTypesList;
		this.context = context;
		

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call and convertView is not reused.
		View rowView = mInflater.inflate(R.layout.contact_details_row_web_address,
				parent, false);
		
		
		final WebAddressAndType contactWebAddressAndTypeObj = contactWebAddressAndTypesList.get(position);
		
		TextView contactWebAddress = (TextView) rowView.findViewById(R.id.contact_web_address);
		TextView contactWebAddressType = (TextView) rowView.findViewById(R.id.contact_web_address_type);
		contactWebAddressType.setTypeface(Typeface.DEFAULT_BOLD);

		// The stored address goes through Html.fromHtml, so entities such as "&amp;" show as "&".
		contactWebAddress.setText(Html.fromHtml(contactWebAddressAndTypeObj.getWebAddress()), TextView.BufferType.SPANNABLE);
		contactWebAddressType.setText(contactWebAddressAndTypeObj.getWebAddressType());
		
		rowView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String HTTPS_PREFIX = "https://";
				// The address is trimmed before HTML decoding, and toString drops any spans, so
				// the URI is built from plain text.
				String address = Html.fromHtml(contactWebAddressAndTypeObj.getWebAddress().trim()).toString();
				String url = address.matches("(?i)[a-z][a-z0-9+.-]*://.*") ? address : HTTPS_PREFIX + address;
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		        // If no installed app handles the intent, startActivity throws
		        // ActivityNotFoundException.
		        context.startActivity(intent);
			}
		});
		
		

		return rowView;
	}

}
