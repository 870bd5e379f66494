// Stand-in for Crashlytics (a remote crash-report service, not rebuilt here).
package com.crashlytics.android;

public class Crashlytics {
}
