/*
 * Runs one static HTTP server whose single context sends every request to handle, which reads the
 * body, parses the raw query and branches on the path: files, page images, short links, galleries
 * and the flat configuration are answered there, and API paths go to route once hasSession accepts
 * the token. Route builds a JSON value, mostly a page of items filtered from data files reread on
 * each call, and wraps it in the success envelope. Sessions, redeemed coupons, contact messages
 * and short links stay in static collections while the process runs, and any RuntimeException
 * becomes a 500 error envelope.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend: a small HTTP server on 127.0.0.1 (port 8089, or -Dbackend.port) serving the endpoints
 * the app calls from the data files under stubs/backend/data (-Dbackend.data). The settings assets point every URL here.
 * <ul>
 * <li>/api/... answers in the app's envelope {"error":false,"data":...}; every call but the session call needs a
 * session token (header "Authorization: Bearer" or query "accessToken") that POST /api/session hands out for known
 * credentials (data/credentials.json).</li>
 * <li>Lists are paged by startIndex/itemsPerPage (totalItems, itemsCount, nextPage) and issues are filtered by status.</li>
 * <li>Purchases, transactions and receipts answer unpaid (no purchases); a known coupon (data/coupons.json) unlocks its
 * product for the device that redeems it (the device's transactions then list it), any other is refused; account sign-in refuses (a plain stand-in). The
 * download authorization (/api/issues/ID/authorization?deviceId=D) allows the free issues and those of the coupons that
 * D redeemed, and is printed; so are the download reports.</li>
 * <li>Contact messages sent to /api/support/contact are kept while the server runs; a GET there lists them.</li>
 * <li>/files/... and /pages/... serve the issue files and cover images; issue parts are stored in the "v1" format.
 * /configuration serves the reader's flat configuration. With -Dbackend.pause=MILLIS the issue files (.pdf, .zip) go
 * out in chunks of 100 bytes with that pause between them, as over a slow line, so that a download can be seen going
 * on; -Dbackend.refuse=PATH,... names files under files/ (e.g. 1003/issue.zip) refused (404) the first time each is
 * asked, as a transfer that fails once, and served after.</li>
 * <li>/short?url=...&amp;platform=... shortens a shared link (social-urlshortener-url): it keeps the link under a new
 * /s/N address, which redirects to it, and answers {"sharingShortUrl":...}, a mailto: with that address for "mail".</li>
 * <li>/oauth/... stands in for Twitter's sign-in (twitter4j.properties points twitter4j here): it refuses.</li>
 * <li>/gallery/pubsgallery-post.php?galleryId=N answers the post of gallery N (data/galleries.json): its attachments,
 * each with its images by size, title and description, as the native gallery reads them.</li>
 * </ul>
 */
public final class BackendServer {

	public static final int DEFAULT_PORT = 8089;
	private static final int DEFAULT_PAGE_SIZE = 20;
	private static final long TOKEN_SECONDS = 3600;
	private static final Pattern ISSUES = Pattern.compile("/api/publications/([^/]+)/issues(?:/([^/]+))?");
	private static final Pattern ISSUE_PAGE = Pattern.compile("/pages/issues/([^/]+)/(\\d+)");
	private static final Pattern PUBLICATION_PAGE = Pattern.compile("/pages/publications/([^/]+)/issues/([^/]+)/(\\d+)");
	private static final Pattern ASSETS = Pattern.compile("/api/variants/(\\d+)/assets");
	private static final Pattern ISSUE_SEARCH = Pattern.compile("/api/variants/(\\d+)/search");
	private static final Pattern AUTHORIZATION = Pattern.compile("/api/issues/([^/]+)/authorization");
	private static final Pattern CHANNEL_ITEMS = Pattern.compile("/api/feed/channels/(\\d+)/items");
	private static final Pattern GALLERY = Pattern.compile("/api/galleries/(\\d+)");
	private static final Map<String, Long> sessions = new ConcurrentHashMap<>();
	/** Redeemed coupons: the transaction given to each device ("deviceId/code"). */
	private static final Map<String, JsonObject> redeemed = new ConcurrentHashMap<>();
	private static final JsonArray contactMessages = new JsonArray();
	/** Shortened links, the long link of /s/N at index N. */
	private static final java.util.List<String> shortLinks = new java.util.concurrent.CopyOnWriteArrayList<>();
	/** The files of -Dbackend.refuse refused so far. */
	private static final java.util.Set<String> refused = ConcurrentHashMap.newKeySet();
	private static HttpServer server;
	private static int port;

