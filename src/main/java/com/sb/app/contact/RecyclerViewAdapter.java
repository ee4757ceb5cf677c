/*
 * Binds a list of contact models to rows with a name and a circular thumbnail, and gives each
 * row's uppercased initial through TextGetter. Every position uses the same layout and
 * ContactsViewHolder. onCreateViewHolder inflates a row, and onBindViewHolder fills it from the
 * shared list.
 */
package com.sb.app.contact;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sb.sdk.contactmanager.SoftPhoneContactModel;
import com.sb.sdk.utilitymanager.ColorGenerator;
import com.sbsoftphonesdk.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements TextGetter {
    private Context context;
    /**
     * Held and returned by getDataSet as the same list object, so outside changes show in rows
     * only after the adapter is notified.
     */
    private List<SoftPhoneContactModel> dataSet;
    private ColorGenerator mColorGenerator;
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
	
    public RecyclerViewAdapter(List<SoftPhoneContactModel> dataSet, Context context) {
        this.dataSet = dataSet;
        this.context = context;
        mColorGenerator = ColorGenerator.DEFAULT;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false leaves attaching the row to the RecyclerView itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_list_row_details, parent, false);
        return new ContactsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ContactsViewHolder.
        ContactsViewHolder contactsHolder = (ContactsViewHolder) holder;
        // Reset on every bind because holders are reused across positions and must not keep an
        // earlier row's look.
        contactsHolder.thumbnail.setVisibility(View.VISIBLE);
        contactsHolder.contactName.setTypeface(null, Typeface.NORMAL);
        contactsHolder.contactName.setText(dataSet.get(position).getDisplayName());
        // Requires a non-empty display name, since charAt(0) needs at least one character.
        char firstChar = Character.toUpperCase(dataSet.get(position).getDisplayName().charAt(0));
        // The placeholder branch stops a recycled holder from still showing the previous contact's
        // photo.
        if ((dataSet.get(position).getImageUri()) != null) {
           contactsHolder.thumbnail.setImageURI(dataSet.get(position).getImageUri());
        } else {
            contactsHolder.thumbnail.setImageResource(R.drawable.ic_contact_picture_holo_light);
        }
    }

    /**
     * Decodes the contact's image off the main thread and then sets it on the given holder.
     */
    private void loadImage(final int position, final ContactsViewHolder contactHolder) {
        AsyncTask<Uri, Integer, Bitmap> task = new AsyncTask<Uri, Integer, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Uri... uris) {
                Bitmap bitmap = null;
                try {
                    // On a read failure the stack trace is printed and bitmap stays null, so
                    // onPostExecute sets a null bitmap.
                    bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uris[0]);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // onPostExecute runs on the UI thread, which is why the view can be changed here.
                contactHolder.thumbnail.setImageBitmap(bitmap);
            }
        };

        task.execute(dataSet.get(position).getImageUri());
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }
	
    /**
     * Has no bounds check, so positions outside the list throw from List.get.
     */
    public SoftPhoneContactModel getContact(int position){
		return dataSet.get(position);
	}
	
    public List<SoftPhoneContactModel> getDataSet() {
        return dataSet;
    }

    private class ContactsViewHolder extends RecyclerView.ViewHolder {
        TextView contactName;
        ImageCircularViewForContactList thumbnail;

        public ContactsViewHolder(View itemView) {
            super(itemView);
            contactName = (TextView) itemView.findViewById(R.id.contact_name);
            thumbnail = (ImageCircularViewForContactList)itemView.findViewById(R.id.contact_thumbnail);
        }
    }

    @Override
    public String getTextFromAdapter(int position) {
        // Negative positions such as RecyclerView.NO_POSITION (-1) return "" without indexing the
        // list. For example, "bob" gives "B".
        if (position >= 0) {
            return String.valueOf(dataSet.get(position).getDisplayName().charAt(0)).toUpperCase();
        }
        return "";
    }
}
