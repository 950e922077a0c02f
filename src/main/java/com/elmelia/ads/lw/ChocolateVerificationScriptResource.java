/*
 * An immutable holder for one verification script's URL, vendor key and parameters that can cross
 * a Parcel. writeToParcel writes the three strings in a fixed order, and CREATOR reads them back
 * in that same order into the constructor.
 */
package com.elmelia.ads.lw;

import android.os.Parcel;
import android.os.Parcelable;

/** One AdVerifications entry of a VAST document: the script, its vendor and its parameters. */
public class ChocolateVerificationScriptResource implements Parcelable {

    private final String resourceUrl;
    private final String vendorKey;
    private final String verificationParameters;

    public ChocolateVerificationScriptResource(String resourceUrl, String vendorKey, String verificationParameters) {
        this.resourceUrl = resourceUrl;
        this.vendorKey = vendorKey;
        this.verificationParameters = verificationParameters;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public String getVendorKey() {
        return vendorKey;
    }

    public String getVerificationParameters() {
        return verificationParameters;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // This write order must match the read order in createFromParcel. All three fields are
        // strings, so swapping two writes would silently exchange their values.
        out.writeString(resourceUrl);
        out.writeString(vendorKey);
        out.writeString(verificationParameters);
    }

    public static final Creator<ChocolateVerificationScriptResource> CREATOR = new Creator<ChocolateVerificationScriptResource>() {
        @Override
        public ChocolateVerificationScriptResource createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the three reads fill resourceUrl,
            // vendorKey and verificationParameters in the order they were written.
            return new ChocolateVerificationScriptResource(in.readString(), in.readString(), in.readString());
        }

        @Override
        public ChocolateVerificationScriptResource[] newArray(int size) {
            return new ChocolateVerificationScriptResource[size];
        }
    };
}
