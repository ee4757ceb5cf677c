package com.sb.app.Sound;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sb.sdk.SdkCore;
import com.sbsoftphonesdk.R;

import java.util.List;

/**
 * This class extends the ArrayAdapter class and is used to handle the drawing
 * of list view for Ringtones and Message Tones
 */
public class ToneChooserListAdapter extends ArrayAdapter<String> {
    private static final String TAG = ToneChooserListAdapter.class.getSimpleName();
    private final Context mContext;
    private final List<String> values;
    private TextView toneNameTextview;
    private String className;

    /**
     * Constructor of ToneChooserListAdapter class
     *
     * @param context   - the singleton instance of the calller activity
     * @param values    - the list of audio files to display in the list
     * @param className - the class name to identify caller class name
     */
    public ToneChooserListAdapter(Context context, List<String> values, String className) {
        super(context, R.layout.list_row_tone_chooser, values);
        this.mContext = context;
        this.values = values;
        this.className = className;
    }

    /**
     * A fresh row is inflated on every call, so each row starts from the layout's own styling.
     * Only the matched row is then given the checkmark and bold text.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = inflater.inflate(R.layout.list_row_tone_chooser, parent, false);

        //list name
        toneNameTextview = (TextView) rowView.findViewById(R.id.tone_name);
        //checked image
        ImageView toneCheckedImageView = (ImageView) rowView.findViewById(R.id.tone_checked);

        String s = values.get(position);
        toneNameTextview.setText(s);


        //set up color of the list items and check selected item for ringtone or message tone
        if (className.equals(RingtoneSelectionManager.class.getSimpleName())) {
            //get stored ringtone position
            int mSelectedRingtonePosition = SdkCore.getSdkSharedPreference().getRingtonePosition();
            Log.d(TAG, "stored position: " + mSelectedRingtonePosition);

            /**
             * If true then setting chosen position from ringTone selection
             * screen
             */
            if (RingtoneSelectionManager.getIsRingtoneSlectionChanged()) {
                Log.d(TAG, "isRingtoneSelectionChanged : true");
                if (RingtoneSelectionManager.getSelectedRingtonePosition() == position) {
                    Log.d(TAG, "selected position and listview position matched..setting icon and text");
                    // The checkmark is shown only while the switch is on, even when the position
                    // matches.
                    if (RingtoneSelectionManager.getIsLocallyRingtoneEnabled()) {
                        toneCheckedImageView.setVisibility(View.VISIBLE);
                        toneNameTextview.setTypeface(null, Typeface.BOLD);
                    }
                }
            }
            /**
             * Else setting chosen position from share preferences
             */
            else {
                Log.d(TAG, "isRingtoneSelectionChanged : false");
                if (mSelectedRingtonePosition == position) {
                    Log.d(TAG, "preference position and listview position matched..setting icon and text");
                    if (RingtoneSelectionManager.getIsLocallyRingtoneEnabled()) {
                        toneCheckedImageView.setVisibility(View.VISIBLE);
                        toneNameTextview.setTypeface(null, Typeface.BOLD);
                    }
                }
            }

            // A disabled picker greys out every row's text.
            if (!RingtoneSelectionManager.getIsLocallyRingtoneEnabled()) {
                toneNameTextview.setTextColor(Color.parseColor("#a0a0a0"));
            }
        } else {
            //get stored message tone position
            int mSelectedToneposition = SdkCore.getSdkSharedPreference().getMessagePosition();
            Log.d(TAG, "stored position: " + mSelectedToneposition);

            /**
             * If true then setting chosen position from messageTone selection
             * screen
             */
            if (MessagetoneSelectionManager.getIsMessagetoneSlectionChanged()) {
                Log.d(TAG, "isMessagetoneSelectionChanged : true");
                if (MessagetoneSelectionManager.getSelectedMessagetonePosition() == position) {
                    Log.d(TAG, "selected position and listview position matched..setting icon and text");
                    if (MessagetoneSelectionManager.getIsLocallyMessagetoneEnabled()) {
                        toneCheckedImageView.setVisibility(View.VISIBLE);
                        toneNameTextview.setTypeface(null, Typeface.BOLD);
                    }
                }
            }
            /**
             * Else setting chosen position from share preferences
             */
            else {
                Log.d(TAG, "isMessagetoneSelectionChanged : false");
                if (mSelectedToneposition == position) {
                    Log.d(TAG, "preference position and listview position " +
                            "matched..setting icon and text");
                    if (MessagetoneSelectionManager.getIsLocallyMessagetoneEnabled()) {
                        toneCheckedImageView.setVisibility(View.VISIBLE);
                        toneNameTextview.setTypeface(null, Typeface.BOLD);
                    }
                }
            }

            if (!MessagetoneSelectionManager.getIsLocallyMessagetoneEnabled()) {
                toneNameTextview.setTextColor(Color.parseColor("#a0a0a0"));
            }
        }
        return rowView;
    }
}
