// Stands in for Google Play services' ConnectionResult (written from the app's callers).
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
