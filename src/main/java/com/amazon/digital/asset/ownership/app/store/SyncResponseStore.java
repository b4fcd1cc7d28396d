package com.amazon.digital.asset.ownership.app.store;

import android.content.Context;
import android.util.Log;

import com.amazon.digital.asset.ownership.app.content.ContentType;
import com.amazon.digital.asset.ownership.app.util.StringUtils;
import com.amazon.digital.asset.ownership.app.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A file based storage mehcanism for storing sync response.
 *
 */
public class SyncResponseStore {
    /**
     * Each instance owns one directory, filesDir/accountId/contentType, and keeps one file per
     * child token in it, named by the token as given.
     */
    private static final String TAG = Utils.getTag(SyncResponseStore.class);
    private static final int MAX_BUFFER_SIZE = 1024;
    private final File storageDir;
    private static String ENCODING_TYPE = "UTF-8";

    /**
     * Prepares the internal storage i.e accountId/contentType for saving the data.
     *
     * @param context
     *            of the Application.
     * @param accountId
     *            of the consumer.
     * @param contentType
     *            for the given content.
     */
    public SyncResponseStore(final Context context, final String accountId, final ContentType contentType) {
        if (context == null || accountId == null) {
            throw new IllegalArgumentException("SyncResponseStore can not work with context:" + context
                    + " accountId:" + accountId);
        } else {
            // Example: account "A1" with KindleEBook gives "<filesDir>/A1/KindleEBook".
            storageDir = new File(context.getFilesDir().getAbsolutePath() + "/" + accountId + "/"
                    + contentType.name());

            // A failure to create the directory is only logged. store() tries again before writing
            // a new file.
            createDirectory(storageDir);
        }
    }

    /**
     * Creates internal storage directory structure. i.e accountId/contentType
     *
     * @param storageDir
     *            which needs to be created.
     */
    private void createDirectory(final File storageDir) {
        if (!storageDir.exists()) {
            Log.d(TAG, "Creating storage directory " + storageDir.getAbsolutePath());
            // mkdirs also creates the account directory when it is missing.
            if (!storageDir.mkdirs()) {
                Log.e(TAG, "Creating directory failed:" + storageDir.getAbsolutePath());
            }
        }
    }

    /**
     * Saves the provided data in the specified filename in the directory structure.
     *
     * @param childToken
     *            childToken for the content thats being persisted.
     * @param data
     *            which needs to be persisted.
     */

