/*
 * Implements the service and image-loader interfaces by filling configured URL templates, running
 * the requests through one shared pipeline and returning parsed domain objects. Most fetches
 * create an empty domain object and wrap it in a CachedApiRequest or JsonApiRequest. They pass
 * that to executeWithRetry, which calls ensureSession first and, on an unauthorized reply, expires
 * the session and runs the request once more. Session state lives in the shared AuthInfo:
 * validateCredentials posts a token supplier's credentials and parses the reply into it, and
 * connectionOpener puts its token on every connection. Billing and account calls post JSON bodies
 * from buildBaseJson and parse replies with ApiResponse.parse. loadImage and loadBitmap do their
 * work on the task dispatcher and report through callbacks.
 */
package com.ralsavia.paperlitcore.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.ralsavia.paperlitcore.BooleanValue;
import com.ralsavia.paperlitcore.ContentListener;
import com.ralsavia.paperlitcore.configuration.AppConfiguration;
import com.ralsavia.paperlitcore.domain.AppAccountList;
import com.ralsavia.paperlitcore.domain.Asset;
import com.ralsavia.paperlitcore.domain.AssetList;
import com.ralsavia.paperlitcore.domain.AuthInfo;
import com.ralsavia.paperlitcore.domain.BillingInfo;
import com.ralsavia.paperlitcore.domain.BundleCatalog;
import com.ralsavia.paperlitcore.domain.BundleInfo;
import com.ralsavia.paperlitcore.domain.ChannelList;
import com.ralsavia.paperlitcore.domain.ConfigEditor;
import com.ralsavia.paperlitcore.domain.DeviceWhitelist;
import com.ralsavia.paperlitcore.domain.ArticleList;
import com.ralsavia.paperlitcore.domain.Gallery;
import com.ralsavia.paperlitcore.domain.GalleryList;
import com.ralsavia.paperlitcore.domain.IssueList;
import com.ralsavia.paperlitcore.domain.ModalInfo;
import com.ralsavia.paperlitcore.domain.OperationResult;
import com.ralsavia.paperlitcore.domain.ProductList;
import com.ralsavia.paperlitcore.domain.PublicationList;
import com.ralsavia.paperlitcore.domain.PurchasedTransactionList;
import com.ralsavia.paperlitcore.domain.SearchHitList;
import com.ralsavia.paperlitcore.domain.SearchResultList;
import com.ralsavia.paperlitcore.domain.UserAccount;
import com.ralsavia.paperlitcore.domain.error.PurchaseError;
import com.ralsavia.paperlitcore.manager.DeviceIdManager;
import com.ralsavia.paperlitcore.util.SocialConnector;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.ApplicationState;
import com.ralsavia.reader.download.cache.ConnectionOpener;
import com.ralsavia.reader.download.cache.PageCache;
import com.ralsavia.reader.executor.TaskDispatcher;
import com.ralsavia.reader.logging.Logger;
import com.ralsavia.reader.model.ImageLoader;
import com.ralsavia.reader.support.HttpConnectionHelper;
import com.ralsavia.reader.support.JsonDataObject;
import com.ralsavia.reader.support.RalsaviaUtilities;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One AuthInfo instance is shared by all calls, so a token renewed during one request is used by
 * every later request and connection.
 */
public class RalsaviaApi implements RalsaviaService, ImageLoader {
	/**
	 * Not final: submitPurchase, addObserver and removeObserver replace it with the parsed reply,
	 * and the invalid-id handler resets it.
	 */
	private AppAccountList account;
	private final AuthInfo authInfo;
	private final AppConfiguration configuration;
	private final PageCache pageCache;
	private final HttpConnectionHelper httpConnectionFactory = new HttpConnectionHelper();
	private final DeviceIdManager deviceIdProvider = DeviceIdManager.getInstance();
	private final TaskDispatcher taskDispatcher;
	/**
	 * isEnabled, loadPurchasesFromJson and getUserProfile use this stored context for device data.
	 * isEnabled uses it even though it also receives a context parameter.
	 */
	private Context context;
	private final DeviceInfo deviceDetails;
	
	/**
	 * Default credential source for ensureSession. When platform billing is disabled, it
	 * base64-decodes a configured value, splits the bytes into two streams and has the page cache
	 * decrypt them into a UTF-8 credential body. Otherwise it returns a fixed literal.
	 * downloadAsync replaces this field after a successful login, so later renewals post the
	 * user's credentials instead.
	 */
	private TokenSupplier tokenSupplier = new TokenSupplier() {
		
		@Override
		public String getToken() throws IOException {
			String credentials;
			
			if (!configuration.isPlatformBillingEnabled()) {
				byte[] base64 = Base64.decode(configuration.getPlatformUrl(), Base64.DEFAULT);
				InputStream[] streams = RalsaviaUtilities.splitStream(new ByteArrayInputStream(base64));
				
				credentials = RalsaviaUtilities.streamToString(pageCache.decryptStreams(streams[0], streams[1]), "UTF-8");
			} else {
				credentials = "NULL";
			}
			
			return credentials;
		}
	};
	
