// Plain stand-in for the Crashlytics kit, used because the real library is not served; it reports nothing.
package com.crashlytics.android;

public class Crashlytics {
}
