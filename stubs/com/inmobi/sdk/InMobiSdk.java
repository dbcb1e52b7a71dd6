// Stand-in for the ad SDK's entry point: there is no ad network here. It keeps what it is given.
package com.inmobi.sdk;

import android.content.Context;
import android.location.Location;

public final class InMobiSdk {
    public enum LogLevel { DEBUG }

    private static String accountId;
    private static Location location;
    private static LogLevel logLevel;

    private InMobiSdk() {
    }

    public static void init(Context context, String accountId) {
        InMobiSdk.accountId = accountId;
    }

    public static void setLocation(Location location) {
        InMobiSdk.location = location;
    }

    public static Location getLocation() {
        return location;
    }

    public static void setLogLevel(LogLevel logLevel) {
        InMobiSdk.logLevel = logLevel;
    }
}