	/**
	 * Every request in this class opens its connection here, so the Bearer header carries whatever
	 * token AuthInfo holds at that moment. While the token is empty, for example before the first
	 * credential exchange, no Authorization header is added.
	 */
	private ConnectionOpener connectionOpener = new ConnectionOpener() {
		
		@Override
		public HttpURLConnection openConnection(String spec) throws IOException {
			HttpURLConnection connection = httpConnectionFactory.openConnection(spec);
			
			if (!TextUtils.isEmpty(authInfo.getAuthToken())) {
				Logger.debug("Api request: " + spec);
				connection.setRequestProperty("Authorization", "Bearer " + authInfo.getAuthToken());
			}
			
			return connection;
		}
	};
	
	/**
	 * Only stores collaborators and builds DeviceInfo from the app state; no network call happens
	 * until the first request triggers ensureSession.
	 */
	public RalsaviaApi(Context context, AppAccountList account, AuthInfo authInfo,
                       AppConfiguration configuration, PageCache pageCache,
                       ApplicationState appState, TaskDispatcher taskDispatcher) {
		super();
        this.context = context;
		this.account = account;
		this.authInfo = authInfo;
		this.configuration = configuration;
		this.pageCache = pageCache;
		this.taskDispatcher = taskDispatcher;
		this.deviceDetails = new DeviceInfo(appState);
	}
	
	/**
	 * Puts "?" before the first parameter when url has no query yet, otherwise "&", then "&"
	 * between the rest. For example, ("a?x=1", "b=2", "c=3") gives "a?x=1&b=2&c=3", and ("a",
	 * "b=2") gives "a?b=2". Values are appended exactly as given, and a null or empty parameter
	 * array returns url unchanged.
	 */
	private String appendQueryParams(String url, Object... queryParams) {
		if (queryParams != null && queryParams.length != 0) {
			boolean parameterApeneded = url.contains("?");
			url += (parameterApeneded ? "&" : "?") + queryParams[0];
			
			for (int i = 1; i < queryParams.length; i++) {
				url += "&" + queryParams[i];
			}
		}
		
		return url;
	}

	@Override
	public ConfigEditor getCurrentProduct() {
		return fetchProduct(configuration.getPlatformBundleId());
	}
	
	@Override
	public ConfigEditor fetchProduct(String uniqueId) {
		ConfigEditor result;
		
		// The session is checked before the request is built; executeRequest checks it again,
		// which costs nothing once the session is valid.
		ensureSession();
		
		String format = configuration.getPlatformTrackingId();
		format = RalsaviaUtilities.replaceToken(format, "{uniqueId}", uniqueId, true);
		ConfigEditor configEditor = new ConfigEditor();
		
		try {
			// The final true sits where other methods pass their invalidateCache flag, so this
			// fetch always passes true there.
			result = (ConfigEditor) executeWithRetry(new CachedApiRequest(configEditor, format, pageCache, true, connectionOpener, true));
		} catch (Exception e) {
			result = configEditor;
			ThrowableExtension.printStackTrace(e);
		}
		
		return result;
	}

	@Override
	public SearchHitList fetchEntity(int variantId, String searchTerm) throws IOException, ApiException {
		// The search term is appended raw after "query=", and the variant id then fills
		// {uniqueId}.
		String url = appendQueryParams(configuration.getReaderUrl(), "query=" + searchTerm);
		url = RalsaviaUtilities.replaceToken(url, "{uniqueId}", String.valueOf(variantId), true);
	
		SearchHitList hits = new SearchHitList();
		// No page cache is passed, so search results go straight through the request pipeline on
		// every call.
		return (SearchHitList) executeWithRetry(new CachedApiRequest(hits, url, null, false, connectionOpener));
	}
	
	@Override
	public SearchResultList fetchAccount(String publicationId, String searchTerm) throws IOException, ApiException {
		String url = configuration.getNewsstandSubscriptionUrl();
		
		// Publication ids and the trimmed term fill their tokens before plus signs are rewritten
		// below.
		url = RalsaviaUtilities.replaceToken(url, "{publicationIds}", publicationId, true);
		url = RalsaviaUtilities.replaceToken(url, "{search}", searchTerm.trim(), true);
		url = url.replaceAll("\\+", "%20"); // spaces encoded as + are sent as %20
	
		SearchResultList results = new SearchResultList();
		return (SearchResultList) executeWithRetry(new CachedApiRequest(results, url, null, false, connectionOpener));
	}
	
	@Override
	public PublicationList fetchSubscription(int issuesCount) throws IOException, ApiException {
		String url = configuration.getNewsstandLanguage();
	
		// issuesCount is sent unchanged as the startIndex query parameter.
		url = appendQueryParams(url, "startIndex=" + issuesCount);
	
		PublicationList list = new PublicationList();
		return (PublicationList) executeWithRetry(new CachedApiRequest(list, url, pageCache, true, connectionOpener, true));
	}
	
	@Override
	public boolean verifyCredentials(String deviceId, String code) throws IOException, ApiException {
		String url = configuration.getWhitelistUrl();
		DeviceWhitelist whitelist = new DeviceWhitelist();
		
		// The whole whitelist is downloaded. DeviceWhitelist.isWhitelisted then decides the match
		// for deviceId and code locally, not the server.
		whitelist = (DeviceWhitelist) executeWithRetry(new CachedApiRequest(whitelist, url, pageCache, true, connectionOpener, true));
		
		return whitelist.isWhitelisted(deviceId, code);
	}
	
