/*
 * Stand-in for Google Play services (see README): the result of a failed connection. The
 * stand-in client never fails, so this only has to exist for MainActivity's callback.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
