package com.sb.sdk.aeroprobe;

import android.util.Log;

import com.sb.sdk.aeroprobe.messaging.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * <h2>ApStoreManager</h2>
 * <p>Keeps each telemetry message in a file of its own under the app's files directory
 * ({@value #DIRECTORY}) until the collector has taken it. A file's name holds its creation time,
 * a sequence number and its priority, e.g. {@code 1712345678901-000004-p3.json}, so the files
 * sort oldest first and a message found after a restart goes back into the queue with its
 * priority. At most {@link ApConfiguration#getMaxStoredMessages()} files are kept: a new message
 * pushes out the oldest ones.</p>
 */
public class ApStoreManager {

    private static final String TAG = "ApStoreManager";
    private static final String DIRECTORY = "aeroprobe";
    private static final String PRIORITY_MARK = "-p";
    private static final String SUFFIX = ".json";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Called once a message is safely on disk.
     */
    public interface WriteComplete {
        void onPostWrite(String fileName, int priority, boolean instantToSend);
    }

    /**
     * Called with a stored message and the collector URL it goes to.
     */
    public interface ReadComplete {
        void onPostRead(String message, String apiUrl, String fileName, int priority);
    }

    private final ApConfiguration mConfiguration;
    private final File mDirectory;
    private int mSequence;

    public ApStoreManager(ApConfiguration configuration) {
        mConfiguration = configuration;
        mDirectory = new File(configuration.appContext.getFilesDir(), DIRECTORY);
        if (!mDirectory.isDirectory() && !mDirectory.mkdirs()) {
            Log.e(TAG, "Cannot create " + mDirectory);
        }
    }

    /**
     * Stores one message, first removing the oldest files beyond the limit, then reports the new
     * file to the callback.
     *
     * @throws IOException when the file cannot be written; nothing is reported then
     */
    public synchronized void write(int priority, String json, boolean instant, WriteComplete callback) throws IOException {
        if (json == null) {
            throw new IOException("No message to store");
        }
        File[] files = listMessageFiles();
        int excess = files.length - (mConfiguration.getMaxStoredMessages() - 1);
        for (int i = 0; i < excess; i++) {
            Log.w(TAG, "Store full, dropping " + files[i].getName());
            files[i].delete();
        }

        String fileName = String.format(Locale.US, "%013d-%06d%s%d%s",
                System.currentTimeMillis(), mSequence++ % 1000000, PRIORITY_MARK, priority, SUFFIX);
        OutputStream out = new FileOutputStream(new File(mDirectory, fileName));
        try {
            out.write(json.getBytes(UTF_8));
        } finally {
            out.close();
        }
        if (callback != null) {
            callback.onPostWrite(fileName, priority, instant);
        }
    }

    /**
     * Reads a stored message and hands it on with the configured collector URL. A file that is
     * gone (already sent, or pushed out of a full store) is skipped.
     */
    public void read(String fileName, ReadComplete callback) throws IOException {
        File file = new File(mDirectory, fileName);
        if (!file.isFile()) {
            Log.w(TAG, "No stored message " + fileName);
            return;
        }
        InputStream in = new FileInputStream(file);
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                content.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
        if (callback != null) {
            callback.onPostRead(new String(content.toByteArray(), UTF_8), mConfiguration.getApiUrl(),
                    fileName, getPriority(fileName));
        }
    }

    public void remove(String fileName) {
        File file = new File(mDirectory, fileName);
        if (file.exists() && !file.delete()) {
            Log.e(TAG, "Cannot delete " + fileName);
        }
    }

    /**
     * Every message still on disk, oldest first, e.g. those left unsent by an earlier run.
     */
    public List<Message> getCachedMessages() {
        List<Message> messages = new ArrayList<>();
        for (File file : listMessageFiles()) {
            messages.add(new Message(getPriority(file.getName()), file.getName()));
        }
        return messages;
    }

    private File[] listMessageFiles() {
        File[] files = mDirectory.listFiles();
        if (files == null) {
            return new File[0];
        }
        List<File> messageFiles = new ArrayList<>();
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(SUFFIX) && getPriority(file.getName()) >= 0) {
                messageFiles.add(file);
            }
        }
        File[] sorted = messageFiles.toArray(new File[0]);
        Arrays.sort(sorted);
        return sorted;
    }

    /**
     * The priority a file name carries, or -1 for a name this store did not make.
     */
    private static int getPriority(String fileName) {
        int start = fileName.lastIndexOf(PRIORITY_MARK);
        int end = fileName.lastIndexOf(SUFFIX);
        if (start < 0 || end < start) {
            return -1;
        }
        try {
            int priority = Integer.parseInt(fileName.substring(start + PRIORITY_MARK.length(), end));
            return priority <= Type.MAX_PRIORITY ? priority : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