	@Override
	public IssueList fetchPublicationByName(String publicationName) throws IOException, ApiException {
		DisplayMetrics displayMetrics = PPApplication.getInstance().getDisplayMetrics();
		PPApplication.DisplayType displayType = PPApplication.getDisplayType();

		IssueList issueList = new IssueList(displayMetrics, displayType);

		/*
		 * Url to fetch issues: the value {publicationId} is replaced by the publication code
		 */
		String format = configuration.getNewsstandProductId();
		// Here the publication token is replaced before any query parameters are added;
		// fetchPublicationByCode does it in the reverse order.
		String url = RalsaviaUtilities.replaceToken(format, "{publicationId}", publicationName, true);

		// The page size is always 20. status=published is added only when the configuration flag
		// is unset, so with the flag set the request has no status filter.
		url = appendQueryParams(url, new Object[] { "itemsPerPage=20" });

		if (!configuration.isFlagSet()) {
			url = appendQueryParams(url, new Object[] { "status=published" });
		}

		CachedApiRequest cachedApiRequest = new CachedApiRequest(issueList, url, pageCache, true, connectionOpener, true);
		return (IssueList) executeWithRetry(cachedApiRequest);
	}
	
	@Override
	public IssueList fetchPublicationByCode(String code) throws IOException, ApiException {
		DisplayMetrics displayMetrics = PPApplication.getInstance().getDisplayMetrics();
		PPApplication.DisplayType displayType = PPApplication.getDisplayType();

		IssueList issueList = new IssueList(displayMetrics, displayType);

		/*
		 * Url to fetch issues: the value {publicationId} is replaced by the publication code
		 */
		String format = configuration.getNewsstandProductId();
		format = appendQueryParams(format, new Object[] { "itemsPerPage=20" });

		if (!configuration.isFlagSet()) {
			format = appendQueryParams(format, new Object[] { "status=published" });
		}
		String url = RalsaviaUtilities.replaceToken(format, "{publicationId}", code, true);
		// Unlike fetchPublicationByName, which builds the same URL, this call passes no page
		// cache.
		CachedApiRequest cachedApiRequest = new CachedApiRequest(issueList, url, null, false, connectionOpener);
		return (IssueList) executeWithRetry(cachedApiRequest);
	}
	
	@Override
	public IssueList fetchPublicationByUrl(String address) throws IOException, ApiException {
		DisplayMetrics displayMetrics = PPApplication.getInstance().getDisplayMetrics();
		PPApplication.DisplayType displayType = PPApplication.getDisplayType();
	
		IssueList issueList = new IssueList(displayMetrics, displayType);
		
		// The address is used exactly as given, with no token replacement or query parameters.
		CachedApiRequest cachedApiRequest = new CachedApiRequest(issueList, address, pageCache, true, connectionOpener, true); 
		return (IssueList) executeWithRetry(cachedApiRequest);
	}

	@Override
	public IssueList fetchPublication(String publicationId, String publicationName, boolean invalidateCache)
			throws IOException, ApiException {
		DisplayMetrics displayMetrics = PPApplication.getInstance().getDisplayMetrics();
		PPApplication.DisplayType displayType = PPApplication.getDisplayType();
		
		IssueList issueList = new IssueList(displayMetrics, displayType);
		
		// publicationName is appended as a new path segment, and only after that is
		// {publicationId} replaced in the built string.
		Uri.Builder uriBuilder = Uri.parse(configuration.getNewsstandProductId()).buildUpon();
		uriBuilder.appendPath(publicationName);
		
		String url = uriBuilder.build().toString();
		url = RalsaviaUtilities.replaceToken(url, "{publicationId}", publicationId, true);
		
		// The caller's invalidateCache flag goes straight through to the cached request.
		return (IssueList) executeWithRetry(new CachedApiRequest(issueList, url, pageCache, true, connectionOpener, invalidateCache));
	}
	
	@Override
	public IssueList fetchPublicationById(String publicationId, String publicationName) throws IOException, ApiException {
		DisplayMetrics displayMetrics = PPApplication.getInstance().getDisplayMetrics();
		PPApplication.DisplayType displayType = PPApplication.getDisplayType();

		IssueList issueList = new IssueList(displayMetrics, displayType);

		Uri.Builder uriBuilder = Uri.parse(configuration.getNewsstandProductId()).buildUpon();
		uriBuilder.appendPath(publicationName);

		String url = uriBuilder.build().toString();
		url = RalsaviaUtilities.replaceToken(url, "{publicationId}", publicationId, true);

		// Builds the same URL as fetchPublication but uses the six-argument request form with
		// false in place of true and gives no invalidation choice.
		CachedApiRequest cachedApiRequest = new CachedApiRequest(issueList, url, pageCache, false, connectionOpener);
		return (IssueList) executeWithRetry(cachedApiRequest);
	}

	@Override
	public List<Asset> fetchList(String unique_id, int variant_id, boolean invalidateCache) throws IOException, ApiException {
		List<Asset> assets = new ArrayList<Asset>();
		
		String format = configuration.getNewsstandRegistrationUrl();
		format = RalsaviaUtilities.replaceToken(format, "{uniqueId}", unique_id, false);
		format = RalsaviaUtilities.replaceToken(format, "{variantId}", String.valueOf(variant_id), false);
		
		int startIndex = 0;
		int totalCount = -1;

		do {
			String url = appendQueryParams(format, new Object[] { "startIndex=" + startIndex });
			
			AssetList assetList = new AssetList();
			assetList = (AssetList) executeWithRetry(new CachedApiRequest(assetList, url, pageCache, true, connectionOpener, invalidateCache));
			
			List<Asset> catalog = assetList.getAssets();
	
			assets.addAll(catalog);
			
			int catalogCount = catalog.size();
			
			// -1 marks that the total has not been read yet, so later pages cannot change it.
			if (totalCount == -1) {
				totalCount = assetList.getInt("totalItems", catalogCount);
			}
			
			startIndex += assetList.getInt("itemsCount", catalogCount);
		} while (startIndex < totalCount);
		
		return assets;
	}
	
