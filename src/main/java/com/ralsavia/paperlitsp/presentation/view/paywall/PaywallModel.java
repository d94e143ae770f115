/*
 * Immutable Parcelable holding eleven paywall values: ten nullable strings and one int in seventh
 * position. The Parcel constructor reads them in exactly the order writeToParcel writes them, and
 * CREATOR lets the framework rebuild instances from a bundle. Positional and named getters read
 * the same fields, and the fifth value is parcelled but has no getter.
 */
package com.ralsavia.paperlitsp.presentation.view.paywall;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class PaywallModel implements Parcelable {
    /**
     * All fields are final, so an instance never changes after construction.
     */
    private final String firstField;
    private final String secondField;
    private final String thirdField;
    private final String fourthField;
    private final String fifthField;
    private final String sixthField;
    private final int seventhField;
    private final String eighthField;
    private final String ninthField;
    private final String tenthField;
    private final String eleventhField;
    /**
     * Parcelable needs a public static field named CREATOR, which the framework finds by
     * reflection when unparcelling, e.g. in getParcelable.
     */
    public static final PaywallModel.PaywallModelCreator CREATOR = new PaywallModel.PaywallModelCreator((DefaultConstructorMarker) null);

    /**
     * Any string may be null; Parcel's writeString and readString carry nulls through.
     */
    public PaywallModel(@Nullable String firstField, @Nullable String secondField, @Nullable String thirdField, @Nullable String fourthField, @Nullable String fifthField, @Nullable String sixthField, int seventhField, @Nullable String eighthField, @Nullable String ninthField, @Nullable String tenthField, @Nullable String eleventhField) {
        this.firstField = firstField;
        this.secondField = secondField;
        this.thirdField = thirdField;
        this.fourthField = fourthField;
        this.fifthField = fifthField;
        this.sixthField = sixthField;
        this.seventhField = seventhField;
        this.eighthField = eighthField;
        this.ninthField = ninthField;
        this.tenthField = tenthField;
        this.eleventhField = eleventhField;
    }


    public final String getFirstField() {
        return this.firstField;
    }


    public final String getSecondField() {
        return this.secondField;
    }


    public final String getThirdField() {
        return this.thirdField;
    }


    public final String getFourthField() {
        return this.fourthField;
    }


    public final String getSixthField() {
        return this.sixthField;
    }

    public final int getSeventhField() {
        return this.seventhField;
    }


    public final String getEighthField() {
        return this.eighthField;
    }

    public final String getNinthField() {
        return this.ninthField;
    }


    public final String getTenthField() {
        return this.tenthField;
    }


    public final String getEleventhField() {
        return this.eleventhField;
    }

    // Named readers of the fields, in the argument order that IssueActionLauncher passes to
    // ReaderCallbacks.onShareRequested: cover uri, publication (source) id, issue name, issue id,
    // publication name, folder, product id, description, store product id, date, context.

    public final String getCoverUrl() {
        // Each named getter aliases a positional field: getCoverUrl the first, getPublicationId
        // the second, getIssueName the third, getIssueId the fourth, getProductId the seventh,
        // getIssueDescription the eighth, getStoreProductId the ninth and getPurchaseContext the
        // eleventh.
        return this.firstField;
    }

    public final String getPublicationId() {
        return this.secondField;
    }

    public final String getIssueName() {
        return this.thirdField;
    }

    public final String getIssueId() {
        return this.fourthField;
    }

    public final int getProductId() {
        return this.seventhField;
    }

    public final String getIssueDescription() {
        return this.eighthField;
    }

    public final String getStoreProductId() {
        return this.ninthField;
    }

    public final String getPurchaseContext() {
        return this.eleventhField;
    }

    public PaywallModel(Parcel source) {
        // Java evaluates arguments left to right, so this reads six strings, the int, then four
        // strings, mirroring writeToParcel; moving one read or write shifts every later value into
        // the wrong field.
        this(source.readString(), source.readString(), source.readString(), source.readString(), source.readString(), source.readString(), source.readInt(), source.readString(), source.readString(), source.readString(), source.readString());
    }

    /**
     * The flag is ignored, and a null parcel turns every write into a no-op instead of throwing.
     */
    @Override
    public void writeToParcel(@Nullable Parcel parcel, int flag) {
        if (parcel != null) {
            parcel.writeString(this.firstField);
        }

        if (parcel != null) {
            parcel.writeString(this.secondField);
        }

        if (parcel != null) {
            parcel.writeString(this.thirdField);
        }

        if (parcel != null) {
            parcel.writeString(this.fourthField);
        }

        if (parcel != null) {
            parcel.writeString(this.fifthField);
        }

        if (parcel != null) {
            parcel.writeString(this.sixthField);
        }

        if (parcel != null) {
            parcel.writeInt(this.seventhField);
        }

        if (parcel != null) {
            parcel.writeString(this.eighthField);
        }

        if (parcel != null) {
            parcel.writeString(this.ninthField);
        }

        if (parcel != null) {
            parcel.writeString(this.tenthField);
        }

        if (parcel != null) {
            parcel.writeString(this.eleventhField);
        }

    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are among the written contents.
        return 0;
    }

    /**
     * Mask 2047 is 2^11 - 1, so all eleven bits are set and every argument takes its default: null
     * for strings and 0 for the int.
     */
    public PaywallModel() {
        this((String) null, (String) null, (String) null, (String) null, (String) null, (String) null, 0, (String) null, (String) null, (String) null, (String) null, 2047, (DefaultConstructorMarker) null);
    }

    // Default-arguments constructor: each set bit in mask replaces the matching argument with its default
    public PaywallModel(String first, String second, String third, String fourth, String fifth, String sixth, int seventh, String eighth, String ninth, String tenth, String eleventh, int mask, DefaultConstructorMarker marker) {
        // Argument n is controlled by bit 2^(n-1), e.g. mask 64 resets only the seventh to 0, and
        // mask 1024 only the eleventh to null.
        this((mask & 1) != 0?(String)null:first, (mask & 2) != 0?(String)null:second, (mask & 4) != 0?(String)null:third, (mask & 8) != 0?(String)null:fourth, (mask & 16) != 0?(String)null:fifth, (mask & 32) != 0?(String)null:sixth, (mask & 64) != 0?0:seventh, (mask & 128) != 0?(String)null:eighth, (mask & 256) != 0?(String)null:ninth, (mask & 512) != 0?(String)null:tenth, (mask & 1024) != 0?(String)null:eleventh);
    }

    /**
     * Implements the raw Creator type: createFromParcel and newArray return Object and delegate to
     * the typed createModel and newModelArray.
     */
    public static final class PaywallModelCreator implements Parcelable.Creator {
        public PaywallModel createModel(Parcel source) {
            return new PaywallModel(source);
        }

        public PaywallModel[] newModelArray(int size) {
            // Returns an array of size null entries.
            return new PaywallModel[size];
        }

        @Override
        public Object createFromParcel(Parcel parcel) {
            return this.createModel(parcel);
        }

        @Override
        public Object[] newArray(int size) {
            return this.newModelArray(size);
        }

        private PaywallModelCreator() {
        }

        /**
         * Public entry used by the CREATOR field with a null marker, which is ignored.
         */
        public PaywallModelCreator(DefaultConstructorMarker marker) {
            this();
        }
    }
}
