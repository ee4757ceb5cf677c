/*
 * Runs the ringtone picker from static state shared across the process. setUpRingtoneListComponent
 * loads the saved enabled flag and default-URI state from the SDK shared preference, fills a fixed
 * list of 21 names, and attaches ToneChooserListAdapter and a click listener to the given
 * ListView, so it must run before any click or row refresh. Clicks only record a pending choice in
 * static fields and preview the raw resource through one shared MediaPlayer. Nothing is persisted
 * until storeSelection, which for a non-default tone copies the raw file to storage, registers it
 * with MediaStore and then writes the URI, position and name to preferences. The adapter reads the
 * pending flag and position back through the getters, so list indexes, switch cases and stored
 * positions must stay aligned.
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
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sb.sdk.SdkCore;
import com.sb.sdk.utilitymanager.PermissionUtil;
import com.sbsoftphonesdk.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Every field is static, so a single pending selection and a single preview player exist for the
 * whole process, whichever screen calls in.
 */
public class RingtoneSelectionManager {
    private static final String TAG = RingtoneSelectionManager.class.getSimpleName();
    /**
     * Local enabled flag: loaded from preferences in setUpRingtoneListComponent and changed by
     * setIsRingtoneEnabled; it gates clicks and decides how much storeSelection writes.
     */
    private static boolean isRingtoneEnabled;
    /**
     * Set by any click while enabled and cleared by store or cancel; while it is true the adapter
     * marks the pending position instead of the stored one.
     */
    private static boolean isRingtoneSlectionChanged;
    /**
     * True when the stored URI is "default" or row 0 was clicked; store then skips copying a file.
     */
    private static boolean isDefaultRingtoneEnabled;

    /**
     * Pending values written by store: the URI is "default", a MediaStore content URI string from
     * setRingTone, or null after a failed copy or insert.
     */
    private static String mRingtoneUriForSharedPreference;
    private static String mRingtoneNameForSharedPreference;
    private static int mRingtonePositionForSharedPreference;

    /**
     * Last previewed tone, kept so store can copy the same raw resource later.
     */
    private static String mRingtoneDisplayName;
    private static int mRingtoneRawId;
    private static List<String> mRingToneList;
    private static ListView mRingtoneListView;
    private static MediaPlayer mp;
    private static ToneChooserListAdapter toneChooserListAdapter;

    /**
     * Stops any preview so turning the switch off silences it; preferences change only on store.
     */
    public static void setIsRingtoneEnabled(boolean enabled) {
        RingtoneSelectionManager.isRingtoneEnabled = enabled;
        stopMediaPlayer();
    }

    /**
     * This method returns the settings for ringtone selection changes of the
     * user
     *
     * @return true if the user has made any change to the ringtone selection,
     * false otherwise
     */
    public static boolean getIsRingtoneSlectionChanged() {
        return isRingtoneSlectionChanged;
    }

    /**
     * Pending position, not the stored one; it is 0 until the first click, since static ints start
     * at zero.
     */
    public static int getSelectedRingtonePosition() {
        return mRingtonePositionForSharedPreference;
    }

    public static boolean getIsSharedPreferenceRingtoneEnabled() {
        return SdkCore.getSdkSharedPreference().isRingtoneEnabled();
    }

    public static boolean getIsLocallyRingtoneEnabled() {
        return isRingtoneEnabled;
    }

    /**
     * Releases and nulls the player so playRingTone always starts from a fresh instance; repeated
     * calls do nothing once mp is null.
     */
    public static void stopMediaPlayer() {
        // Stop any currently playing MP
        if (mp != null) {
            if (mp.isPlaying()) {
                mp.stop();
            }
            mp.release();
            mp = null;
        }
    }

    public static void storeSelection() {
        storeRingtoneSelectionsToSharedPreference();
    }

    /**
     * Pending fields are left as they are; clearing the flag alone makes the adapter and
     * updateVisibleListRows fall back to the stored position.
     */
    public static void cancelSelection() {
        stopMediaPlayer();
        isRingtoneSlectionChanged = false;
    }

