/*
 * Fills a PurchaseData from a billing JSON string. parseBilling clears the given object and then
 * copies each top-level key that is present. Three helpers turn the nested objects into maps keyed
 * by issue id or publication code. A key that is absent keeps the value that reset() gave it. A
 * string that is not valid JSON makes the JSONObject constructor throw, so the object comes back
 * only reset.
 */
package com.ralsavia.paperlitcore.service;

import com.ralsavia.paperlitcore.value.BilledIssue;
import com.ralsavia.paperlitcore.value.NamedValue;
import com.ralsavia.paperlitcore.value.PurchaseData;
import com.ralsavia.paperlitcore.value.UnlockedPublication;
import com.ralsavia.reader.logging.DebugChecks;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingParser {

    /**
     * Changes and returns the same instance it is given, not a new one. A key that is present but
     * holds a non-object value makes optJSONObject return null. The helper then returns an empty
     * map, and that map replaces the reset value.
     */
    public PurchaseData parseBilling(PurchaseData billingInfo, String jsonContent) {
        billingInfo.reset();

        try {
            JSONObject json = new JSONObject(jsonContent);

            if (json.has("refreshedOn")) {
                billingInfo.setRefreshedOn(json.optString("refreshedOn", "01-01-1970 00:00:00"));
            }

            if (json.has("isWhitelisted")) {
                billingInfo.setWhitelisted(json.optBoolean("isWhitelisted", false));
            }

            if (json.has("hasActiveDigital")) {
                billingInfo.setHasActiveDigital(json.optBoolean("hasActiveDigital", false));
            }

            if (json.has("unlockedPublications")) {
                billingInfo.setUnlockedPublications(parseUnlockedPublications(json
                        .optJSONObject("unlockedPublications")));
            }

            if (json.has("billedIssues")) {
                billingInfo.setBilledIssues(parseBilledIssues(json.optJSONObject("billedIssues")));
            }

            if (json.has("activeSubscriptions")) {
                billingInfo.setActiveSubscriptions(parseActiveSubscriptions(json
                        .optJSONObject("activeSubscriptions")));
            }

        } catch (JSONException e) {
        }

        return billingInfo;
    }

    /**
     * Keeps only entries whose reason is above zero. optInt yields 0 for a missing or non-numeric
     * reason, so those entries are dropped. For {"A":{"reason":2},"B":{}} the map holds only A,
     * built with issue id A and reason 2.
     */
    private HashMap<String, BilledIssue> parseBilledIssues(JSONObject jsonBilledIssues) {
        HashMap<String, BilledIssue> billed = new HashMap<String, BilledIssue>();
        if (jsonBilledIssues != null) {
            Iterator<String> iter = jsonBilledIssues.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                JSONObject obj = jsonBilledIssues.optJSONObject(key);
                // An entry that is not a JSON object is passed to the debug check as null and is
                // then skipped by the null test below.
                DebugChecks.assertNotNullWithMessage(obj, "BilledIssue not should be a null item");
                if (obj != null) {
                    int reason = obj.optInt("reason");
                    if (reason > 0) {
                        billed.put(key, new BilledIssue.Builder().setIssueId(key).setReason(reason).build());
                    }
                }
            }
        }
        return billed;
    }

    /**
     * Maps each publication code to a NamedValue whose name is the code and whose value is its
     * expirationDate string. The value is empty when that field is missing. The date is kept as
     * text and is not parsed.
     */
    private HashMap<String, NamedValue> parseActiveSubscriptions(JSONObject jsonPublications) {
        HashMap<String, NamedValue> activeSubscriptions = new HashMap<String, NamedValue>();

        if (jsonPublications != null) {
            Iterator<String> iterator = jsonPublications.keys();

            while (iterator.hasNext()) {
                String pcode = iterator.next();

                JSONObject obj = jsonPublications.optJSONObject(pcode);
                DebugChecks.assertNotNull(obj);
                if (obj != null) {
                    String expirationDate = obj.optString("expirationDate");
                    NamedValue subscriptionInfo = new NamedValue.NamedValueBuilder().setName(pcode)
                            .setValue(expirationDate).build();
                    activeSubscriptions.put(pcode, subscriptionInfo);
                }
            }
        }

        return activeSubscriptions;
    }

    /**
     * Every key becomes an entry holding a default-built UnlockedPublication, and the nested
     * object's fields are not read. Only the set of publication codes carries information.
     */
    private HashMap<String, UnlockedPublication> parseUnlockedPublications(JSONObject jsonPublications) {
        HashMap<String, UnlockedPublication> unlocked = new HashMap<String, UnlockedPublication>();
        if (jsonPublications != null) {
            Iterator<String> iter = jsonPublications.keys();
            while (iter.hasNext()) {
                String pcode = iter.next();
                jsonPublications.optJSONObject(pcode);
                unlocked.put(pcode, new UnlockedPublication.Builder().build());
            }
        }
        return unlocked;
    }
}
