/*
 * Stand-in for the Play services ConnectionResult (not served on Maven Central). The location
 * client stand-in always connects, so none is ever made.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