    /**
     * Summary label: "Disabled" when the stored flag is off; "Phone Ringtone" without storage
     * permission or when the stored name is "default"; otherwise the stored name.
     */
    public static String getRingtoneName() {
        String ringtonename;

        if (SdkCore.getSdkSharedPreference().isRingtoneEnabled()) {

            if (PermissionUtil.checkStoragePermission(SdkCore.getContext())) {
                ringtonename = SdkCore.getSdkSharedPreference().getRingtoneName();
                if ("default".equals(ringtonename)) {
                    return "Phone Ringtone";
                }
                return ringtonename;

            } else {
                return "Phone Ringtone";
            }
        } else {
            return "Disabled";
        }
    }

    /**
     * Writes the enabled flag first, then the URI, position and name only if a click happened and
     * any needed file copy succeeded.
     */
    private static void storeRingtoneSelectionsToSharedPreference() {
        stopMediaPlayer();
        // When disabled only the flag is persisted; the stored URI, position and name stay for the
        // next enable.
        if (!isRingtoneEnabled) {
            // ringtone was disabled locally, store only that
            SdkCore.getSdkSharedPreference().enableRingtone(isRingtoneEnabled);
            isRingtoneSlectionChanged = false;
            Toast.makeText(SdkCore.getContext(), "Ringtone has been disabled", Toast.LENGTH_SHORT).show();
            return;
        }

        //update sdk shared preference for ringtone enabling
        SdkCore.getSdkSharedPreference().enableRingtone(isRingtoneEnabled);

        Log.d(TAG,"enabled ringtone");

        // Enabled with no click: the flag alone needed saving.
        if (!isRingtoneSlectionChanged) {
            return;
        }
        Log.d(TAG,"ringtone selection changed");
        // The flag is cleared before copying, so a failed copy is not retried on the next store
        // until another click.
        isRingtoneSlectionChanged = false;

        Log.d(TAG,"setting ringtone file");
        //copy raw file and rename
        if (!isDefaultRingtoneEnabled) {
            setRingTone(mRingtoneRawId, mRingtoneDisplayName);
            // Null means the copy or MediaStore insert failed; returning here keeps the previously
            // stored URI, position and name intact.
            if (mRingtoneUriForSharedPreference == null) {
                return;
            }
        }
        Log.d(TAG,"storing ringtone URI");
        //update sdk shared preference for ringtone selected URI
        SdkCore.getSdkSharedPreference().setRingtoneUri(mRingtoneUriForSharedPreference);
        Log.d(TAG,"storing ringtone position");
        //update sdk shared preference for ringtone selected position
        SdkCore.getSdkSharedPreference().setRingtonePosition(mRingtonePositionForSharedPreference);
        //update sdk shared preference for ringtone selected name
        Log.d(TAG,"storing ringtone name");
        SdkCore.getSdkSharedPreference().setRingtoneName(mRingtoneNameForSharedPreference);
        Toast.makeText(SdkCore.getContext(), mRingtoneNameForSharedPreference + " has been set as a default Ringtone", Toast.LENGTH_SHORT).show();

    }

    public static void setUpRingtoneListComponent(ListView mListView) {

        // Records the external storage root; setRingTone builds its ringtones folder from this
        // stored path.
        SdkCore.getSdkSharedPreference().setAbsolutePath(Environment.getExternalStorageDirectory().toString());

        isRingtoneEnabled = SdkCore.getSdkSharedPreference().isRingtoneEnabled();

        // A stored URI of "default" means the phone ringtone, so store will not copy anything
        // until another tone is clicked.
        if ("default".equals(SdkCore.getSdkSharedPreference().getRingtoneUri())) {
            isDefaultRingtoneEnabled = true;
        } else {
            isDefaultRingtoneEnabled = false;
        }

        mRingtoneListView = mListView;
        generateRingtoneListForListView();
        setListViewAdapterAndListener();
    }