	@Override
	public BundleCatalog fetchLibraryCached(String searchTerm, boolean invalidateCache) throws IOException, ApiException {
		String url = buildSearchUrl(searchTerm);
		
		BundleCatalog result = new BundleCatalog();
		result = (BundleCatalog) executeWithRetry(new CachedApiRequest(result, url, null, false, connectionOpener));
		// Starts background caching of every poster image before the catalog is returned.
		prepareForCaching(result);
		
		return result;
	}

	@Override
	public BundleCatalog fetchLibrary(String url, boolean invalidateCache) throws IOException, ApiException {
		BundleCatalog result = new BundleCatalog();
		result = (BundleCatalog) executeWithRetry(new CachedApiRequest(result, url, null, false, connectionOpener));
		prepareForCaching(result);
		
		return result;
	}
	
	/**
	 * A null or empty term selects the unfiltered list endpoint. Otherwise the filter endpoint is
	 * used as a String.format pattern, and the term is inserted with spaces replaced by %20, so
	 * "new york" becomes "new%20york".
	 */
	private String buildSearchUrl(String searchTerm) {
		String url;
		
		if (TextUtils.isEmpty(searchTerm)) {
			url = configuration.getAppViewerListEndpoint();
		} else {
			url = String.format(configuration.getAppViewerFilterEndpoint(), searchTerm.replace(" ", "%20"));
		}
		
		return url;
	}
	
	/**
	 * prepareUrl runs only once, so a retry reuses the same URL. Only ERROR_UNAUTHORIZED causes a
	 * retry: resetSession marks the session expired, ensureSession inside executeRequest posts the
	 * credentials again, and a failure of the second attempt is thrown to the caller. Any other
	 * ApiException is rethrown unchanged.
	 */
	private JsonDataObject executeWithRetry(ApiRequest request) throws IOException, ApiException {
		request.prepareUrl();
		String url = request.getUrl();
		
		JsonDataObject response;
		
		try {
			Logger.debug("Executing API request: " + url);
			response = executeRequest(request);

			Logger.debug("API request success. Result: " + response.toString());
		} catch (ApiException e) {
			if (e.getDetail().equals(ApiResponse.ERROR_UNAUTHORIZED)) {
				resetSession();
				Logger.warn("Error executing API request: " + url + ". Retrying");
				response = executeRequest(request);
			} else {
				throw e;
			}
		}

		return response;
	}
	
	/**
	 * An expiry of -1 makes the next ensureSession treat the session as invalid. The token itself
	 * stays set, so connectionOpener keeps sending it until the renewal replaces it.
	 */
	private void resetSession() {
		authInfo.setExpiresInSeconds(-1L);
	}

	/**
	 * The boolean from ensureSession is not checked: if renewal fails, the request still runs with
	 * whatever token is currently held.
	 */
	private JsonDataObject executeRequest(ApiRequest request) throws ApiException, IOException {
		ensureSession();
		
		JsonDataObject response = request.execute();
		
		return response;
	}

	@Override
	public void downloadAsync(final String email, final String password, final String company, ItemCallback callback) {
		TokenSupplier supplier = new TokenSupplier() {
			
			@Override
			public String getToken() {
				return "{ \"company\":" + JSONObject.quote(company) + ", \"email\":" + JSONObject.quote(email)
						+ ", \"password\":" + JSONObject.quote(password) + "}";
			}
		};
		
		if (validateCredentials(supplier)) {
			tokenSupplier = supplier;
			
			callback.onDone();
		} else {
			// A failure is reported as an error item with a fixed message, not as an exception.
			callback.onItem(new PurchaseError() {
				
				@Override
				public String getMessage() {
					return "Invalid Credentials";
				}
			});
		}
	}

	@Override
	public void submitPurchase(Context ctx, JSONObject data, ServiceCallback serviceCallback) {
		try {
			addPayload(data, ctx);
			String url = configuration.getBillingKey();
	
			String content = RalsaviaUtilities.postContent(resolveUrl(url), data.toString(), connectionOpener);
	
			this.account = (AppAccountList) ApiResponse.parse(this.account, content);
			serviceCallback.onSuccess(account);
		} catch (ApiException e) {
			String message = e.getMessage();
			
			String[] errors = message.split(":");
			message = errors[errors.length - 1];
			
			Logger.error("Exception trying to authenticate user: " + message);
			serviceCallback.onFailure(message);
		} catch (Exception e) {
			String message = e.getMessage();
			
			String[] errors = message.split(":");
			message = errors[errors.length - 1];
			
			Logger.error("Exception trying to authenticate user: " + message);
			serviceCallback.onFailure(message);
		}
	}
	
	private String resolveUrl(String url) {
		return RalsaviaUtilities.replaceParameters(url);
	}
	
