// Stand-in for the ad settings of the Facebook ads SDK (not served). No ad is served, so the test
// devices are ignored.
package com.facebook.ads;

public class AdSettings {
    public static void addTestDevice(String deviceHash) {
    }
}
