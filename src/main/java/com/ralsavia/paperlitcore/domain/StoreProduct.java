/*
 * Reads one store product's JSON: its id, title, type, the Google Play product id under
 * "storeProducts", and the "validOn" block with its durations, issue count, best-offer ribbon and
 * covered publication ids. isAvailableFor combines these fields. A receipt counts only when the
 * product type is purchasable and the publication is covered. Unless the type is "digital", the
 * receipt date must also be no older than the backward duration. equals compares productId alone.
 */
package com.ralsavia.paperlitcore.domain;

import android.text.TextUtils;

import com.ralsavia.reader.logging.DebugChecks;
import com.ralsavia.reader.support.JsonDataObject;
import com.ralsavia.reader.support.RalsaviaUtilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreProduct extends JsonDataObject {

    @Override
    public JsonDataObject setData(String jsonStr) {
        return parse(jsonStr);
    }

    public StoreProduct parse(String jsonStr) {
        return (StoreProduct) super.setData(jsonStr);
    }

    public int getProductId() {
        // The cast requires "productId" to be held as an Integer.
        Integer productId = ((Integer) getObject("productId")).intValue();
        return productId;
    }
    
    public String getStoreProductId() {
        String storeProductId = "";
        JSONObject storeProductsObj = getStoreProductsObject();
        // Returns "" when "storeProducts" is absent, JSON null or has no "googleplay" entry; a
        // missing "storeProductId" inside it is caught and also leaves "".
        if (storeProductsObj != null  && storeProductsObj.has("googleplay")) {
            JSONObject googleplayObj = storeProductsObj.optJSONObject("googleplay");
            try {
                storeProductId= googleplayObj.getString("storeProductId");
            } catch (JSONException e) {com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);}
        }
        return storeProductId;
    }

    private JSONObject getStoreProductsObject() {
        Object storeProducts = getObject("storeProducts");

        // A JSON null value prints as "null", so this comparison treats it the same as a missing
        // key.
        if (storeProducts == null || TextUtils.equals("null", storeProducts.toString())) {
            return null;
        }

        return (JSONObject) storeProducts;
    }
    
    public String getTitle() {
        return getStringValue("title");
    }
    
    public String getDescription() {
        return getStringValue("description");
    }
    
    /**
     * Gives 0 when "validOn" or its "durationInDays" key is absent.
     */
    public int getDurationInDays() {
        int durationInDays = 0;
        
        JSONObject validOnObj = getValidOnObject();
        if (validOnObj != null && validOnObj.has("durationInDays")) {
            durationInDays = validOnObj.optInt("durationInDays");
        }
        
        return durationInDays;
    }

    /**
     * Gives 0 when absent. isDateValid uses 0 to mean that the window starts at the current
     * moment.
     */
    public int getBackwardDurationInDays() {
        int durationInDays = 0;

        JSONObject validOnObj = getValidOnObject();
        if (validOnObj != null && validOnObj.has("backwardDurationInDays")) {
            durationInDays = validOnObj.optInt("backwardDurationInDays");
        }

        return durationInDays;
    }

    private JSONObject getValidOnObject() {
        Object validOn = getObject("validOn");
        
        if (validOn == null || TextUtils.equals("null", validOn.toString())) {
            return null;
        }
        
        return (JSONObject) validOn;
    }
    
    /**
     * True only when a best-offer ribbon is present and that ribbon reports itself enabled.
     */
    public boolean hasBestOffer() {
        Ribbon bestOffer = getBestOffer();
        return bestOffer != null && bestOffer.isEnabled();
    }
    
    public Ribbon getBestOffer() {
        Ribbon bestOffer = null;
    
        JSONObject validOnObj = getValidOnObject();
        if (validOnObj != null && validOnObj.has("bestOffer")) {
            String bestOfferStr = validOnObj.optJSONObject("bestOffer").toString();
            bestOffer = new Ribbon().setData(bestOfferStr);
        }
        
        return bestOffer;
    }    

    public int getNumberOfIssues() {
        int numberOfIssues = 0;

        JSONObject validOnObj = getValidOnObject();
        if (validOnObj != null && validOnObj.has("numberOfIssues")) {
            numberOfIssues = validOnObj.optInt("numberOfIssues");
        }

        return numberOfIssues;
    }

    /**
     * Entries that are not strings fail the cast, are caught, and are left out of the list.
     */
    public List<String> getPublications() {
        List<String> links = new ArrayList<String>();

        JSONObject validOnObj = getValidOnObject();
        if (validOnObj != null && validOnObj.has("publications")) {
            JSONArray publicationsArray = validOnObj.optJSONArray("publications");

            for (int publicationIndex = 0; publicationIndex < publicationsArray.length(); ++publicationIndex) {
                try {
                    links.add((String) publicationsArray.get(publicationIndex));
                } catch (Exception e) {
                    com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                }
            }
        }

        return links;
    }
    
    public String getType() {
        String type = getStringValue("type");
        // The check only reports an unexpected type; the value is returned either way.
        DebugChecks.assertTrue(
            type.equals("singleissue") || type.equals("digital") || type.equals("subscription") || type.equals("consumable") || type.equals("civil"));
        return type;
    }
    
    /**
     * Of the five types checked above, only "singleissue" is not purchasable.
     */
    public boolean isPurchasableType() {
        return getType().equals("subscription") || getType().equals("digital") || getType().equals("consumable") || getType().equals("civil");
    }

    @Override
    public boolean equals(Object obj) {
        boolean equals = true;
        
        if (obj != this) {
            if (obj == null || obj.getClass() != this.getClass()) {
                equals = false;
            } else {
                StoreProduct objProd = (StoreProduct) obj;
                if (getProductId() != objProd.getProductId()) {
                    equals = false;
                }
            }
        }
        
        return equals;
    }

    /**
     * Null arguments give false. The other checks run in this order: purchasable type, covered
     * publication, then receipt date. Each check runs only if the one before it passed.
     */
    public boolean isAvailableFor(String receiptDate, String publicationId) {
        boolean isValid = true;

        if (receiptDate == null || publicationId == null) {
            isValid = false;
        } else {
            if (!isPurchasableType()) {
                isValid = false;
            } else {
                if (!containsPublication(publicationId)) {
                    isValid = false;
                } else {
                    if (!isDateValid(receiptDate)) {
                        isValid = false;
                    }
                }
            }
        }

        return isValid;
    }

    private boolean containsPublication(String publicationId) {
        return getPublications().contains(publicationId);
    }

    private boolean isDateValid(String receiptDate) {
        boolean isValid = true;

        // "digital" products accept any receipt date, even one that cannot be parsed.
        if (!getType().equals("digital")) {
            Date rcptDate = RalsaviaUtilities.parseDateTime(receiptDate);

            // A receipt date that cannot be parsed makes the product unavailable.
            if (rcptDate == null) {
                isValid = false;
            } else {
                Calendar c = Calendar.getInstance();
                // The window start is the current time minus backwardDurationInDays. With 30 days
                // and a current time of 31 March at noon, the start is 1 March at noon. A receipt
                // from 28 February fails and one from 2 March passes. A receipt exactly at the
                // start passes, because only a strictly later start rejects it.
                c.add(Calendar.DATE, - getBackwardDurationInDays());

                Long startDate = c.getTimeInMillis();
                long rcptDateTime = rcptDate.getTime();

                if (startDate > rcptDateTime) {
                    isValid = false;
                }
            }
        }

        return isValid;
    }
    
}
