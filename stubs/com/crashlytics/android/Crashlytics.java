// Stand-in for the Crashlytics crash-reporting kit (not served): a plain no-op.
package com.crashlytics.android;

public class Crashlytics {
}
