/*
 * Fronts the Play in-app billing service. It holds the bound service and the package name set by
 * connect, builds owned-item queries, launches purchases and price lookups as background tasks,
 * and routes purchase results to the BillingListener. Each launched purchase gets a random
 * developer payload, which keys its PurchaseInfo in pendingPurchases until onPurchaseResult sees
 * the same payload come back in the purchase data. The methods that check for a service throw
 * BillingUnavailableException while none is connected.
 */
package com.ralsavia.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.ralsavia.billing.model.PurchaseInfo;
import com.ralsavia.billing.services.BillingSPService;
import com.ralsavia.paperlitcore.domain.AppAccountList;
import com.ralsavia.reader.PPApplication;
import com.ralsavia.reader.executor.TaskDispatcher;

import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayBillingHelper {

	public static final String[] ITEM_TYPES = {"inapp", "subs"};

	private IInAppBillingService service;
	/**
	 * Maps each random developer payload to the purchase it was made for, until that purchase's
	 * result arrives.
	 */
	private final HashMap<String, PurchaseInfo> pendingPurchases = new HashMap<String, PurchaseInfo>();
	private String packageName;

	private final BillingListener listener;
	private AppAccountList domain;
	private BillingSPService spService;
	private TaskDispatcher requestQueue;

	public class BillingUnavailableException extends Exception {
	}

	public PlayBillingHelper(Context ctx,
							 BillingListener listener,
							 BillingSPService spService,
							 TaskDispatcher requestQueue) {
		this.listener = listener;
		this.spService = spService;
		this.domain = AppAccountList.getInstance(ctx);
		this.requestQueue = requestQueue;
	}

	public void connect(IInAppBillingService service, String packageName) {
		this.packageName = packageName;
		this.service = service;
	}

	public void disconnect() {
		this.service = null;
	}

	/**
	 * Checks that the billing service is connected, then builds the request
	 */
	public PurchaseUpdateRequest createInAppRequest(String productId)
			throws BillingUnavailableException {
		if (this.service == null) {
			throw new BillingUnavailableException();
		}
		return buildInAppRequest(productId);
	}

	/**
	 * The argument becomes the request's last constructor value; the package name the request uses
	 * still comes from connect.
	 */
	public void queueSubscriptionRequest(String packageName)
			throws BillingUnavailableException {
		if (this.service == null) {
			throw new BillingUnavailableException();
		}

		postSubscriptionRequest(packageName);
	}

	/**
	 * Whether the current account is valid
	 */
	public boolean isReady() {
		// False when no account list was obtained; otherwise, whether its current account is
		// logged in.
		return domain != null ? domain.getAccount().isLoggedIn() : false;
	}

	/**
	 * Simply builds the object
	 */
	public PurchaseUpdateRequest buildInAppRequest(String productId) {

		// version of the in-app billing API
		final int apiVersion = 3;
		// Covers both item types at API version 3; unlike createInAppRequest, it does not check
		// for a connected service.
		return new PurchaseUpdateRequest(this.service, apiVersion,
				this.packageName, ITEM_TYPES, this.listener, productId);
	}

	private void postSubscriptionRequest(String productId) {
		final int apiVersion = 3;
		String[] itemTypes = {"subs"};
		PurchaseUpdateRequest request = new PurchaseUpdateRequest(this.service,
				apiVersion, this.packageName, itemTypes, this.listener,
				productId);
		// This request covers only subs and runs through the dispatcher instead of being returned
		// to the caller.
		requestQueue.execute(request);
	}

	public void launchPurchase(String productId, PurchaseInfo purchaseInfo) {

		String randomNumber = "FILL_ME";
		try {
			SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
			// 130 random bits written in base 32 give at most 26 characters, sent as the payload
			// that the store returns with the purchase.
			randomNumber = new BigInteger(130, sr).toString(32);
			
			pendingPurchases.put(randomNumber, purchaseInfo);
			
		} catch (NoSuchAlgorithmException e) {
		}

		new PurchaseRequestTask(productId, purchaseInfo.getItemType(),
				this.service, this.packageName, this.spService, randomNumber).execute(new Void[0]);
	}

	public void onPurchaseResult(int responseCode, String purchaseData,
			String dataSignature) {
		
		if (purchaseData != null && dataSignature != null) {
			
			try {
				JSONObject json = new JSONObject(purchaseData);
				String developerPayload = json.getString("developerPayload");
				// Only payloads issued here are forwarded, and remove makes each one forward at
				// most once; a missing developerPayload throws JSONException, which is logged.
				if (pendingPurchases.containsKey(developerPayload)) {
					PurchaseInfo purchaseInfo = pendingPurchases.remove(developerPayload);
					listener.onPurchaseResult(responseCode, purchaseData, dataSignature, purchaseInfo);
				}
				
			} catch (JSONException e) {
				Log.w("ReaderApp", "PPPlayBillingHelper.onPurchaseResult - error retrieving the developer payload", e);
			}
		}
	}

	public void fetchProductPrice(String productId, String billingType, PriceListener listener) {
		// With no service connected, the task fails inside its try block and reports
		// onPriceFailed.
		new ProductPriceTask(productId, billingType, listener, service, packageName).execute(new Void[0]);
	}

	public void checkActivityState() {
		Activity ctx = PPApplication.getCurrentActivity();
		if (ctx != null && !ctx.isFinishing()) {
		}
	}
}