    /**
     * List order is the contract: each index matches a switch case in onRingtoneItemClick and is
     * the position saved to preferences.
     */
    private static void generateRingtoneListForListView() {
        mRingToneList = new ArrayList<String>();
        mRingToneList.add("Phone Ringtone");
        mRingToneList.add("Andromeda");
        mRingToneList.add("Aquila");
        mRingToneList.add("ArgoNavis");
        mRingToneList.add("Atria");
        mRingToneList.add("Centaurus");
        mRingToneList.add("Girtab");
        mRingToneList.add("Hydra");
        mRingToneList.add("Kuma");
        mRingToneList.add("Machina");
        mRingToneList.add("Orion");
        mRingToneList.add("Pegasus");
        mRingToneList.add("Pyxis");
        mRingToneList.add("Rasalas");
        mRingToneList.add("RobotsforEveryone");
        mRingToneList.add("Scarabaeus");
        mRingToneList.add("Sceptrum");
        mRingToneList.add("Solarium");
        mRingToneList.add("SpagnolaOrchestration");
        mRingToneList.add("Themos");
        mRingToneList.add("Zeta");
    }

    private static void setListViewAdapterAndListener() {
        toneChooserListAdapter = new ToneChooserListAdapter(SdkCore.getContext(), mRingToneList, RingtoneSelectionManager.class.getSimpleName());
        mRingtoneListView.setAdapter(toneChooserListAdapter);
        mRingtoneListView.setOnItemClickListener(onRingtoneItemClick);
    }

    /**
     * Click handler: records the pending choice, previews it and restyles the visible rows.
     */
    private static AdapterView.OnItemClickListener onRingtoneItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // While disabled, clicks neither preview nor mark a change.
            if (!isRingtoneEnabled) {
                return;
            }
            isRingtoneSlectionChanged = true;

