/*
 * Keeps one shared app account loaded from preferences and written back to them. The private
 * constructor runs init, which reads the stored value through readAccount. saveItems then wraps
 * that value as the only element of an "items" array and hands it to loadAccounts. loadAccounts
 * parses each element into a UserAccount, stores it through saveAccount and then broadcasts.
 * resetAccount pushes an account with empty ids through the same path. Each parsed item replaces
 * the account field, so the last one wins, and callers read the result with getAccount after any
 * load.
 */
package com.ralsavia.paperlitcore.domain;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.ralsavia.paperlitcore.util.CryptoUtils;
import com.ralsavia.reader.support.JsonDataObject;
import com.ralsavia.reader.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide holder of the stored app account. It keeps the account JSON in the "Ralsavia"
 * preferences with a flag marking it encrypted, and broadcasts "AppAccountList.updateAppAccount"
 * after each load.
 */
public class AppAccountList extends JsonDataObject {

    /**
     * Starts as the empty UserAccount passed by getInstance and is replaced by each item that
     * loadAccounts parses.
     */
    private UserAccount account;
    private static AppAccountList instance;
    /**
     * Used for preference access and the local broadcast manager. saveEncrypted goes through its
     * application context, while the readers use it directly.
     */
    private Context context;

    /**
     * The first Context passed in is kept for the life of the instance, and later arguments are
     * ignored. The first call builds the instance, which reads and rewrites preferences and sends
     * a broadcast.
     */
    public static AppAccountList getInstance(Context ctx) {
        if (instance == null)
            synchronized (AppAccountList.class) {
                // The second check inside the lock stops two racing threads from both constructing
                // an instance.
                if (instance == null)
                    instance = new AppAccountList(ctx, new UserAccount());
            }
        return instance;
    }

    @Override
    public JsonDataObject setData(String data) {
        // Routes the base class entry point through loadAccounts, so every data update is parsed,
        // persisted and broadcast.
        return loadAccounts(data);
    }

    public void broadcastUpdate() {
        Intent i = new Intent("AppAccountList.updateAppAccount");
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }

