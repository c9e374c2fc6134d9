// Stand-in for the ad error of the Facebook ads SDK (not served): the only answer an ad gets here.
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError();
}