	@Override
	public void scheduleTask(ItemCallback callback) {
		Logger.debug("Checking session");
		
		boolean valid = System.currentTimeMillis() < authInfo.getExpirationTime()
				&& !TextUtils.isEmpty(authInfo.getAuthToken());

		if (valid) {
			callback.onDone();
		} else {
			callback.onItem(new PurchaseError() {
				
				@Override
				public String getMessage() {
					return TextUtils.isEmpty(authInfo.getAuthToken()) ? null : "Session Expired";
				}
			});
		}
	}
	
	@Override
	public void sync() {
		Logger.debug("Closing session");
		
		try {
			String url = configuration.getPlatformName();
			RalsaviaUtilities.fetchUrl(url, connectionOpener);
		} catch (IOException e) {
			Logger.error("Exception trying to send logout info to server: " + e.getMessage());
		}
		
		storeSession("", 0);
	}
	
	@Override
	public void registerListener(Context context, ServiceCallback serviceCallback) {

		try {
			JSONObject json = buildBaseJson(context);
			
			if(account.getAccount() == null) {
				Logger.debug("appAccountLogout - Problems trying to logout: Null account");
				if (serviceCallback != null) {
					serviceCallback.onFailure("Null account");
				}
			} else {
				String content = RalsaviaUtilities.postContent(resolveUrl(configuration.getBillingPublicKey()), json.toString(), connectionOpener);
				JSONObject ssoLogoutResult = new JSONObject(content);
				
				Logger.debug("appAccountLogout - ssoLogoutResult " + content);
				
				if(serviceCallback != null) {  
					boolean result = ssoLogoutResult.has("result") ? ssoLogoutResult.getBoolean("result") : false;
					if(result) {
						serviceCallback.onSuccess(account);
					} else {
						serviceCallback.onFailure("Error");
					}
				}
			}
		} catch (JSONException | IOException e) {
			Logger.debug("appAccountLogout - Problems trying to logout: " + e.getMessage());
			ThrowableExtension.printStackTrace(e);
		}
	}
	
	/**
	 * Expiry is written before the token. Both fields belong to the shared AuthInfo that
	 * ensureSession and connectionOpener read.
	 */
	private void storeSession(String token, int expires) {
		authInfo.setExpiresInSeconds(expires);
		this.authInfo.setAuthToken(token);
	}

	@Override
	public boolean isEnabled(Context context,String token) {

		boolean result = false;

		try {
			String url = configuration.getPushSenderId(); 
			OperationResult response = new OperationResult();
			JsonApiRequest service = new JsonApiRequest(response, resolveUrl(url), connectionOpener);
			JSONObject jsonData = service.getJsonObject();
			addDeviceInfo(jsonData, this.context); 
			service.put("pushToken", token);
			
			try {
				response = (OperationResult) executeWithRetry(service);
			} catch (ApiException e) {
				ThrowableExtension.printStackTrace(e);
			}
			result = response.isSuccess(); 
		} catch (IOException | JSONException e) {
			Logger.debug("RegisterPushToken - Problems registering: " + e.getMessage());
			ThrowableExtension.printStackTrace(e);
		}
		
		return result;
	}

	@Override
	public void saveSettings(Context context, Map<String, String> params) throws IOException {

		JSONObject data = null;
		try {
			data = buildBaseJson(context);
			
			for (String key : params.keySet()) {
				data.put(key, params.get(key));
			}
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}

		String url = configuration.getCustomBehaviours();
		RalsaviaUtilities.putContent(resolveUrl(url), data.toString(), connectionOpener);
	}
	
	@Override
	public void removeObserver(Context context, ServiceCallback serviceCallback) {

		try {
			String url = configuration.getBillingSubscriptionTerms();
			
			if(url != null) { 
				
				CachedApiRequest cachedApiRequest = new CachedApiRequest(this.account, url, null, false, connectionOpener);
				JsonDataObject response = executeWithRetry(cachedApiRequest);
				
				this.account = (AppAccountList) response;
				if(serviceCallback != null) { 
					serviceCallback.onSuccess(account);
				}
			}
		} catch (ApiException | IOException e) {
			String message = e.getMessage();
			Logger.debug("silentLogin - Problem: " + message);
			ThrowableExtension.printStackTrace(e);
			if(serviceCallback != null) {
				serviceCallback.onFailure(message);
			}
		}
		
	}

	@Override
	public void addObserver(Context context, ServiceCallback callback) {
		try {
			
			JSONObject data = buildBaseJson(context);
			String url = configuration.getBillingSubscriptionUrl();
	
			if(url != null) { 
				
				String content = RalsaviaUtilities.postContent(resolveUrl(url), data.toString(), connectionOpener);
				
				if(content != null) {
					account = (AppAccountList) ApiResponse.parse(account, content);
					
					if(callback != null) {  
						callback.onSuccess(account);
					}
				}
			}
		} catch (JSONException | ApiException | IOException | IllegalStateException e) {
			String message = e.getMessage();
			Logger.debug("SyncSSo - Problems syncing: " + message);
			ThrowableExtension.printStackTrace(e);
			if(callback != null) {
				callback.onFailure(message);
			}
		}
	}
	
