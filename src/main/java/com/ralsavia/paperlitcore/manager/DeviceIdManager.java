package com.ralsavia.paperlitcore.manager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.ralsavia.paperlitcore.util.CryptoUtils;
import com.ralsavia.reader.ApplicationState;
import com.ralsavia.reader.logging.DebugChecks;
import com.ralsavia.reader.logging.Logger;
import com.ralsavia.reader.support.FileHelper;
import com.ralsavia.reader.tracking.EventTracker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Keeps one deviceId per app in SharedPreferences, mirrored to files on external storage so it can
 * be shared between apps.
 */
public class DeviceIdManager {

    private static DeviceIdManager instance;

    public static interface DeviceIdListener {

        /**
         * Indicates that a deviceId is available
         * 
         * @param deviceId The deviceId
         */
        public void onDeviceIdAvailable(String deviceId);

    }

    /**
     * Returns the singleton instance of the class
     * 
     * @return the singleton instance
     */
    public synchronized static DeviceIdManager getInstance() {
        // Lazy singleton; getInstance is synchronized so only one instance is ever created.
        if (instance == null) {
            instance = new DeviceIdManager();
        }

        return instance;
    }

    private ArrayList<DeviceIdListener> listeners = new ArrayList<DeviceIdListener>();

    /**
     * Notifies the listener at once if a deviceId is available, otherwise adds it
     * so that it will be warned when a deviceId is available
     * 
     * @param listener The listener
     */
    public void requestDeviceId(Context context, DeviceIdListener listener) {
        final String deviceId = getDeviceId(context);
        // listener is called without a null check here, so a null listener throws when an id
        // exists. Registered listeners are notified only by publishDeviceId.
        if (!StringUtils.isEmpty(deviceId)) {
            listener.onDeviceIdAvailable(deviceId);
        } else if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Removes the specified listener
     * 
     * @param listener The listener to remove
     */
    public void removeListener(DeviceIdListener listener) {
        if (listener != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    // Utilities

    private static boolean canWriteExternal(Context context) {
        return isExternalMounted() && hasWritePermission(context);
    }

    /** Checks if external storage is available for read and write */
    private static boolean isExternalMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
    
	private static boolean hasWritePermission(Context context) {
		return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}    

    private static boolean canReadExternal(Context context) {
        return isExternalReadable() && hasReadPermission(context);
    }

	/* Checks if external storage is available for at least read */
	private static boolean isExternalReadable() {
		String state = Environment.getExternalStorageState();
		return (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state));
	}    
 
	private static boolean hasReadPermission(Context context) {
		return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

    /** 
     * Returns dir on external memory where to store data used by local app version on device level.
     * 
     * @param create
     *            true to create if not exists
     */
    private static File getDataDir(boolean create) {
        // Shared device-level directory on external storage. Returns null only when creation was
        // requested and failed; without create, the path is returned even when it does not exist.
        File path = new File(Environment.getExternalStorageDirectory() + "/pplit/data/");
        if ((!path.exists()) && create && !path.mkdirs()) {
            path = null;
        }
        return path;
    }

    /** File in the DEVICE DATA dir that stores the deviceId */
	private File getXdatDeviceIdFile(boolean create) {
		return getFileIn(create, "deviceid.xdat");
	}

	/** File in the DEVICE DATA dir that stores the plain deviceId */
	private File getDatDeviceIdFile(boolean create) {
		return getFileIn(create, "deviceid.dat");
	}

	/** Package-specific file in the DEVICE DATA dir that stores the deviceId */
    private File getPackageXdatFile(Context context, boolean create) {
        return getFileIn(create, context.getPackageName() + ".xdat");
    }

    /** Package-specific file in the DEVICE DATA dir that stores the plain deviceId */
    private File getPackageDatFile(Context context, boolean create) {
        return getFileIn(create, context.getPackageName() + ".dat");
    }

    private static File getFileIn(boolean create, String filename) {
		File dir = getDataDir(create);
		return dir != null ? new File(dir, filename) : null;
	}

    /**
     * Read file with the encoded deviceId. Permission required: READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE
     */
    private String readEncodedDeviceIdFile(File file, Context context) throws IOException {
		final FileHelper fh = new FileHelper(context);
		String encoded = fh.readAll(file);
		// Decrypts the whole file content, which is assumed to be encrypted with the same
		// CryptoUtils.
		return CryptoUtils.decrypt(encoded.getBytes());
	}

    /**
     * Read file with the the plain deviceId. Permission required: READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE
	 */
    private String readDeviceIdFile(File file, Context context) throws IOException {
        final FileHelper fh = new FileHelper(context);
        return fh.readAll(file);
    }

    /**
     * Write the encoded deviceId if external storage is writable
	 */
    private void writeDeviceIdFile(Context context, File file, String deviceId) {
        if (canWriteExternal(context)) {
            byte[] encoded = CryptoUtils.encrypt(deviceId);
            FileHelper fh = new FileHelper(context);
            fh.writeStringToFile(new String(encoded), file);
        }
    }

    // shared prefs

    private static final String DEVICE_ID_PREFS = "deviceidmanager_prefskey";
    private static final String PREFS_DEVICE_ID = "prefs_device_id";

    public String getStoredDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(DEVICE_ID_PREFS, Context.MODE_PRIVATE);
        // Returns null when no id has been stored yet.
        return prefs.getString(PREFS_DEVICE_ID, null);
	}

	/** Legacy prefs key */
	private String getLegacyDeviceId(Context context) {
		String legacyPrefs = "pputilities_prefs";
		String legacyOldPrefsKey = "prefs_device_id";
		SharedPreferences prefs = context.getSharedPreferences(legacyPrefs, Context.MODE_PRIVATE);
		return prefs.getString(legacyOldPrefsKey, null);
	}

    private static void storeDeviceId(Context context, String deviceId) {
        SharedPreferences prefs = context.getSharedPreferences(DEVICE_ID_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PREFS_DEVICE_ID, deviceId);
        // apply writes asynchronously, but reads in this process see the new value at once.
        editor.apply();
    }

    /** Unique ad hoc deviceId for app instance */
    private static String generateDeviceId() {
        String deviceId = null;

        UUID uuid = UUID.randomUUID();
        if (uuid != null) {
            // Generated ids start with "A-" followed by a random UUID.
            deviceId = "A-" + uuid.toString();
            Log.d("Ralsavia", "PPUtilities.getDeviceId - " + deviceId + " (instanceID)");
        }

        if (deviceId == null) {
            deviceId = "android-noid";
            Log.e("Ralsavia", "PPUtilities.getDeviceId - " + deviceId + " (unknown)");
        }

        return deviceId;
    }

    @SuppressLint("MissingPermission")
    public String getDeviceId(Context context) {
        String deviceId;

        // Locks on the passed Context, so callers only exclude each other when they pass the same
        // Context object.
        synchronized (context) {
            deviceId = this.getStoredDeviceId(context);

            Log.d("Ralsavia", "DeviceIdManager.getDeviceId()" + ": " + deviceId);
        }
        return deviceId;
	}

	private File findXdatFile(Context context) {
		File xdat = getPackageXdatFile(context, false);
		if (xdat == null || !xdat.exists()) {
			xdat = getXdatDeviceIdFile(false);
		}
		return xdat;
	}

	private File findDatFile(Context context) {
		File dat = getPackageDatFile(context, false);
		if (dat == null || !dat.exists()) {
			dat = getDatDeviceIdFile(false);
		}
		return dat;
	}

    public void initialize(ApplicationState appState, Context context, EventTracker eventTracker) {
        // With read access, the files on external storage take part in resolving the id; without
        // it, only the prefs and the legacy prefs key are used.
        if (canReadExternal(context)) {
            resolveDeviceId(context, eventTracker);
        } else {
            ensureDeviceId(context);    // ensure the SharedPreferences version
        }

        String deviceId = getStoredDeviceId(context);
        // After either path the prefs should hold an id, unless an IOException stopped
        // resolveDeviceId.
        DebugChecks.assertNotNull(deviceId);

        publishDeviceId(context, appState);
    }

    private void resolveDeviceId(Context context, EventTracker eventTracker) {
        File xdat;

        try {
			// Looks for the package-specific file first, then the shared one. The xdat file takes
			// priority over the plain dat file.
			xdat = findXdatFile(context);   // the inter-app deviceId file
            if (xdat != null && xdat.exists()) {
                try {
                    syncFromFile(context, xdat, eventTracker);
                } catch (DeviceIdFileException e) {
                    // the file has invalid deviceId, start again
					createAndStore(context);
                }
            } else {
				File dat = findDatFile(context);
				if (dat != null && dat.exists()) {
					restoreFromFile(context, dat);
				} else {
					createAndStore(context);
                }
            }
        } catch (IOException ioe) {
            // On a read error nothing is created, so the stored id may stay null.
            Logger.error("Error reading deviceId from external storage: " + ioe.getMessage());
        }
    }

    /** Bootstrap deviceId resolution */
    private void ensureDeviceId(Context context) {
        if (isStoredIdMissing(context)) { // no stored deviceId yet
            // The legacy value is copied before it is removed, so the id is never missing from
            // both places at once.
            if (getLegacyDeviceId(context) != null) { // legacy pref exists, move it into the current prefs
                copyLegacyToStored(context);
                removeLegacyId(context);
            } else { // create it once
                createDeviceId(context);
            }
        }
    }

    private boolean isStoredIdMissing(Context context) {
        return getStoredDeviceId(context) == null;
    }

    private void copyLegacyToStored(Context context) {
        SharedPreferences prefsLegacy = context.getSharedPreferences("pputilities_prefs", Context.MODE_PRIVATE);
        storeDeviceId(context, prefsLegacy.getString("prefs_device_id", null));
    }

    private void removeLegacyId(Context context) {
        String legacyPrefs = "pputilities_prefs";
        String legacyOldPrefsKey = "prefs_device_id";
        SharedPreferences preferences = context.getSharedPreferences(legacyPrefs, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = preferences.edit();
        edit.remove(legacyOldPrefsKey);
        edit.apply();
    }

    /**
     * Update our deviceId from the inter-app one
	 */
    private void syncFromFile(Context context, File fileInfo, EventTracker tracker) throws IOException,
				DeviceIdFileException {

		String deviceId = readEncodedDeviceIdFile(fileInfo, context);
		if (deviceId == null) {
			throw new DeviceIdFileException("DeviceId in file is null");
        }

		// An existing stored id is never overwritten by the file; on a mismatch, replaceDeviceId
		// rewrites the file with the stored id.
		String ourId = getStoredDeviceId(context);
		if (ourId == null) {
			storeDeviceId(context, deviceId);
		} else if (!deviceId.equals(ourId)) {
			replaceDeviceId(context, deviceId, ourId, tracker);
        }
    }

    /**
     * Restore the deviceId from the plain file and write it to the package xdat file
     */
	private void restoreFromFile(Context context, File fileOldDat) throws IOException {
		// Plain ids are read as-is and only stored when prefs hold no id; after that the id is
		// mirrored into the package xdat file.
		String deviceId = readDeviceIdFile(fileOldDat, context);

		if (com.google.common.base.Strings.isNullOrEmpty(getStoredDeviceId(context))) {
			storeDeviceId(context, deviceId);
                }

		File xdat = getPackageXdatFile(context, true);
        writeDeviceIdFile(context, xdat, getDeviceId(context));

    }

    private void replaceDeviceId(Context context, String deviceIdFromFile, String deviceIdInMem, EventTracker tracker) {
        // the stored deviceId wins: rewrite the file with it and report the mismatch
		File xdat = getPackageXdatFile(context, true);
        writeDeviceIdFile(context, xdat, deviceIdInMem);
        notifyDeviceIdChanged(deviceIdFromFile, deviceIdInMem, tracker);
    }

    private void notifyDeviceIdChanged(String oldId, String newId, EventTracker tracker) {
        // The id from the file is reported as the old id and the stored id as the new one.
        tracker.trackOffer(oldId, newId);
    }

    private void createAndStore(Context context) {
        // An id is generated only when prefs hold none; the shared xdat file is then written with
        // whatever id is stored.
        if (com.google.common.base.Strings.isNullOrEmpty(getStoredDeviceId(context))) {
            createDeviceId(context);
        }

        File xdat = getXdatDeviceIdFile(true);
        writeDeviceIdFile(context, xdat, getDeviceId(context));
    }

    private void createDeviceId(Context context) {
        storeDeviceId(context, DeviceIdManager.generateDeviceId());
    }

    private void publishDeviceId(Context context, ApplicationState appState) {
        String deviceId = getDeviceId(context);
        appState.putSafely("deviceId", deviceId);
        notifyListeners(deviceId);
    }

    private void notifyListeners(String deviceId) {
        // Works on a copy so listeners can remove themselves during the callback; the registered
        // list itself is not cleared.
        @SuppressWarnings("unchecked")
        ArrayList<DeviceIdManager.DeviceIdListener> listeners = (ArrayList<DeviceIdManager.DeviceIdListener>) this.listeners
                .clone();
        while (!listeners.isEmpty()) {
            DeviceIdManager.DeviceIdListener listener = listeners.remove(0);
            listener.onDeviceIdAvailable(deviceId);
        }
    }

    private class DeviceIdFileException extends Exception {

        DeviceIdFileException(String msg) {
            super(msg);
        }

    }

}
