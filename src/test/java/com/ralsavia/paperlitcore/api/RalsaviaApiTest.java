/*
 * Tests of the API layer's JSON handling and session checks. ApiResponse.parse unwraps an envelope
 * into the domain object passed in, or throws ApiException with the error code or a parse detail;
 * DeviceWhitelist and StoreProduct are also fed JSON directly through setData. CachedApiRequest is
 * run against a port where nothing listens, so it has to answer from a cached file. RalsaviaApi is
 * built with an executor that runs each task at once, so scheduleTask reports its outcome before
 * returning.
 */
package com.ralsavia.paperlitcore.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.ralsavia.paperlitcore.domain.AuthInfo;
import com.ralsavia.paperlitcore.domain.DeviceWhitelist;
import com.ralsavia.paperlitcore.domain.PurchasedTransaction;
import com.ralsavia.paperlitcore.domain.PurchasedTransactionList;
import com.ralsavia.paperlitcore.domain.StoreProduct;
import com.ralsavia.paperlitcore.domain.error.PurchaseError;
import com.ralsavia.reader.download.cache.PageCache;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RalsaviaApiTest {

    /**
     * One purchased transaction, reused in every envelope here: product 7, consuming issues 42 and
     * 43.
     */
    private static final String TRANSACTION = "{\"product\":{\"productId\":7,\"type\":\"singleissue\"},"
            + "\"consumptions\":{\"issues\":[\"42\",\"43\"]},\"reason\":\"1\",\"storeTransactionId\":\"gp.1\","
            + "\"date\":\"2026-01-02 10:00:00\"}";

    @Test
    public void theEnvelopePayloadIsParsedIntoTheDomainObject() throws Exception {
        // The payload sits under data here and under result below; both forms are accepted.
        PurchasedTransactionList fromData = (PurchasedTransactionList) ApiResponse.parse(new PurchasedTransactionList(),
                "{\"error\":false,\"data\":{\"totalItems\":1,\"items\":[" + TRANSACTION + "]}}");
        PurchasedTransactionList fromResult = (PurchasedTransactionList) ApiResponse.parse(new PurchasedTransactionList(),
                "{\"error\":false,\"result\":{\"items\":[" + TRANSACTION + "," + TRANSACTION + "]}}");

        assertEquals(1, fromData.size());
        PurchasedTransaction transaction = fromData.getTransactions().get(0);
        assertEquals(7, transaction.getProduct().getProductId());
        assertEquals("[42, 43]", transaction.getIssueIds().toString());
        assertEquals("gp.1", transaction.getStoreTransactionId());
        // The key joins the product id and the date field with a dot.
        assertEquals("7.2026-01-02 10:00:00", transaction.getKey());
        assertEquals(2, fromResult.size());
        // Two transactions parsed from the same JSON compare equal.
        assertEquals(fromResult.getTransactions().get(0), fromResult.getTransactions().get(1));
    }

    @Test
    public void errorAndMalformedEnvelopesThrowWithTheirCode() {
        // An envelope with error true throws; the detail is the errorCode value and the message
        // has a fixed prefix before errorMessage.
        try {
            ApiResponse.parse(new PurchasedTransactionList(),
                    "{\"error\":true,\"errorMessage\":\"bad login\",\"errorCode\":\"error.login.credentials\"}");
            fail("error envelope");
        } catch (ApiException e) {
            assertEquals(ApiResponse.ERROR_LOGIN_CREDENTIALS, e.getDetail());
            assertEquals("Unable to load data: bad login", e.getMessage());
        }
        try {
            // An envelope with no error flag is rejected as malformed even though its data is
            // readable.
            ApiResponse.parse(new PurchasedTransactionList(), "{\"data\":{\"items\":[]}}");
            fail("no error flag");
        } catch (ApiException e) {
            assertEquals("json not correct", e.getDetail());
        }
    }

    @Test
    public void aDeviceIsWhitelistedOnlyWithItsBundle() throws Exception {
        DeviceWhitelist whitelist = (DeviceWhitelist) ApiResponse.parse(new DeviceWhitelist(),
                "{\"error\":false,\"data\":{\"totalItems\":2,\"items\":[{\"deviceId\":\"d1\",\"bundleId\":\"b1\"},"
                        + "{\"deviceId\":\"d2\",\"bundleId\":\"b2\"}]}}");
        // totalItems is 0 while one item is listed, and the listed device is not whitelisted.
        DeviceWhitelist empty = new DeviceWhitelist().setData("{\"totalItems\":0,\"items\":[{\"deviceId\":\"d1\",\"bundleId\":\"b1\"}]}");

        assertTrue(whitelist.isWhitelisted("d2", "b2"));
        // The right device with another device's bundle does not count.
        assertFalse(whitelist.isWhitelisted("d1", "b2"));
        assertFalse(empty.isWhitelisted("d1", "b1"));
    }

    @Test
    public void aBestOfferWithoutAnEnabledFlagIsNoBestOffer() {
        StoreProduct product = (StoreProduct) new StoreProduct().setData("{\"validOn\":{\"bestOffer\":{\"ribbon\":{\"text\":\"Best\"}}}}");

        // A bestOffer object with only a ribbon and no enabled flag gives false.
        assertFalse(product.hasBestOffer());
    }

    @Test
    public void aCallThatCannotReachTheServerReturnsTheCachedResponse() throws Exception {
        PageCache cache = PageCache.getInstance(RuntimeEnvironment.getApplication());
        int closedPort;
        // Binding port 0 gets a free port, and closing the socket leaves nothing listening there,
        // so the request below cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String url = "http://localhost:" + closedPort + "/api/whitelist";
        // The cached response is written to the file the cache keeps for this URL.
        File cached = cache.getCachedFile(url);
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), ("{\"error\":false,\"data\":{\"totalItems\":1,\"items\":[{\"deviceId\":\"d1\","
                + "\"bundleId\":\"b1\"}]}}").getBytes(StandardCharsets.UTF_8));
        // The file is marked as old as possible, so the cached answer is used even when it is
        // stale.
        cached.setLastModified(0);

        DeviceWhitelist whitelist = (DeviceWhitelist) new CachedApiRequest(new DeviceWhitelist(), url, cache, true, cache).execute();

        assertTrue(whitelist.isWhitelisted("d1", "b1"));
    }

    @Test
    public void aSessionIsValidOnlyWithATokenThatHasNotExpired() {
        Application app = RuntimeEnvironment.getApplication();
        AuthInfo authInfo = AuthInfo.getInstance(app);
        // Runnable::run as the executor makes each scheduled task run on this thread before
        // scheduleTask returns.
        RalsaviaApi api = new RalsaviaApi(app, null, authInfo, null, null, null, Runnable::run);
        final List<String> outcomes = new ArrayList<>();
        RalsaviaService.ItemCallback callback = new RalsaviaService.ItemCallback() {
            @Override
            public void onItem(PurchaseError error) {
                outcomes.add("error " + error.getMessage());
            }

            @Override
            public void onDone() {
                outcomes.add("valid");
            }
        };

        // A token with 3600 seconds left is valid; a negative expiry then gives the Session
        // Expired error.
        authInfo.setData("{\"items\":[{\"accessToken\":\"tok-1\",\"expiresInSeconds\":3600}]}");
        api.scheduleTask(callback);
        authInfo.setExpiresInSeconds(-1);
        api.scheduleTask(callback);
        // A token set directly is valid again, and its expiry is moved more than a year ahead.
        api.setToken("forced");
        api.scheduleTask(callback);

        assertEquals("[valid, error Session Expired, valid]", outcomes.toString());
        assertEquals("forced", authInfo.getAuthToken());
        assertTrue(authInfo.getExpirationTime() > System.currentTimeMillis() + 3600000L * 24 * 365);
    }

    @Test
    public void aMissingTokenIsNoSessionAndCarriesNoMessage() {
        Application app = RuntimeEnvironment.getApplication();
        AuthInfo authInfo = AuthInfo.getInstance(app);
        // An empty token counts as no session even with an hour of expiry left, and the error
        // passed to onItem has a null message.
        authInfo.setAuthToken("");
        authInfo.setExpiresInSeconds(3600);
        final PurchaseError[] error = new PurchaseError[1];

        new RalsaviaApi(app, null, authInfo, null, null, null, Runnable::run).scheduleTask(
                new RalsaviaService.ItemCallback() {
                    @Override
                    public void onItem(PurchaseError object) {
                        error[0] = object;
                    }

                    @Override
                    public void onDone() {
                        fail("no token");
                    }
                });

        assertNull(error[0].getMessage());
    }
}