	@Override
	public PurchasedTransactionList loadPurchasesForUser(Context context, String storeTransactionId,String issueUniqueID) throws IOException, ApiException {
		PurchasedTransactionList transactionsList = new PurchasedTransactionList();
		JSONObject jsonData = null;

		try {
			jsonData = buildBaseJson(context);
			jsonData.put("issueUniqueId", issueUniqueID);
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}

		String format = configuration.getBillingPurchaseUrl();
		String url = RalsaviaUtilities.replaceToken(format, "{storeTransactionId}", storeTransactionId, true);
	    String content = RalsaviaUtilities.postContent(resolveUrl(url), jsonData.toString(), connectionOpener);

		ApiResponse.parse(transactionsList, content);
		return transactionsList;
	}
	
	@Override
	public PurchasedTransactionList restorePurchases(Context context, String couponCode) throws IOException, ApiException {
		PurchasedTransactionList transactionsList = new PurchasedTransactionList();
		
		UserAccount userAccount = account.getAccount();
		JSONObject jsonData = null;

		try {
			jsonData = buildBaseJson(context);
			jsonData.put("couponCode", couponCode);
			jsonData.put("ralsaviaId", userAccount.getRalsaviaId());
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}
		
		String url = configuration.getBillingRestoreTransactionsUrl();
		
		String content = RalsaviaUtilities.putContent(resolveUrl(url), jsonData.toString(), connectionOpener);
		ApiResponse.parse(transactionsList, content);
		
		
		return transactionsList;
	}
	
	@Override
	public PurchasedTransactionList loadPurchasesFromContext(Context context, int startIndex) throws IOException {
		PurchasedTransactionList transactionsList = new PurchasedTransactionList();

		String url = configuration.getBillingRegistrationUrl();
		url = appendQueryParams(url, new Object[] { "startIndex=" + startIndex });
		
		try {
			CachedApiRequest cachedApiRequest = new CachedApiRequest(transactionsList, url, pageCache, true, connectionOpener,true);
			JsonDataObject response = executeWithRetry(cachedApiRequest);
			transactionsList = (PurchasedTransactionList) response;
		} catch (ApiException e) {
			ThrowableExtension.printStackTrace(e);
		}
		
		return transactionsList;
	}
	
	@Override
	public PurchasedTransactionList loadPurchasesFromActivity(final Activity activity, int startIndex) throws IOException, ApiException {
		PurchasedTransactionList transactionsList = new PurchasedTransactionList();

		String url = configuration.getBillingInAppTransactionsUrl();

		url = appendQueryParams(url, new Object[] { "startIndex=" + startIndex });
		
		try{
			
			CachedApiRequest cachedApiRequest = new CachedApiRequest(transactionsList, url, pageCache, true, connectionOpener, true);
			JsonDataObject response = executeWithRetry(cachedApiRequest);
			
			transactionsList = (PurchasedTransactionList) response;
		}catch (ApiException e) {
			/* the ralsaviaId is invalid */
			if(e.getDetail().equals(ApiResponse.ERROR_LOGIN_CREDENTIALS)) {
				Logger.warn("Error executing API request: " + url + ". The ralsaviaId is not valid");
				handleInvalidRalsaviaId(activity);
			} else {
				throw e;
			}
		}
		return transactionsList;
	}
	
	/**
	 * Non-Google accounts are reset at once. For Google logins a SocialConnector is connected. Its
	 * result callback logs out and its completion resets the account; an error resets it. A
	 * success converts the user object to credentials and submits them through submitPurchase, and
	 * the account is reset only if that submission fails.
	 */
	private void handleInvalidRalsaviaId(final Activity activity) {
		
		boolean isGoogleLogin = account.getAccount().isGoogleLogin();
		
		if(!isGoogleLogin) {
			account.resetAccount();
		} else {
			final SocialConnector socialConnector = new SocialConnector(activity, new ContentListener() {
				
				@Override
				public void onResult(SocialConnector connector) {
					connector.logout();
				}
				
				@Override
				public void onComplete() {
					account.resetAccount();
				}

				@Override
				public void onSuccess(JSONObject userObject) {
					JSONObject credentials = account.toCredentials(userObject);
					
					try {
						// submitPurchase already replaces this.account on success, so the empty
						// onSuccess has nothing left to do.
						submitPurchase(activity, credentials, new ServiceCallback() {
							
							@Override
							public void onSuccess(AppAccountList account) {
								
							}
							
							@Override
							public void onFailure(String errorMessage) {
								account.resetAccount();
							}
						});
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
						account.resetAccount();
					}
				}

				@Override
				public void onError(JSONObject errorInfo) {
					account.resetAccount();
				}
			});

			socialConnector.connect();
		}
	}

	@Override
	public PurchasedTransactionList loadPurchasesFromJson(JSONObject data, int startIndex) throws IOException, ApiException {
		PurchasedTransactionList list = new PurchasedTransactionList();
		
		UserAccount userAccount = account.getAccount();

		try {
			addDeviceInfo(data, context);
			data.put("storeType", RalsaviaUtilities.getStoreName());
			data.put("ralsaviaId",userAccount.getRalsaviaId());
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}

		String url = configuration.getBillingProductUrl();

		url = appendQueryParams(url, new Object[] { "startIndex=" + startIndex });
		String content = RalsaviaUtilities.postContent(resolveUrl(url), data.toString(),connectionOpener);
		
		ApiResponse.parse(list, content);
		
		return list;
	}
	