            // Example: tapping row 4 plays R.raw.atria, records "Atria" and checks row 4; row 0
            // picks the phone default with no preview, and positions past 20 fall through and do
            // nothing beyond setting the flag.
            switch (i) {
                case 0:
                    setDefaultRingToneUri();
                    updateVisibleListRows(i);
                    break;
                case 1:
                    playRingTone(R.raw.andromeda, mRingToneList.get(i));
                    updateVisibleListRows(i);
                    break;
                case 2:
                    playRingTone(R.raw.aquila, mRingToneList.get(i));
                    updateVisibleListRows(i);
                    break;
                case 3:
                    playRingTone(R.raw.argo_navis, mRingToneList.get(i));
                    updateVisibleListRows(i);
                    break;
                case 4:
                    playRingTone(R.raw.atria, mRingToneList.get(i));
                    updateVisibleListRows(i);
                    break;
                case 5:
                    playRingTone(R.raw.centaurus, mRingToneList.get(i));
                    updateVisibleListRows(i);
                    break;
                case 6:
                    playRingTone(R.raw.girtab, mRingToneList.get(i));
                    updateVisibleListRows(i);
                    break;
                case 7:
                    playRingTone(R.raw.hydra, mRingToneList.get(i));
                    updateVisibleListRows(i);
                    break;
                case 8:
                    playRingTone(R.raw.kuma, mRingToneList.get(i));
                    updateVisibleListRows(i);
                    break;
                case 9:
                    playRingTone(R.raw.machina, mRingToneList.get(i));
                    updateVisibleListRows(i);
                    break;
                case 10:
                    playRingTone(R.raw.orion, mRingToneList.get(i));
                    updateVisibleListRows(i);
                    break;
                case 11:
                    playRingTone(R.raw.pegasus, mRingToneList.get(i));
                    updateVisibleListRows(i);
                    break;
                case 12:
                    playRingTone(R.raw.pyxis, mRingToneList.get(i));
                    updateVisibleListRows(i);
                    break;
                case 13:
                    playRingTone(R.raw.rasalas, mRingToneList.get(i));
                    updateVisibleListRows(i);
                    break;
                case 14:
                    playRingTone(R.raw.robotsforeveryone, mRingToneList.get(i));
                    updateVisibleListRows(i);
                    break;
                case 15:
                    playRingTone(R.raw.scarabaeus, mRingToneList.get(i));
                    updateVisibleListRows(i);
                    break;
                case 16:
                    playRingTone(R.raw.sceptrum, mRingToneList.get(i));
                    updateVisibleListRows(i);
                    break;
                case 17:
                    playRingTone(R.raw.solarium, mRingToneList.get(i));
                    updateVisibleListRows(i);
                    break;
                case 18:
                    playRingTone(R.raw.spagnola_orchestration, mRingToneList.get(i));
                    updateVisibleListRows(i);
                    break;
                case 19:
                    playRingTone(R.raw.themos, mRingToneList.get(i));
                    updateVisibleListRows(i);
                    break;
                case 20:
                    playRingTone(R.raw.zeta, mRingToneList.get(i));
                    updateVisibleListRows(i);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Stops any preview so picking the phone default is silent; store will later save "default" as
     * the URI.
     */
    private static void setDefaultRingToneUri() {
        mRingtoneUriForSharedPreference = "default";
        isDefaultRingtoneEnabled = true;
        stopMediaPlayer();
    }

    /**
     * Records the raw id and name before playback so store can copy the tone even if playback
     * throws; any exception from creating or starting the player is only printed.
     */
    private static void playRingTone(int ringToneRawId, String ringToneName) {
        mRingtoneDisplayName = ringToneName;
        mRingtoneRawId = ringToneRawId;
        isDefaultRingtoneEnabled = false;
        stopMediaPlayer();
        try {
            Log.d(TAG,"playing tone: " + ringToneName);
            mp = MediaPlayer.create(SdkCore.getContext(), ringToneRawId);
            mp.setLooping(false);
            mp.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the raw resource to one fixed file name in the ringtones folder, so each store
     * overwrites the last copy, then registers that file with MediaStore and keeps the returned
     * URI.
     */
    private static void setRingTone(int ringToneRawId, String ringToneName) {

        String destDir = SdkCore.getSdkSharedPreference().getAbsolutePath() + "/ringtones";

        Log.d(TAG, "absolute path" + destDir);

        // Get a filename to work with
        File destDirFile = new File(destDir);
        File Ringtone = new File(destDir + "/", "SkylarPro.mp3");
        Log.d(TAG, "file " + Ringtone.toString());
        ContentResolver contentResolver = SdkCore.getContext().getContentResolver();

        AssetFileDescriptor soundFile = null;
        try {
            soundFile = SdkCore.getContext().getResources().openRawResourceFd(ringToneRawId);
        } catch (Resources.NotFoundException nfe) {
            Log.d(TAG, "sound file is null ");
            soundFile = null;
        }
        // Write the raw file form clip folder to the sdcard
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            // Copies in 1024-byte chunks writing only the count read, e.g. 2500 bytes go out as
            // 1024, 1024 and 452.
            byte[] readData = new byte[1024];
            fis = soundFile.createInputStream();
            if (!destDirFile.exists()) {
                destDirFile.mkdirs();
            }
            // Deleting and recreating gives an empty file, so a shorter tone leaves no tail from a
            // longer earlier one.
            if (Ringtone.exists()) {
                Ringtone.delete();
            }
            Ringtone.createNewFile();

            Ringtone.setReadable(true);
            Ringtone.setWritable(true);


            fos = new FileOutputStream(Ringtone);
            int i = fis.read(readData);

            while (i != -1) {
                fos.write(readData, 0, i);
                i = fis.read(readData);
            }
            fis.close();

            fos.close();
            Log.d(TAG, "sound file created ");
        } catch (IOException io) {
            io.printStackTrace();
            mRingtoneUriForSharedPreference = null;
            return;
        } finally {
            // Closes the streams on the failure path; on success they were already closed above.
            MessagetoneSelectionManager.closeQuietly(fis);
            MessagetoneSelectionManager.closeQuietly(fos);
        }

        // When we are all done, Android must be informed that a new file is on the
        // sdcard
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, Ringtone.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, ringToneName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.MediaColumns.SIZE, Ringtone.length());
        values.put(MediaStore.Audio.Media.ARTIST, SdkCore.getContext().getResources().getString(com.wang.avi.R.string.app_name));
        // Every media-type flag is false; the app relies only on the returned URI.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        // Insert it into the database
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(Ringtone.getAbsolutePath());
        // Removes any existing MediaStore row for this same path first, so repeated stores do not
        // add duplicate entries for the one file.
        SdkCore.getContext().getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{Ringtone.getAbsolutePath()});
        Uri newUri = contentResolver.insert(uri, values);
        // A null insert result also aborts the store through the null URI.
        if (newUri == null) {
            mRingtoneUriForSharedPreference = null;
            return;
        }
        mRingtoneUriForSharedPreference = newUri.toString();
        Log.d(TAG, "new uri: " + newUri.toString());
        // Saves the enabled flag again after a successful copy.
        SdkCore.getSdkSharedPreference().enableRingtone(true);

    }