    /**
     * Expects an object holding an "items" array, as built by saveItems, e.g. {"items":[{...}]}.
     * Each element is parsed and saved in turn, so with several items only the last remains in
     * both the field and preferences.
     */
    public AppAccountList loadAccounts(String data) {
        try {
            JSONArray items = new JSONObject(data).getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                String account = items.getJSONObject(i).toString();
                this.account = new UserAccount().parse(account);
                saveAccount(this.account);
            }

        } catch (JSONException e) {
            // A missing or malformed "items" key lands here. The account field keeps whatever it
            // held before, but the broadcast and the base update below still run.
            Logger.error("Error parsing the App Account list");
        }
        broadcastUpdate();
        // The cast succeeds only if the base call returns an AppAccountList, such as this object.
        return (AppAccountList) super.setData(data);
    }

    public boolean resetAccount(){
        // Sends an account with empty appAccountId, paperlitId and type through saveItems, which
        // overwrites the stored account and broadcasts.
        return saveItems("{\"appAccountId\":\"\",\"paperlitId\":\"\",\"type\":\"\"}");
    }

    private void saveAccount(UserAccount account) {
        // decrypt calls CryptoUtils.encrypt, so what reaches saveEncrypted is the encrypted form
        // of account.toString().
        String plainData = decrypt(account.toString());
        saveEncrypted(plainData);
    }

    private void saveEncrypted(String plainData) {
        SharedPreferences.Editor editor = context.getApplicationContext().getSharedPreferences(
                "Ralsavia",
                Context.MODE_PRIVATE).edit();
        editor.putString("AppAccountList.AppAccount", plainData);
        // Set on every write, so readAccount later treats the stored value as flagged and passes
        // it through encrypt, which calls CryptoUtils.decrypt.
        editor.putBoolean("AppAccountList.AppAccount.IsEncrypted", true);
        editor.apply();
    }

    private String decrypt(String account) {
        byte[] encrypted = CryptoUtils.encrypt(context, account);
        // Builds the String from the returned bytes with the platform default charset.
        String newPlainData = new String(encrypted);
        return newPlainData;
    }

    private AppAccountList(Context ctx, UserAccount account) {
        this.context = ctx;
        this.account = account;
        // init reaches loadAccounts and broadcastUpdate, and both use context, so context must be
        // assigned first.
        init();
    }

    private void init() {
        String rawdata = readAccount();
        // readAccount already substitutes an empty-id default when the key is missing, so this
        // branch runs only if its other paths yield null.
        if (rawdata == null) {
            resetAccount();
        } else {
            saveItems(rawdata);
        }
    }

    /**
     * Wraps one account object as {"items":[obj]} so loadAccounts can parse it. If rawdata is not
     * valid JSON, this returns false, and loadAccounts still runs on "{}": it logs the missing
     * items and broadcasts.
     */
    private boolean saveItems(String rawdata) {
        boolean success = true;
        JSONObject data = new JSONObject();
        try {
            JSONObject jsonObject = new JSONObject(rawdata);
            JSONArray items = new JSONArray();
            items.put(jsonObject);
            data.put("items", items);

        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            success = false;
        }
        loadAccounts(data.toString());


        return success;
    }
    private String readAccount() {
        String plainData = null;

        // Locks this instance so that the read, the flag check and any rewrite happen together for
        // callers that use the same lock.
        synchronized (this) {
            plainData = readRawAccount();
            if (plainData == null) {
                plainData = "{\"appAccountId\":\"\",\"paperlitId\":\"\",\"type\":\"\"}";
            } else if (!isEncrypted()) {
                byte[] encryptedContent = CryptoUtils.encrypt(context, plainData);
                String encryptedB64 = new String(encryptedContent);
                saveEncrypted(encryptedB64);
            }else{
                // Handles a flagged value: encrypt, which calls CryptoUtils.decrypt on the
                // string's bytes, produces the text to parse.
                plainData = encrypt(plainData);
            }
        }

        return plainData;
    }

    private String readRawAccount() {
        return this.context.getSharedPreferences(
                "Ralsavia",
                Context.MODE_PRIVATE)
                .getString("AppAccountList.AppAccount", null);
    }

    private boolean isEncrypted() {
        return this.context.getSharedPreferences(
                "Ralsavia",
                Context.MODE_PRIVATE)
                .getBoolean("AppAccountList.AppAccount.IsEncrypted", false);
    }

    private String encrypt(String plainData) {
        // getBytes uses the platform default charset, the same charset used by the new String
        // calls in decrypt and readAccount.
        byte[] plainDataBytes = plainData.getBytes();
        String plainBytes = CryptoUtils.decrypt(context, plainDataBytes);
        return plainBytes;
    }

    public UserAccount getAccount(){return account;}

    /**
     * Builds
     * {"credentials":{"accessToken":<authToken>,"expirationDate":""},"loginType":"oauth2/google"}
     * from the argument alone. A missing authToken becomes an empty string through optString.
     */
    public JSONObject toCredentials(JSONObject authInfo) {
        JSONObject credentials = new JSONObject();
        try {
            JSONObject accessToken = new JSONObject();
            accessToken.put("accessToken",
                    authInfo.optString("authToken"));
            accessToken.put("expirationDate", "");
            credentials.put("credentials", accessToken);
            credentials.put("loginType", "oauth2/google");
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return credentials;
    }

    /**
     * Treats a null account or an empty ralsaviaId as empty, which includes the state reset by
     * resetAccount().
     */
    public static boolean isAccountEmpty(AppAccountList appAccountList) {
        UserAccount account = appAccountList.getAccount();
        return (account == null || TextUtils.isEmpty(account.getRalsaviaId()));
    }
}