	/**
	 * Every body built here has deviceId at the top level and a payload object holding deviceId
	 * and bundleId.
	 */
	private JSONObject buildBaseJson(Context context) throws JSONException {

		JSONObject jsonData = new JSONObject();

		addPayload(jsonData, context);
		
		return jsonData;
	}
	
	private void addPayload(JSONObject data, Context context) throws JSONException {
		JSONObject payload = new JSONObject();
		
		addDeviceInfo(payload, context);
		data.put("payload", payload);
		data.put("deviceId", deviceIdProvider.getDeviceId(context));
	}
	
	private void addDeviceInfo(JSONObject data, Context context) throws JSONException {
		data.put("deviceId", deviceIdProvider.getDeviceId(context));
		data.put("bundleId", RalsaviaUtilities.getBundleId());
	}
	
	@Override
	public void loadImage(final String galleryId, final ImageLoader.ResultCallback callback) {
		taskDispatcher.execute(new Runnable() {
			
			@Override
			public void run() {
				String galleryName = null;
				String galleryUrl = null;

				String format = configuration.getGalleryUrl();

				String url = RalsaviaUtilities.replaceToken(format, "{galleryId}", galleryId, true);

				try {
					GalleryList galleryList = new GalleryList();
					galleryList = (GalleryList) executeWithRetry(new CachedApiRequest(galleryList, url, pageCache, true, connectionOpener));

					List<Gallery> galleries = galleryList.getGalleries();
					Gallery gallery = galleries.get(0);

					if (gallery != null) {
						galleryUrl = gallery.getGalleryUrl();
						galleryName = gallery.getGalleryName();
					}
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}

				callback.onResult(galleryUrl, galleryName);
			}
		});
	}
	
	@Override
	public ProductList fetchItem(int startIndex) throws IOException, ApiException {
		ProductList productList = new ProductList();

		String url = configuration.getBillingRedeemUrl();
		
		url = appendQueryParams(url, new Object[] { "startIndex=" + startIndex });
		
		CachedApiRequest cachedApiRequest = new CachedApiRequest(productList, url, pageCache, true, connectionOpener);
		JsonDataObject response = executeWithRetry(cachedApiRequest);
		
		productList = (ProductList) response;

		return productList;
	}
	
	@Override
	public void setToken(String token) {
		Logger.debug("Forcing auth token");
		storeSession(token, Integer.MAX_VALUE);
	}

	
	@Override
	public BillingInfo getUserProfile() throws IOException, ApiException {
		BillingInfo result = new BillingInfo();
		
		JSONObject jsonData = new JSONObject();
		
		try {
			addPayload(jsonData, context);
			String url = configuration.getStartupImageUrl();
	        String content = RalsaviaUtilities.postContent(resolveUrl(url), jsonData.toString(), connectionOpener);
	        result = (BillingInfo) ApiResponse.parse(result, content);
        } catch (JSONException e) {
        	String message = e.getMessage();
			String[] errors = message.split(":");
			message = errors[errors.length - 1];
			
			Logger.error("Exception trying to get startup setup data: " + message);
        }
		
		return result;
	}
	
	@Override
	public ModalInfo fetchCatalog() throws IOException, ApiException {
		ModalInfo logoList = new ModalInfo();
		
		String url = configuration.getStartupTextUrl();
		return (ModalInfo) executeWithRetry(new CachedApiRequest(logoList, url, pageCache, true, connectionOpener, true));
	}
	
	@Override
	public ChannelList fetchSettings(boolean invalidateCache) throws IOException, ApiException {
		ChannelList result = new ChannelList();
		
		String url = configuration.getFeedChannelsUrl();
		result = (ChannelList) executeWithRetry(new CachedApiRequest(result, url, pageCache, true, connectionOpener, invalidateCache));
		
		return result;
	}
	
	@Override
	public ArticleList fetchSection(int channelId, boolean invalidateCache)	throws IOException, ApiException {
		
		ArticleList itemList = new ArticleList();
		
		String url = configuration.getFeedItemsUrl();
		url = RalsaviaUtilities.replaceToken(url, "{channelId}", String.valueOf(channelId), true);
		
		return (ArticleList) executeWithRetry(new CachedApiRequest(itemList, url, pageCache, true, connectionOpener, invalidateCache));
	}
	
	@Override
	public ArticleList fetchSectionById(int channelId) throws IOException, ApiException {
		
		ArticleList itemList = new ArticleList();
		
		String url = configuration.getFeedItemsUrl();
		url = RalsaviaUtilities.replaceToken(url, "{channelId}", String.valueOf(channelId), true);
		
		return (ArticleList) executeWithRetry(new CachedApiRequest(itemList, url, null, false, connectionOpener));
	}
	
	@Override
	public ArticleList fetchSectionByName(String address, boolean invalidateCache) throws IOException, ApiException {
		
		ArticleList itemList = new ArticleList();
		
		return (ArticleList) executeWithRetry(new CachedApiRequest(itemList, address, pageCache, true, connectionOpener, invalidateCache));
	}
	
	/**
	 * Starts an asynchronous cache load for each non-empty poster URL with no callback, so the
	 * catalog is returned without waiting for the images.
	 */
	private void prepareForCaching(BundleCatalog result) {
		for(BundleInfo item : result.getBundleList().getBundles()) {
			String image = item.getPosterUrl();
			
			if(!TextUtils.isEmpty(image)) {
				pageCache.getCachedUrlAsync(image, null);
			}
		}
	}
	
