/*
 * Keeps the app's publication data either in the internal files dir or in an "external" folder on
 * external storage, and saves the user's choice in shared preferences. Enabling the sdcard copies
 * entries from internal to external storage. Disabling copies them back and then deletes the
 * external folder. Only top-level entries named after a publication id from the purchase session
 * are copied. Copying is recursive and skips every file named transactions.json at any depth.
 */
package com.ralsavia.paperlitcore.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.ralsavia.paperlitcore.purchase.PurchaseManager;
import com.ralsavia.reader.support.FileHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

public class StorageManager {
    
    private static StorageManager instance;
    
    /**
     * The first call's context and registry are kept; arguments to later calls have no effect.
     */
    public static StorageManager getInstance(Context context, PurchaseManager registry) {
        if (instance == null) {
            instance = new StorageManager(context, registry);
        }
        
        return instance;
    }
    
    private Context context;
    private PurchaseManager registry;
    private boolean sdcardEnabled;

    public StorageManager(Context context, PurchaseManager registry) {
        this.context = context;
        this.registry = registry;
        
        // The preference is read once here; after that, the field is what canUseSdcard consults.
        this.sdcardEnabled = readSdcardPreference();
    }

    private boolean readSdcardPreference() {
        boolean enabled = false;

        SharedPreferences settings = getPreferences();
        if (settings != null) {
            enabled = settings.getBoolean("StorageManager.sdcard.enabled", false);
        }

        return enabled;
    }

    private void writeSdcardPreference(boolean enable) {
        SharedPreferences settings = getPreferences();
        if (settings != null) {
            SharedPreferences.Editor edit = settings.edit();
            edit.putBoolean("StorageManager.sdcard.enabled", enable);
            edit.apply();
        }
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences("StorageManager.settings.preferences.key", Activity.MODE_PRIVATE);
    }

    /**
     * Sets the flag, copies the data, then saves the preference. An entry that fails to copy is
     * skipped and does not stop the switch.
     */
    public void enableSdcard() {
        sdcardEnabled = true;
        moveInternalToExternal();
        writeSdcardPreference(true);
    }

    public void disableSdcard() {
        sdcardEnabled = false;
        moveExternalToInternal();
        // Deletion runs after the copy back, so each allowed entry has been attempted before the
        // external folder is removed.
        clearExternalFolder();
        writeSdcardPreference(false);
    }

    private void clearExternalFolder() {
        File externalDir = getExternalDir(false);
        new FileHelper(context).deleteRecursively(externalDir.getAbsolutePath());
    }

    // Utilities

    public boolean canUseSdcard(Context context) {
		// Both runtime storage permissions and the saved flag are required; whether the external
		// folder exists is not checked.
		boolean canWrite = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
		boolean canRead = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        
        return sdcardEnabled && canWrite && canRead;
    }

    private void moveExternalToInternal() {
        copyAllowedFiles(getExternalDir(false), context.getFilesDir());
    }

    private void copyAllowedFiles(File inputDir, File outputDir) {
        // Top-level names are matched against publication ids. With ids ["123","456"] and a folder
        // holding "123" and "tmp", only "123" is copied.
        List<String> entriesToCopy = registry.getSession().getPublicationIds();
        
        String[] entries = inputDir.list();
        // list() gives null when the input is not a directory or cannot be read; nothing is copied
        // then.
        if (entries != null && entries.length > 0) {
            for (String entry : entries) {
                if (entriesToCopy.contains(entry)) {
                    try {
                        copyEntry(new File(inputDir, entry), new File(outputDir, entry));
                    } catch (IOException e) {
                        com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        }
    }

    public File getExternalDir(boolean create) {
        File[] externalFilesDirs = ContextCompat.getExternalFilesDirs(context, null);
        // getExternalFilesDirs lists primary storage first, so the last element is a secondary
        // volume when one is mounted, and otherwise the primary one.
        File externalPath = new File(externalFilesDirs[externalFilesDirs.length - 1] + "/external/");
        // With create false, the path is returned even when the folder does not exist.
        if ((!externalPath.exists()) && create) {
            externalPath.mkdirs();
        }

        return externalPath;
    }

    private void moveInternalToExternal() {
        copyAllowedFiles(context.getFilesDir(), getExternalDir(true));
    }

    /**
     * Directories recurse through copyDirectory, so the transactions.json exclusion applies at
     * every depth.
     */
    private void copyEntry(File inputEntry, File outputEntry) throws IOException {
        if (inputEntry.isDirectory()) {
            copyDirectory(inputEntry, outputEntry);
        } else {
            if (isNotExcludedFile(inputEntry)) {
                copyFile(inputEntry, outputEntry);
            }
        }
    }

    private void copyDirectory(File inputDir, File outputDir) throws IOException {
        // This exception reaches copyAllowedFiles, which logs it and moves on to the next
        // top-level entry.
        if (!outputDir.exists() && !outputDir.mkdirs()) {
            throw new IOException("Cannot create dir " + outputDir.getAbsolutePath());
        }

        String[] children = inputDir.list();
        if (children != null && children.length > 0) {
            for (String child : children) {
                copyEntry(new File(inputDir, child), new File(outputDir, child));
            }
        }
    }

    private static void copyFile(File inputFile, File outputFile) throws IOException {
        File outputDir = outputFile.getParentFile();
        // The parent is created here so that a file can be copied into a folder that does not
        // exist yet.
        if (outputDir != null && (!outputDir.exists()) && !outputDir.mkdirs()) {
            throw new IOException("Cannot create dir " + outputDir.getAbsolutePath());
        }
        InputStream in = new FileInputStream(inputFile);
        OutputStream out = new FileOutputStream(outputFile);

        byte[] buf = new byte[1024];
        int len;
        // read returns -1 at end of stream, which ends the loop. The 1024-byte buffer is refilled
        // on each pass.
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }

    private boolean isNotExcludedFile(File file) {
        // Files are matched by name only, wherever they sit in the tree.
        List<String> exclusions = Arrays.asList("transactions.json");
        return !exclusions.contains(file.getName());
    }

}