	private BackendServer() {
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("Backend stand-in on http://127.0.0.1:" + port + "/");
	}

	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		port = Integer.getInteger("backend.port", DEFAULT_PORT);
		refused.clear();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", BackendServer::handle);
		server.setExecutor(Executors.newCachedThreadPool(task -> {
			Thread thread = new Thread(task, "backend");
			thread.setDaemon(true);
			return thread;
		}));
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		try {
			byte[] body;
			try (InputStream in = exchange.getRequestBody()) {
				body = in.readAllBytes();
			}
			String path = exchange.getRequestURI().getPath();
			Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
			if (path.equals("/configuration")) {
				// The reader's flat configuration (pp_configuration_url), checked for updates on resume.
				serveFile(exchange, new File(root(), "legacy-configuration.json"));
			} else if (path.equals("/short") && query.get("url") != null) {
				shortLinks.add(query.get("url"));
				String link = "http://127.0.0.1:" + port + "/s/" + (shortLinks.size() - 1);
				JsonObject shortened = new JsonObject();
				shortened.addProperty("sharingShortUrl", "mail".equals(query.get("platform")) ? "mailto:?body=" + link : link);
				respond(exchange, 200, "application/json", shortened.toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.matches("/s/\\d+") && Integer.parseInt(path.substring(3)) < shortLinks.size()) {
				exchange.getResponseHeaders().set("Location", shortLinks.get(Integer.parseInt(path.substring(3))));
				respond(exchange, 302, "text/plain", new byte[0]);
			} else if (path.startsWith("/oauth/")) {
				System.out.println("backend: Twitter sign-in refused: " + path);
				respond(exchange, 401, "text/plain", "Sign-in is not available".getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/files/") && Arrays.asList(System.getProperty("backend.refuse", "").split(","))
					.contains(path.substring("/files/".length())) && refused.add(path)) {
				System.out.println("backend: file refused: " + path);
				respond(exchange, 404, "application/json", error("Not found", "error.notFound"));
			} else if (path.equals("/gallery/pubsgallery-post.php") && query.get("galleryId") != null) {
				JsonArray gallery = gallery(Integer.parseInt(query.get("galleryId")));
				if (gallery.size() == 0) {
					respond(exchange, 404, "application/json", error("Not found: " + path, "error.notFound"));
				} else {
					JsonObject post = new JsonObject();
					post.add("post", gallery.get(0).getAsJsonObject().get("post"));
					respond(exchange, 200, "application/json", post.toString().getBytes(StandardCharsets.UTF_8));
				}
			} else if (path.startsWith("/files/")) {
				serveFile(exchange, resolve(path.substring("/files/".length())));
			} else if (path.startsWith("/pages/")) {
				servePage(exchange, path);
			} else if (path.equals("/api/session") || path.equals("/appviewer/bundles")) {
				route(exchange, path, query, new String(body, StandardCharsets.UTF_8));
			} else if (path.startsWith("/api/")) {
				if (!hasSession(exchange, query)) {
					respond(exchange, 401, "application/json", error("Session token missing or expired", "error.unauthorized"));
				} else {
					route(exchange, path, query, new String(body, StandardCharsets.UTF_8));
				}
			} else {
				respond(exchange, 404, "application/json", error("Not found: " + path, "error.notFound"));
			}
		} catch (RuntimeException e) {
			respond(exchange, 500, "application/json", error(String.valueOf(e), "error.server"));
		}
	}

	private static void route(HttpExchange exchange, String path, Map<String, String> query, String body) throws IOException {
		String method = exchange.getRequestMethod();
		Matcher m;
		JsonElement data;
		if (path.equals("/api/session") && method.equals("POST")) {
			data = openSession(body);
			if (data == null) {
				respond(exchange, 401, "application/json", error("Invalid credentials", "error.login.credentials"));
				return;
			}
		} else if (path.equals("/api/session/revoke")) {
			sessions.remove(token(exchange, query));
			data = new JsonObject();
		} else if (path.equals("/api/configuration")) {
			data = read("configuration.json");
		} else if (path.equals("/api/whitelist")) {
			data = page(read("whitelist.json").getAsJsonArray("items"), query, exchange);
		} else if (path.equals("/api/publications")) {
			data = page(read("publications.json").getAsJsonArray("items"), query, exchange);
		} else if ((m = ISSUES.matcher(path)).matches()) {
			data = page(issues(m.group(1), m.group(2), query.get("status")), query, exchange);
		} else if ((m = ASSETS.matcher(path)).matches()) {
			data = page(variantAssets(Integer.parseInt(m.group(1))), query, exchange);
		} else if ((m = ISSUE_SEARCH.matcher(path)).matches()) {
			data = searchVariant(Integer.parseInt(m.group(1)), query.getOrDefault("query", ""));
		} else if (path.equals("/api/search")) {
			data = page(searchIssues(query.getOrDefault("publicationIds", ""), query.getOrDefault("search", "")), query, exchange);
		} else if ((m = AUTHORIZATION.matcher(path)).matches()) {
			data = authorization(m.group(1), query.getOrDefault("deviceId", ""));
			System.out.println("backend: download authorization of " + m.group(1) + ": " + data);
		} else if (path.equals("/api/feed/channels")) {
			data = page(read("feed.json").getAsJsonArray("channels"), query, exchange);
		} else if ((m = CHANNEL_ITEMS.matcher(path)).matches()) {
			data = page(channelItems(Integer.parseInt(m.group(1))), query, exchange);
		} else if ((m = GALLERY.matcher(path)).matches()) {
			data = page(gallery(Integer.parseInt(m.group(1))), query, exchange);
		} else if (path.equals("/appviewer/bundles")) {
			data = page(bundles(query.getOrDefault("search", "")), query, exchange);
		} else if (path.startsWith("/api/billing/")) {
			// Unpaid: no transactions but a device's redeemed coupons, receipts and consumptions register nothing; the
			// subscriptions on sale are those of subscriptions.json; a coupon of coupons.json unlocks its product.
			if (path.equals("/api/billing/coupons")) {
				JsonObject transaction = redeem(body);
				if (transaction == null) {
					respond(exchange, 200, "application/json", error("The coupon is not valid", "error.coupon.invalid"));
					return;
				}
				JsonArray items = new JsonArray();
				items.add(transaction);
				data = page(items, query, exchange);
			} else if (path.equals("/api/billing/device/transactions")) {
				data = page(redeemedBy(query.getOrDefault("deviceId", "")), query, exchange);
			} else if (path.equals("/api/billing/subscriptions")) {
				data = page(read("subscriptions.json").getAsJsonArray("items"), query, exchange);
			} else {
				data = page(new JsonArray(), query, exchange);
			}
		} else if (path.equals("/api/account/login")) {
			respond(exchange, 200, "application/json", error("Sign-in is not available", "error.login.credentials"));
			return;
		} else if (path.equals("/api/account/logout")) {
			respond(exchange, 200, "application/json", "{\"result\":true}".getBytes(StandardCharsets.UTF_8));
			return;
		} else if (path.startsWith("/api/account")) {
			data = page(new JsonArray(), query, exchange);
		} else if (path.equals("/api/startup/setup")) {
			data = page(new JsonArray(), query, exchange);
		} else if (path.equals("/api/startup/modal") && method.equals("GET")) {
			data = JsonParser.parseString("{\"modalId\":\"\",\"showing\":false,\"forced\":false,\"viewUrl\":\"\"}");
		} else if (path.equals("/api/support/contact") && method.equals("GET")) {
			synchronized (contactMessages) {
				data = page(contactMessages.deepCopy(), query, exchange);
			}
		} else if (path.equals("/api/support/contact")) {
			synchronized (contactMessages) {
				contactMessages.add(JsonParser.parseString(body));
			}
			System.out.println("backend: contact message stored: " + body);
			data = new JsonObject();
		} else if (path.equals("/api/startup/modal") || path.equals("/api/reports/download") || path.equals("/api/push/token")
				|| path.equals("/api/dpm/token")) {
			// Accepted and dropped: modal dismissals, download reports, push tokens, DPM settings (reports and settings printed).
			if (path.equals("/api/dpm/token")) {
				System.out.println("backend: DPM settings received: " + body);
			} else if (path.equals("/api/reports/download")) {
				System.out.println("backend: download report received: " + body);
			}
			respond(exchange, 200, "application/json", "{\"error\":false,\"result\":\"success\"}".getBytes(StandardCharsets.UTF_8));
			return;
		} else {
			respond(exchange, 404, "application/json", error("Not found: " + path, "error.notFound"));
			return;
		}
		JsonObject envelope = new JsonObject();
		envelope.addProperty("error", false);
		envelope.add("data", data);
		respond(exchange, 200, "application/json", envelope.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** A token for credentials listed in credentials.json, or null. */
	private static JsonElement openSession(String body) {
		JsonElement credentials;
		try {
			credentials = JsonParser.parseString(body);
		} catch (RuntimeException e) {
			return null;
		}
		for (JsonElement known : read("credentials.json").getAsJsonArray("items")) {
			if (known.equals(credentials)) {
				String token = UUID.randomUUID().toString();
				sessions.put(token, System.currentTimeMillis() + TOKEN_SECONDS * 1000);
				JsonObject session = new JsonObject();
				session.addProperty("accessToken", token);
				session.addProperty("expiresInSeconds", TOKEN_SECONDS);
				JsonArray items = new JsonArray();
				items.add(session);
				JsonObject result = new JsonObject();
				result.add("items", items);
				return result;
			}
		}
		return null;
	}

	/**
	 * The transaction that a known coupon code (coupons.json) gives the device that redeems it, recorded once per device
	 * and code; null for an unknown or missing code.
	 */
	private static JsonObject redeem(String body) {
		JsonObject request;
		try {
			request = JsonParser.parseString(body).getAsJsonObject();
		} catch (RuntimeException e) {
			return null;
		}
		String code = string(request, "couponCode");
		for (JsonElement element : read("coupons.json").getAsJsonArray("items")) {
			JsonObject coupon = element.getAsJsonObject();
			if (!code.isEmpty() && code.equalsIgnoreCase(string(coupon, "couponCode"))) {
				return redeemed.computeIfAbsent(string(request, "deviceId") + "/" + string(coupon, "couponCode"), key -> {
					JsonObject consumptions = new JsonObject();
					consumptions.add("issues", coupon.get("issues"));
					JsonObject transaction = new JsonObject();
					transaction.add("product", coupon.get("product"));
					transaction.add("consumptions", consumptions);
					transaction.addProperty("reason", "coupon");
					transaction.addProperty("storeTransactionId", "coupon-" + UUID.randomUUID());
					transaction.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
					return transaction;
				});
			}
		}
		return null;
	}

	private static String token(HttpExchange exchange, Map<String, String> query) {
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		if (header != null && header.startsWith("Bearer ")) {
			return header.substring("Bearer ".length()).trim();
		}
		return query.getOrDefault("accessToken", "");
	}

	private static boolean hasSession(HttpExchange exchange, Map<String, String> query) {
		Long expiry = sessions.get(token(exchange, query));
		return expiry != null && expiry > System.currentTimeMillis();
	}

	/** The publication's issues, newest first as stored; one issue when issueId is given; only those of the status asked. */
	private static JsonArray issues(String publicationId, String issueId, String status) {
		JsonArray result = new JsonArray();
		for (JsonElement element : read("issues.json").getAsJsonArray("items")) {
			JsonObject issue = element.getAsJsonObject();
			if (publicationId.equals(string(issue, "publicationId"))
					&& (issueId == null || issueId.equals(string(issue, "issueId")))
					&& (status == null || status.equals(string(issue, "status")))) {
				result.add(issue);
			}
		}
		return result;
	}

	private static JsonObject findIssue(String uniqueId) {
		for (JsonElement element : read("issues.json").getAsJsonArray("items")) {
			if (uniqueId.equals(string(element.getAsJsonObject(), "uniqueId"))) {
				return element.getAsJsonObject();
			}
		}
		return null;
	}

	private static JsonArray variantAssets(int variantId) {
		JsonArray result = new JsonArray();
		for (JsonElement element : read("assets.json").getAsJsonArray("items")) {
			if (element.getAsJsonObject().get("variantId").getAsInt() == variantId) {
				result.add(element);
			}
		}
		return result;
	}

	/**
	 * Free issues may be downloaded, and an issue for sale by the device that redeemed a coupon for it; no other, as
	 * nothing is ever bought here.
	 */
	private static JsonElement authorization(String uniqueId, String deviceId) {
		JsonObject issue = findIssue(uniqueId);
		if (issue == null) {
			return new JsonPrimitive(false);
		}
		boolean allowed = !issue.get("isForSale").getAsBoolean();
		for (JsonElement transaction : redeemedBy(deviceId)) {
			allowed |= transaction.getAsJsonObject().getAsJsonObject("consumptions").getAsJsonArray("issues").contains(issue.get("issueId"));
		}
		return new JsonPrimitive(allowed);
	}

	/** The device's transactions: those of the coupons it redeemed. */
	private static JsonArray redeemedBy(String deviceId) {
		JsonArray transactions = new JsonArray();
		redeemed.forEach((key, transaction) -> {
			if (key.startsWith(deviceId + "/")) {
				transactions.add(transaction);
			}
		});
		return transactions;
	}

	/** Hits of the words in the variant's page texts (texts.json): the page, the words found and a snippet. */
	private static JsonObject searchVariant(int variantId, String search) {
		JsonArray hits = new JsonArray();
		JsonObject texts = read("texts.json");
		JsonArray pages = texts.has(String.valueOf(variantId)) ? texts.getAsJsonArray(String.valueOf(variantId)) : new JsonArray();
		String[] words = words(search);
		for (int page = 0; page < pages.size(); page++) {
			String text = pages.get(page).getAsString();
			JsonArray found = new JsonArray();
			int first = -1;
			for (String word : words) {
				int at = text.toLowerCase(Locale.ROOT).indexOf(word);
				if (at >= 0) {
					found.add(text.substring(at, at + word.length()));
					first = first < 0 ? at : Math.min(first, at);
				}
			}
			if (found.size() > 0) {
				JsonObject hit = new JsonObject();
				hit.add("words", found);
				hit.addProperty("pageId", page + 1);
				hit.addProperty("highlight", text.substring(Math.max(0, first - 30), Math.min(text.length(), first + 60)));
				hits.add(hit);
			}
		}
		JsonObject result = new JsonObject();
		result.add("hits", hits);
		return result;
	}

	/** The published issues of the given publications whose page texts hold the search words, with the number of hits. */
	private static JsonArray searchIssues(String publicationIds, String search) {
		JsonArray result = new JsonArray();
		String[] words = words(search);
		JsonObject texts = read("texts.json");
		for (String publicationId : publicationIds.split(",")) {
			for (JsonElement element : issues(publicationId.trim(), null, "published")) {
				JsonObject issue = element.getAsJsonObject();
				int found = 0;
				for (JsonElement variant : issue.getAsJsonArray("variants")) {
					String variantId = string(variant.getAsJsonObject(), "variantId");
					if (texts.has(variantId) && words.length > 0) {
						for (JsonElement page : texts.getAsJsonArray(variantId)) {
							for (String word : words) {
								found += page.getAsString().toLowerCase(Locale.ROOT).contains(word) ? 1 : 0;
							}
						}
					}
				}
				if (found > 0) {
					JsonObject hit = issue.deepCopy();
					hit.addProperty("resultFound", found);
					result.add(hit);
				}
			}
		}
		return result;
	}

	private static JsonArray channelItems(int channelId) {
		JsonArray result = new JsonArray();
		for (JsonElement element : read("feed.json").getAsJsonArray("items")) {
			if (element.getAsJsonObject().get("channelId").getAsInt() == channelId) {
				result.add(element);
			}
		}
		return result;
	}

	private static JsonArray gallery(int galleryId) {
		JsonArray result = new JsonArray();
		for (JsonElement element : read("galleries.json").getAsJsonArray("items")) {
			if (element.getAsJsonObject().get("galleryId").getAsInt() == galleryId) {
				result.add(element);
			}
		}
		return result;
	}

	private static JsonArray bundles(String search) {
		JsonArray result = new JsonArray();
		for (JsonElement element : read("bundles.json").getAsJsonArray("items")) {
			if (string(element.getAsJsonObject(), "bundleName").toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT))) {
				result.add(element);
			}
		}
		return result;
	}

	/** One page of the items, from startIndex (0) with itemsPerPage (20) of them, and the link to the next page. */
	static JsonObject page(JsonArray all, Map<String, String> query, HttpExchange exchange) {
		int start = Math.max(0, intParam(query, "startIndex", 0));
		int size = Math.max(1, intParam(query, "itemsPerPage", DEFAULT_PAGE_SIZE));
		JsonArray items = new JsonArray();
		for (int i = start; i < all.size() && i < start + size; i++) {
			items.add(all.get(i));
		}
		JsonObject page = new JsonObject();
		page.addProperty("totalItems", all.size());
		page.addProperty("itemsPerPage", size);
		page.addProperty("itemsCount", items.size());
		page.addProperty("startIndex", start);
		page.addProperty("timestamp", System.currentTimeMillis() / 1000);
		if (exchange != null && start + size < all.size()) {
			Map<String, String> next = new LinkedHashMap<>(query);
			next.put("startIndex", String.valueOf(start + size));
			page.addProperty("nextPage", "http://127.0.0.1:" + port + exchange.getRequestURI().getPath() + "?" + queryString(next));
		}
		page.add("items", items);
		return page;
	}

	/** A page image of an issue (page 1 is the cover), by its uniqueId or by its publication and issueId. */
	private static void servePage(HttpExchange exchange, String path) throws IOException {
		Matcher m = ISSUE_PAGE.matcher(path);
		File file = null;
		if (m.matches()) {
			file = resolve(m.group(1) + "/page" + m.group(2) + ".png");
		} else if ((m = PUBLICATION_PAGE.matcher(path)).matches()) {
			JsonArray found = issues(m.group(1), m.group(2), null);
			file = found.size() == 0 ? null : resolve(string(found.get(0).getAsJsonObject(), "uniqueId") + "/page" + m.group(3) + ".png");
		}
		serveFile(exchange, file);
	}

	private static void serveFile(HttpExchange exchange, File file) throws IOException {
		if (file == null) {
			respond(exchange, 404, "application/json", error("Not found", "error.notFound"));
		} else {
			boolean issueFile = file.getName().endsWith(".pdf") || file.getName().endsWith(".zip");
			respond(exchange, 200, contentType(file), Files.readAllBytes(file.toPath()), issueFile ? Long.getLong("backend.pause", 0) : 0);
		}
	}

	private static File root() {
		return new File(System.getProperty("backend.data", "stubs/backend/data"));
	}

	static File resolve(String path) {
		File file = new File(new File(root(), "files"), path.replace("..", ""));
		return file.isFile() ? file : null;
	}

	private static JsonObject read(String name) {
		try {
			return JsonParser.parseString(new String(Files.readAllBytes(new File(root(), name).toPath()), StandardCharsets.UTF_8))
					.getAsJsonObject();
		} catch (IOException e) {
			throw new IllegalStateException("Missing data file " + name, e);
		}
	}

	private static String string(JsonObject object, String key) {
		JsonElement value = object.get(key);
		return value == null || value.isJsonNull() ? "" : value.getAsString();
	}

	private static String[] words(String search) {
		String trimmed = search.trim().toLowerCase(Locale.ROOT);
		return trimmed.isEmpty() ? new String[0] : trimmed.split("\\s+");
	}

	private static int intParam(Map<String, String> query, String name, int fallback) {
		try {
			return Integer.parseInt(query.getOrDefault(name, String.valueOf(fallback)).trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	static Map<String, String> query(String raw) {
		Map<String, String> params = new LinkedHashMap<>();
		if (raw == null) {
			return params;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static String queryString(Map<String, String> params) {
		StringBuilder result = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			result.append(result.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8))
					.append('=').append(URLEncoder.encode(param.getValue(), StandardCharsets.UTF_8));
		}
		return result.toString();
	}

	private static byte[] error(String message, String code) {
		JsonObject envelope = new JsonObject();
		envelope.addProperty("error", true);
		envelope.addProperty("errorMessage", message);
		envelope.addProperty("errorCode", code);
		return envelope.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static String contentType(File file) {
		String name = file.getName();
		if (name.endsWith(".json")) return "application/json";
		if (name.endsWith(".png")) return "image/png";
		if (name.endsWith(".html")) return "text/html";
		if (name.endsWith(".xml")) return "text/xml";
		return "application/octet-stream";
	}

	private static void respond(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
		respond(exchange, status, type, bytes, 0);
	}

	/** The bytes, in chunks of 100 with the pause (ms) after each when one is given. */
	private static void respond(HttpExchange exchange, int status, String type, byte[] bytes, long pause) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		boolean head = exchange.getRequestMethod().equals("HEAD");
		if (head) {
			exchange.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
		}
		exchange.sendResponseHeaders(status, head ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			int chunk = pause > 0 ? 100 : bytes.length;
			for (int at = 0; !head && at < bytes.length; at += chunk) {
				out.write(bytes, at, Math.min(bytes.length - at, chunk));
				out.flush();
				if (pause > 0) {
					try {
						Thread.sleep(pause);
					} catch (InterruptedException e) {
						throw new IOException(e);
					}
				}
			}
		}
	}
}