	/**
	 * A session counts as valid only while the current time is before the expiration time and a
	 * token is held. Otherwise the current token supplier is posted again. Callers in this class
	 * ignore the returned flag.
	 */
	private boolean ensureSession() {
		Logger.debug("Checking session");
		
		boolean valid = System.currentTimeMillis() < authInfo.getExpirationTime()
				&& !TextUtils.isEmpty(authInfo.getAuthToken());
		
		if (!valid) {
			valid = validateCredentials(tokenSupplier);
		}
		
		return valid;
	}
	
	/**
	 * Posts the supplier's credentials as the raw request body and parses the reply into the
	 * shared authInfo, which is where a new token and expiry come from. An IOException from the
	 * supplier or the post, or an ApiException from parsing, is logged and makes the method return
	 * false.
	 */
	private boolean validateCredentials(TokenSupplier supplier) {
		boolean valid = false;
		
		try {
			String credentials = supplier.getToken();
			String url = configuration.getPlatformApiKey();
			
	        String content = RalsaviaUtilities.postContent(resolveUrl(url), credentials, connectionOpener);
	        ApiResponse.parse(authInfo, content);
	        
	        valid = true;
		} catch (IOException e) {
			Logger.error("Exception trying to validate credentials: " + e.getMessage());
		} catch (ApiException e) {
			Logger.error("Exception trying to validate credentials: " + e.getMessage());
		}
		
		return valid;
	}
	
	@Override
	public void initializeSession(Context context, String publicationId, String issueId, String storeTransactionId, String userEmail, String userName) {
		String url = configuration.getReportsUrl();
		
		try {
			JSONObject jsonData = buildBaseJson(context);
			
			jsonData.put("publicationId", publicationId);
			jsonData.put("issueId", issueId);
			jsonData.put("storeTransactionId", storeTransactionId);
			jsonData.put("userEmail", userEmail);
			jsonData.put("username", userName);
			
			RalsaviaUtilities.postContent(resolveUrl(url), jsonData.toString(), connectionOpener);
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (IOException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
	
	@Override
	public void clearSession(Context context, String modalText) {
		try {
			JSONObject jsonData = buildBaseJson(context);
			
			jsonData.put("modalId", modalText);
			String url = configuration.getStartupLogoUrl();
			
			RalsaviaUtilities.putContent(resolveUrl(url), jsonData.toString(), connectionOpener);
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		} catch (IOException e) {
			ThrowableExtension.printStackTrace(e);
		}
	}
	
	@Override
	public void syncPurchase(String email, String username, String subject, String feedback, boolean consent)
	        throws IOException, ApiException {
		String url = configuration.getSupportContactUrl();
		JsonApiRequest service = new JsonApiRequest(url, connectionOpener);
		
		service.put("from", email);
		service.put("userName", username);
		service.put("subject", subject);
		service.put("body", feedback);
		service.put("details", deviceDetails.toJson());
		service.put("privacy", Boolean.valueOf(consent));
		
		executeWithRetry(service);
    }
	
	@Override
	public void loadBitmap(final String issueId, final String publicationId, final int pageNumber, final BitmapCallback callback) {
		taskDispatcher.execute(new Runnable() {
			
			@Override
			public void run() {
				String format = configuration.getNewsstandAppId();
				
				if (!TextUtils.isEmpty(format)) {
					String url = format;
					
					url = RalsaviaUtilities.replaceToken(url, "{publicationId}", publicationId, true);
					url = RalsaviaUtilities.replaceToken(url, "{issueId}", issueId, true);
					url = RalsaviaUtilities.replaceToken(url, "{pageNumber}", "" + pageNumber, true);
					url = RalsaviaUtilities.replaceToken(url, "{size}", "large", false) + "&accessToken=" + authInfo.getAuthToken();
					
                    try {
						Bitmap bitmap = PageCache.getInstance().getBitmapFromDiskCache(url, true, true);
						if (bitmap != null) {
							callback.onBitmap(bitmap);
							
							return;
						}
					} catch (IOException e) {
						ThrowableExtension.printStackTrace(e);
					}
				}
				
				callback.onError();
			}
		});
	}
	
	@Override
	public boolean isFeatureEnabled(Context context,String uniqueId) {
        String format = configuration.getNewsstandAutoRenewUrl();
        format = RalsaviaUtilities.replaceToken(format, "{uniqueId}", uniqueId, false);
        String url = RalsaviaUtilities.replaceParameters(format);

        boolean result = true;

        try {
            BooleanValue value = new BooleanValue();
            value = (BooleanValue) executeWithRetry(new CachedApiRequest(value, url, pageCache, false, connectionOpener, false));
            result = value.getValue();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (ApiException e) {
            ThrowableExtension.printStackTrace(e);
        }

        return result;
    }
	
	@Override
	public void logout() {
		String url = configuration.getBillingMerchantId();
		
		if (!TextUtils.isEmpty(url)) {
			url = RalsaviaUtilities.replaceParameters(url);

			BooleanValue response = new BooleanValue();

			try {
				executeWithRetry(new CachedApiRequest(response, url, pageCache, false, connectionOpener, false));
			} catch (IOException e) {
				ThrowableExtension.printStackTrace(e);
			} catch (ApiException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
	}
}
