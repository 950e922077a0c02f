package com.flurry.sdk;

import java.util.List;

/** Stand-in for Flurry's internal (obfuscated) ad-group interface (an ad service; see FlurryAgent): its units and its name. */
public interface me {

    List<bv> b();

    String a();
}