    public void store(final String childToken, final String data) {
        // Empty data is rejected, so store never leaves an empty file behind.
        if (StringUtils.isNullOrEmpty(childToken) || StringUtils.isNullOrEmpty(data)) {
            throw new IllegalArgumentException("Both Filename and data should be non empty!");
        }
        Log.d(TAG, "Storing data in file:" + storageDir.getAbsolutePath() + "/" + childToken);
        final File file = new File(storageDir, childToken);
        FileOutputStream outputStream = null;
        try {
            if (!file.exists()) {
                // The directory is created again here because deleteParent may have removed it
                // after this instance was built.
                createDirectory(storageDir);
                file.createNewFile();
            }
            // Opening without append truncates, so each store replaces the previous response for
            // that token.
            outputStream = new FileOutputStream(file);
            outputStream.write(data.getBytes(ENCODING_TYPE));
        } catch (final FileNotFoundException e) {
            Log.e(getClass().getName(), "Unable to write to " + childToken, e);
            // Both failures are logged and rethrown unchecked, so callers never see a checked
            // IOException.
            throw new RuntimeException(e);
        } catch (final IOException e) {
            Log.e(getClass().getName(), "Unable to write to " + childToken, e);
            throw new RuntimeException(e);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (final IOException e) {
                    Log.e(getClass().getName(), "Potential file descriptor leak", e);
                }
            }
        }
    }

    /**
     * Retrieves the content associated with the specified filename.
     *
     * @param childToken
     *            childToken of the content thats being retrieved.
     * @return data associated with childToken.
     */
    public String retrieve(final String childToken) {
        if (StringUtils.isNullOrEmpty(childToken)) {
            throw new IllegalArgumentException("File name cannot be null or empty!");
        }
        Log.d(TAG, "Retrieving data in file:" + childToken);
        final File file = new File(storageDir, childToken);
        FileInputStream inputStream = null;
        String data = null;
        try {
            if (!file.exists()) {
                // A missing file means nothing is stored for the token, and the result is null
                // rather than empty.
                return data;
            }
            inputStream = new FileInputStream(file);
            final StringBuffer contentBuffer = new StringBuffer("");
            byte[] buffer = new byte[MAX_BUFFER_SIZE];

            int n = 0;
            // Reads in chunks of MAX_BUFFER_SIZE bytes until the end of the stream.
            while ((n = inputStream.read(buffer)) != -1) {
                contentBuffer.append(new String(buffer, 0, n, ENCODING_TYPE));
            }
            data = contentBuffer.toString();
        } catch (final FileNotFoundException e) {
            // A file removed between the exists check and the open is treated like a missing file
            // and yields null.
            Log.d(getClass().getName(), "File not found", e);
        } catch (final IOException e) {
            Log.e(getClass().getName(), "Unable to read from " + childToken, e);
            throw new RuntimeException(e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (final IOException e) {
                    Log.e(getClass().getName(), "Potential file descriptor leak", e);
                }
            }
        }

        return data;
    }

    /**
     * Deletes associated filename of particular content for a given a specific childToken.
     *
     * @param childToken
     *            of the content which needs to be deleted.
     */
    public void delete(final String childToken) {
        if (StringUtils.isNullOrEmpty(childToken)) {
            throw new IllegalArgumentException("File name cannot be null or empty!");
        }
        Log.d(TAG, "Deleting data in file:" + childToken);
        final File file = new File(storageDir, childToken);
        _delete(file);
    }

    /**
     * Deletes the parent directory (AccountId) i.e complete storage thats been associated with lastParentToken for a
     * given content type.
     *
     */
    public void deleteParent() {
        // The parent of storageDir is the account directory. This removes the stored responses for
        // every content type of the account, not only this one.
        final File parentDirectory = new File(storageDir.getParent());
        Log.d(TAG, "Deleting the parent directory " + parentDirectory.getAbsolutePath());
        // A directory that an earlier deleteParent removed has nothing left to delete.
        if (!parentDirectory.exists()) {
            return;
        }
        for (File child : parentDirectory.listFiles()) {
            // Only content type directories are expected at this level.
            if (child.isDirectory()) {
                // Only one level is removed: the files inside each content-type directory, then
                // the directory itself, because File.delete cannot remove a non-empty directory.
                for (File file : child.listFiles()) {
                    _delete(file);
                }
                _delete(child);
            } else {
                Log.e(TAG, "ContentType Diectory:" + child.getName() + " is not of type directory");
            }
        }
        _delete(parentDirectory);
    }

    /**
     * Deletes the contentTypeDirectory i.e all data thats been associated with contentType for a given AccountId.
     *
     */
    public void deleteAll() {
        // Only the files go. The content-type directory stays, so this instance can keep storing
        // without recreating it.
        if (!storageDir.exists()) {
            // Removed by deleteParent: no files to delete, and store() creates it again.
            return;
        }
        for (File child : storageDir.listFiles()) {
            // Folder is not expected at this level. Currently we are ignoring this.
            if (child.isFile()) {
                _delete(child);
            } else {
                Log.d(TAG, "Folder present file expected" + storageDir.getName());
            }
        }
    }

    private void _delete(final File file) {
        try {
            // A file that does not exist counts as deleted. An existing one that cannot be removed
            // throws.
            if (file.exists() && !file.getCanonicalFile().delete()) {
                throw new RuntimeException("Unable to delete file " + file);
            }
        } catch (final IOException e) {
            Log.e(getClass().getName(), "Unable to delete file " + file, e);
            throw new RuntimeException(e);
        }
    }
}
