// Stand-in for the ad type of the Facebook ads SDK (not served). No ad is ever served here.
package com.facebook.ads;

public interface Ad {
}
