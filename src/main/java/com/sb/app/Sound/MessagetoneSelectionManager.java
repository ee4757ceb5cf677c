/*
 * Drives a two-row message-tone chooser whose state lives entirely in static fields, so one
 * chooser is shared across the process. setUpMessagetoneListComponent loads the stored enabled
 * flag and the "default" marker, fills the list and attaches the adapter and click listener; it
 * must run before either updateVisibleListRows method, because both use the stored ListView. A row
 * click records a pending choice and previews the tone. storeSelection persists the choice, while
 * cancelSelection drops it. For the non-default row, storing copies the raw resource to a file,
 * registers that file with MediaStore and saves the returned content URI together with the row
 * position and name.
 */
package com.sb.app.Sound;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sb.sdk.SdkCore;
import com.sb.sdk.utilitymanager.PermissionUtil;
import com.sbsoftphonesdk.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MessagetoneSelectionManager {
    private static final String TAG = MessagetoneSelectionManager.class.getSimpleName();
    /**
     * Set by a row click and cleared by storeSelection or cancelSelection; it decides whether a
     * store writes tone details and which position the public updateVisibleListRows highlights.
     */
    private static boolean isMessagetoneSlectionChanged;
    private static ListView mMesssagetoneListView;
    private static ToneChooserListAdapter toneChooserListAdapter;
    /**
     * The raw id of the last previewed tone, which is copied to storage on store, and the pending
     * row index.
     */
    private static int mMessagetoneRawId, mMessagetonePositionForSharedPreference;
    /**
     * The pending enabled flag, which reaches preferences only on store; the second flag is true
     * while the "default" row is the choice.
     */
    private static boolean isMessagetoneEnabled, isDefaultMessagetoneEnabled;
    /**
     * Pending values written on store; a null URI means nothing is saved, which happens when no
     * row was picked or the copy or insert failed.
     */
    private static String mMessagetoneDisplayName, mMessagetoneUriForSharedPreference, mMessagetoneNameForSharedPreference;
    /**
     * The single preview player; stopMediaPlayer releases it and sets it to null, so each preview
     * builds a fresh one.
     */
    private static MediaPlayer mp;
    private static List<String> mMessageToneList;

    /**
     * Changing the enabled state always stops any preview.
     */
    public static void setIsMessagetoneEnabled(boolean isEnabled) {
        isMessagetoneEnabled = isEnabled;
        stopMediaPlayer();
    }

    public static boolean getIsMessagetoneSlectionChanged() {
        return isMessagetoneSlectionChanged;
    }

    public static int getSelectedMessagetonePosition() {
        return mMessagetonePositionForSharedPreference;
    }

    /**
     * Reads the persisted flag, unlike getIsLocallyMessagetoneEnabled, which returns the pending
     * one.
     */
    public static boolean getIsMessagetoneEnabled() {
        return SdkCore.getSdkSharedPreference().isMessagetoneEnabled();
    }

    public static boolean getIsLocallyMessagetoneEnabled() {
        return isMessagetoneEnabled;
    }

    /**
     * The player is released even when it is not playing, then set to null so that repeated calls
     * do nothing.
     */
    public static void stopMediaPlayer() {
        if (mp != null) {
            if (mp.isPlaying())
                mp.stop();
            mp.release();
            mp = null;
        }
    }

    /**
     * The flag is cleared again after the store to cover its early-return paths.
     */
    public static void storeSelection() {
        stopMediaPlayer();
        storeMessagetoneSelectionsToSharedPreference();
        isMessagetoneSlectionChanged = false;
    }

    public static void cancelSelection() {
        stopMediaPlayer();
        isMessagetoneSlectionChanged = false;
    }

    /**
     * Worked cases: when the tone is disabled the label is "Disabled"; when it is enabled without
     * storage permission, or the stored name is "default", the label is "Phone Messagetone";
     * otherwise the label is the stored name.
     */
    public static String getMessagetoneName() {
        String nMessagetoneName;
        if (SdkCore.getSdkSharedPreference().isMessagetoneEnabled()) {
            if (PermissionUtil.checkStoragePermission(SdkCore.getContext())) {
                nMessagetoneName = SdkCore.getSdkSharedPreference().getMessagetoneName();
                if ("default".equals(nMessagetoneName))
                    nMessagetoneName = "Phone Messagetone";
            } else
                nMessagetoneName = "Phone Messagetone";
        } else
            nMessagetoneName = "Disabled";
        return nMessagetoneName;
    }

    private static void storeMessagetoneSelectionsToSharedPreference() {
        stopMediaPlayer();
        // The enabled flag is saved even when no row was clicked.
        SdkCore.getSdkSharedPreference().enableMessagetone(isMessagetoneEnabled);
        if (!isMessagetoneSlectionChanged)
            return;
        isMessagetoneSlectionChanged = false;
        // For the SMS row, setMessageTone sets the URI on success or nulls it on failure; the
        // default row already holds "default".
        if (!isDefaultMessagetoneEnabled)
            setMessageTone(mMessagetoneRawId, mMessagetoneDisplayName);
        // When the URI is null, no position, name or toast is written.
        if (mMessagetoneUriForSharedPreference == null)
            return;
        SdkCore.getSdkSharedPreference().setMessagetoneUri(mMessagetoneUriForSharedPreference);
        SdkCore.getSdkSharedPreference().setMessagePosition(mMessagetonePositionForSharedPreference);
        SdkCore.getSdkSharedPreference().setMessagetoneName(mMessagetoneNameForSharedPreference);
        Toast.makeText(SdkCore.getContext(), mMessagetoneNameForSharedPreference + " has been set as a default Messagetone", Toast.LENGTH_SHORT).show();
    }

    public static void setUpMessagetoneListComponent(ListView listView) {
        // setMessageTone later uses this path as the parent of the messagetones folder.
        SdkCore.getSdkSharedPreference().setAbsolutePath(Environment.getExternalStorageDirectory().toString());
        isMessagetoneEnabled = SdkCore.getSdkSharedPreference().isMessagetoneEnabled();
        if ("default".equals(SdkCore.getSdkSharedPreference().getMessagetoneUri()))
            isDefaultMessagetoneEnabled = true;
        else
            isDefaultMessagetoneEnabled = false;
        mMesssagetoneListView = listView;
        generateMessagetoneListForListView();
        setListViewAdapterAndListener();
    }

    /**
     * The order of these entries must match the switch cases, where 0 is the default tone and 1 is
     * SMS.
     */
    private static void generateMessagetoneListForListView() {
        mMessageToneList = new ArrayList<String>();
        mMessageToneList.add("Phone Message Tone");
        mMessageToneList.add("SMS");
    }

    private static void setListViewAdapterAndListener() {
        toneChooserListAdapter = new ToneChooserListAdapter(SdkCore.getContext(), mMessageToneList, MessagetoneSelectionManager.class.getSimpleName());
        mMesssagetoneListView.setAdapter(toneChooserListAdapter);
        mMesssagetoneListView.setOnItemClickListener(onMessagetoneItemClick);
    }


    /**
     * Clicks are ignored while the pending flag says the tone is disabled.
     */
    private static AdapterView.OnItemClickListener onMessagetoneItemClick = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!isMessagetoneEnabled)
                return;
            isMessagetoneSlectionChanged = true;
            switch (position) {
                case 0: // Phone Default Message Tone
                    setDefaultMessageToneUri();
                    updateVisibleListRows(position);
                    break;
                case 1: // SMS
                    // Previews the SMS tone and keeps its list label as the title to register
                    // later.
                    playMessageTone(R.raw.sms_tone, mMessageToneList.get(position));
                    updateVisibleListRows(position);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Only marks the choice; no file or MediaStore work happens for the default tone.
     */
    private static void setDefaultMessageToneUri() {
        mMessagetoneUriForSharedPreference = "default";
        isDefaultMessagetoneEnabled = true;
        stopMediaPlayer();
    }

    /**
     * Records the id and name before playing, so a failed preview still leaves the choice set;
     * create and start exceptions are printed and swallowed.
     */
    private static void playMessageTone(int rawId, String displayName) {
        mMessagetoneDisplayName = displayName;
        mMessagetoneRawId = rawId;
        isDefaultMessagetoneEnabled = false;
        stopMediaPlayer();
        try {
            mp = MediaPlayer.create(SdkCore.getContext(), rawId);
            mp.setLooping(false);
            mp.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies the raw resource in chunks of 1024 bytes to
     * <absolutePath>/messagetones/SkylarPro.mp3, a fixed name that each store overwrites, and then
     * inserts a MediaStore audio row flagged as not ringtone, notification, alarm or music.
     */
    private static void setMessageTone(int rawId, String displayName) {
        stopMediaPlayer();
        String destPath = SdkCore.getSdkSharedPreference().getAbsolutePath() + "/messagetones";
        File curFile = new File(destPath);
        File destFile = new File(destPath + "/", "SkylarPro.mp3");
        ContentResolver contentResolver = SdkCore.getContext().getContentResolver();
        FileInputStream fis = null;
        FileOutputStream fos = null;
        AssetFileDescriptor assetFileDescriptor = null;
        try {
            assetFileDescriptor = SdkCore.getContext().getResources().openRawResourceFd(rawId);
        } catch (Resources.NotFoundException e) {
        }
        try {
            int read = -1;
            byte[] buffer = new byte[1024];
            fis = assetFileDescriptor.createInputStream();
            // Creates the folder on first use; an existing file is deleted so the copy starts from
            // an empty file.
            if (!curFile.exists())
                curFile.mkdirs();
            if (destFile.exists())
                destFile.delete();
            destFile.createNewFile();
            destFile.setReadable(true);
            destFile.setWritable(true);
            fos = new FileOutputStream(destFile);
            read = fis.read(buffer);
            while (read != -1) {
                fos.write(buffer, 0, read);
                read = fis.read(buffer);
            }
            fis.close();
            fos.close();
        } catch (IOException e) {
            // On an I/O failure the URI is nulled, so the store writes nothing further.
            e.printStackTrace();
            mMessagetoneUriForSharedPreference = null;
            return;
        } finally {
            // These close calls also run on the failure path; closeQuietly ignores nulls.
            closeQuietly(fis);
            closeQuietly(fos);
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, destFile.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, displayName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.MediaColumns.SIZE, destFile.length());
        values.put(MediaStore.Audio.Media.ARTIST, SdkCore.getContext().getResources().getString(com.wang.avi.R.string.app_name));
        values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(destFile.getAbsolutePath());
        // Removes any earlier MediaStore row for this same path before the insert, so repeated
        // stores leave one row per path.
        SdkCore.getContext().getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{destFile.getAbsolutePath()});
        Uri newUri = contentResolver.insert(uri, values);
        // A failed insert removes the copied file and nulls the URI.
        if (newUri == null) {
            destFile.delete();
            mMessagetoneUriForSharedPreference = null;
            return;
        }
        mMessagetoneUriForSharedPreference = newUri.toString();
        // Saving a custom tone keeps the chosen enabled flag in preferences.
        SdkCore.getSdkSharedPreference().enableMessagetone(isMessagetoneEnabled);

    }

    /**
     * Returns silently on null; close errors are printed rather than thrown.
     */
    static void closeQuietly(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the row as pending and restyles only the visible rows; getChildAt takes the index
     * among visible children, so for example with first=0 and last=1, a click on row 1 checks and
     * bolds child 1 and unmarks child 0.
     */
    private static void updateVisibleListRows(int position) {
        mMessagetonePositionForSharedPreference = position;
        mMessagetoneNameForSharedPreference = mMessageToneList.get(position);
        int first = mMesssagetoneListView.getFirstVisiblePosition(), last = mMesssagetoneListView.getLastVisiblePosition();
        for (int i = first; i <= last; i++) {
            View view = mMesssagetoneListView.getChildAt(i - first);
            if (isMessagetoneEnabled)
                ((TextView) view.findViewById(R.id.tone_name)).setTextColor(Color.BLACK);
            else
                ((TextView) view.findViewById(R.id.tone_name)).setTextColor(Color.parseColor("#a0a0a0"));
            if (position == i) {
                ((ImageView) view.findViewById(R.id.tone_checked)).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.tone_name)).setTypeface(null, Typeface.BOLD);
            } else {
                ((ImageView) view.findViewById(R.id.tone_checked)).setVisibility(View.INVISIBLE);
                ((TextView) view.findViewById(R.id.tone_name)).setTypeface(null, Typeface.NORMAL);
            }
            // Passes the restyled row to the adapter as its convertView so that the adapter
            // rebinds it.
            mMesssagetoneListView.getAdapter().getView(i, view, mMesssagetoneListView);
        }
        mMesssagetoneListView.requestFocus();
    }

    /**
     * Restyles the visible rows from state without recording a choice: when enabled it checks and
     * bolds only the row matching the pending position, if a change is pending, or else the stored
     * position, leaving other rows unchanged; when disabled it greys, unbolds and unchecks every
     * row.
     */
    public static void updateVisibleListRows() {
        int first = mMesssagetoneListView.getFirstVisiblePosition(), last = mMesssagetoneListView.getLastVisiblePosition();
        for (int i = first; i <= last; i++) {
            View view = mMesssagetoneListView.getChildAt(i - first);
            if (isMessagetoneEnabled) {
                ((TextView) view.findViewById(R.id.tone_name)).setTextColor(Color.BLACK);
                if ((isMessagetoneSlectionChanged && mMessagetonePositionForSharedPreference == i) || (!isMessagetoneSlectionChanged && SdkCore.getSdkSharedPreference().getMessagePosition() == i)) {
                    ((ImageView) view.findViewById(R.id.tone_checked)).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.tone_name)).setTypeface(null, Typeface.BOLD);
                }
            } else {
                ((TextView) view.findViewById(R.id.tone_name)).setTextColor(Color.parseColor("#a0a0a0"));
                ((TextView) view.findViewById(R.id.tone_name)).setTypeface(null, Typeface.NORMAL);
                ((ImageView) view.findViewById(R.id.tone_checked)).setVisibility(View.INVISIBLE);
            }
            mMesssagetoneListView.getAdapter().getView(i, view, mMesssagetoneListView);
        }
    }

}