    /**
     * Records the clicked position and its name as pending, then restyles only the rows on screen:
     * the check and bold text for the chosen row, hidden check and normal text for the others.
     */
    private static void updateVisibleListRows(int pos) {
        //store ringtone position selection
        mRingtonePositionForSharedPreference = pos;
        //store ringtone name selection
        mRingtoneNameForSharedPreference = mRingToneList.get(mRingtonePositionForSharedPreference);

        // Children are indexed from the first visible row, e.g. first 3 and position 5 give
        // getChildAt(2).
        int first = mRingtoneListView.getFirstVisiblePosition(), last = mRingtoneListView.getLastVisiblePosition();
        View view = null;
        for (int i = first; i <= last; i++) {
            view = mRingtoneListView.getChildAt(i - first);
            if (view == null) {
                Log.d(TAG, "null view found");
            }
            // Text colour follows the local enabled flag; disabled rows use the same colour the
            // adapter applies.
            if (isRingtoneEnabled) {
                TextView tv = (TextView) view.findViewById(R.id.tone_name);
                if (tv == null) {
                    Log.d(TAG, "null textview found");
                } else {
                    tv.setTextColor(Color.BLACK);
                }
            } else {
                TextView tv = (TextView) view.findViewById(R.id.tone_name);
                tv.setTextColor(Color.parseColor("#a0a0a0"));
            }
            if (mRingtonePositionForSharedPreference == i) {
                ImageView mChecked = (ImageView) view.findViewById(R.id.tone_checked);
                mChecked.setVisibility(View.VISIBLE);
                TextView tv = (TextView) view.findViewById(R.id.tone_name);
                tv.setTypeface(null, Typeface.BOLD);
            } else {
                ImageView mCkecked = (ImageView) view.findViewById(R.id.tone_checked);
                mCkecked.setVisibility(View.INVISIBLE);
                TextView tv = (TextView) view.findViewById(R.id.tone_name);
                tv.setTypeface(null, Typeface.NORMAL);
            }
            mRingtoneListView.getAdapter().getView(i, view, mRingtoneListView);
        }
        // Returns focus to the list after the click restyle.
        mRingtoneListView.requestFocus();
    }

    /**
     * Refreshes visible rows without changing the selection, e.g. after the enabled switch flips;
     * when disabled it dims every row and hides every check.
     */
    public static void updateVisibleListRows() {
        int first = mRingtoneListView.getFirstVisiblePosition(), last = mRingtoneListView.getLastVisiblePosition();


        View view = null;
        Log.d("RAY", "update visible list rows: 1st:" + first + " end: " + last);

        for (int i = first; i <= last; i++) {
            view = mRingtoneListView.getChildAt(i - first);
            if (view == null) {
				Log.d(TAG, "null view");
            }
            if (isRingtoneEnabled) {
				Log.d(TAG, "ringtone_enabled");
                TextView tv = (TextView) view.findViewById(R.id.tone_name);
                tv.setTextColor(Color.BLACK);

                // Same rule as the adapter: pending position while a change is unsaved, otherwise
                // the stored position.
                if ((isRingtoneSlectionChanged && (mRingtonePositionForSharedPreference == i)) || (!isRingtoneSlectionChanged && SdkCore.getSdkSharedPreference().getRingtonePosition() == i)) {
                    ImageView mChecked = (ImageView) view.findViewById(R.id.tone_checked);
                    mChecked.setVisibility(View.VISIBLE);
                    TextView tv1 = (TextView) view.findViewById(R.id.tone_name);
                    tv1.setTypeface(null, Typeface.BOLD);
                }
            } else {
				Log.d(TAG, "ringtone_disabled");
                TextView tv = (TextView) view.findViewById(R.id.tone_name);
                tv.setTextColor(Color.parseColor("#a0a0a0"));
                TextView tv1 = (TextView) view.findViewById(R.id.tone_name);
                tv1.setTypeface(null, Typeface.NORMAL);
                ImageView mCkecked = (ImageView) view.findViewById(R.id.tone_checked);
                mCkecked.setVisibility(View.INVISIBLE);
            }
            mRingtoneListView.getAdapter().getView(i, view, mRingtoneListView);
        }
    }

}
