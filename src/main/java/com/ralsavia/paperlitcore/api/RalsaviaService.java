/*
 * Describes the full set of operations of the Ralsavia service: session setup and tokens, and
 * fetching catalogs, sections, publications, libraries, products and search results. It also
 * covers settings, feature flags, purchase submission, syncing and restoring, and observer
 * registration. Most fetch methods declare IOException and ApiException, so callers have to handle
 * both a transport failure and an API error. Results come back as domain list objects or through
 * the nested callback interfaces declared at the end.
 */
package com.ralsavia.paperlitcore.api;

import android.app.Activity;
import android.content.Context;

import com.ralsavia.paperlitcore.domain.AppAccountList;
import com.ralsavia.paperlitcore.domain.ArticleList;
import com.ralsavia.paperlitcore.domain.Asset;
import com.ralsavia.paperlitcore.domain.BillingInfo;
import com.ralsavia.paperlitcore.domain.BundleCatalog;
import com.ralsavia.paperlitcore.domain.ChannelList;
import com.ralsavia.paperlitcore.domain.ConfigEditor;
import com.ralsavia.paperlitcore.domain.IssueList;
import com.ralsavia.paperlitcore.domain.ModalInfo;
import com.ralsavia.paperlitcore.domain.ProductList;
import com.ralsavia.paperlitcore.domain.PublicationList;
import com.ralsavia.paperlitcore.domain.PurchasedTransactionList;
import com.ralsavia.paperlitcore.domain.SearchHitList;
import com.ralsavia.paperlitcore.domain.SearchResultList;
import com.ralsavia.paperlitcore.domain.error.PurchaseError;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Interface class that needs to be extended with specific API implementation.
 */

public interface RalsaviaService {
    /**
     * Takes the app id, secret and shared key together with the FCM id and a preview token.
     */
    void initializeSession(Context context, String aId, String aSecret, String aSharedKey,
                           String fcmId, String previewToken);

    void setToken(String token);

    ModalInfo fetchCatalog() throws IOException, ApiException;

    ArticleList fetchSection(int channelId, boolean captions) throws IOException, ApiException;

    IssueList fetchPublication(String aPublicationId, String aLang, boolean changedInApp) throws IOException, ApiException;

    List<Asset> fetchList(String userId, int limit, boolean token) throws IOException, ApiException;

    void sync();

    /**
     * registerListener, addObserver and removeObserver all take the same Context and
     * ServiceCallback pair.
     */
    void registerListener(Context context, ServiceCallback callback);

    void saveSettings(Context context, Map<String, String> dict) throws IOException;

    void removeObserver(Context context, ServiceCallback callback);

    boolean verifyCredentials(String token, String appId) throws IOException, ApiException;

    void logout();

    void submitPurchase(Context context, JSONObject hashMap, ServiceCallback callback) throws IOException, ApiException;

    void scheduleTask(ItemCallback callback);

    void downloadAsync(String filePath, String customFilename, String jsonConfig, ItemCallback callback);

    ChannelList fetchSettings(boolean firstCall) throws IOException, ApiException;

    void syncPurchase(String productId, String receipt, String purchaseToken, String hashString,
                      boolean shouldNotify) throws IOException, ApiException;

    PublicationList fetchSubscription(int channelId) throws IOException, ApiException;

    ArticleList fetchSectionById(int channelId) throws IOException, ApiException;

    /**
     * Unlike most fetch methods, fetchProduct and getCurrentProduct declare no checked exceptions.
     */
    ConfigEditor fetchProduct(String typeName);

    IssueList fetchPublicationByName(String publicationId) throws IOException, ApiException;

    void clearSession(Context context, String param);

    IssueList fetchPublicationById(String sectionId, String push) throws IOException, ApiException;

    BundleCatalog fetchLibrary(String libraryName, boolean append) throws IOException, ApiException;

    BundleCatalog fetchLibraryCached(String nextPage, boolean parseContent) throws IOException, ApiException;

    IssueList fetchPublicationByCode(String channelId) throws IOException, ApiException;

    ArticleList fetchSectionByName(String titleText, boolean search) throws IOException, ApiException;

    boolean isFeatureEnabled(Context context, String countryId);

    ConfigEditor getCurrentProduct();

    boolean isEnabled(Context context, String key);

    ProductList fetchItem(int timelineId) throws IOException, ApiException;

    void addObserver(Context context, ServiceCallback callback);

    /**
     * Five ways to obtain a PurchasedTransactionList, differing in their starting point: an
     * Activity, a Context, a JSON object, or a user id string, optionally with a listener id.
     */
    PurchasedTransactionList loadPurchasesFromActivity(Activity parent, int userId) throws IOException, ApiException;

    PurchasedTransactionList loadPurchasesFromContext(Context context, int userId) throws IOException, ApiException;

    PurchasedTransactionList restorePurchases(Context context, String userId) throws IOException, ApiException;

    PurchasedTransactionList loadPurchasesFromJson(JSONObject purchases, int userId) throws IOException, ApiException;


    PurchasedTransactionList loadPurchasesForUser(Context context, String userId, String listenerId) throws IOException, ApiException;

    IssueList fetchPublicationByUrl(String url) throws IOException, ApiException;

    SearchHitList fetchEntity(int timelineId, String siteUrl) throws IOException, ApiException;

    SearchResultList fetchAccount(String siteUrl, String tokenDescription) throws IOException, ApiException;

    BillingInfo getUserProfile() throws IOException, ApiException;


    /**
     * Outcome of account-related calls: success carries an AppAccountList, failure only an error
     * string.
     */
    interface ServiceCallback {
        void onSuccess(AppAccountList usr);

        void onFailure(String error);
    }

    /**
     * Receives PurchaseError items through onItem and then a final onDone. scheduleTask and
     * downloadAsync take this callback.
     */
    interface ItemCallback {
        void onItem(PurchaseError object);

        void onDone();
    }

    /**
     * Supplies a token on demand; getToken may throw IOException, so getting a token can involve
     * I/O.
     */
    interface TokenSupplier {
        String getToken() throws IOException;
    }
}
