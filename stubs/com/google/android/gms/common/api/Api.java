/*
 * Stand-in for the Play services Api token (not served on Maven Central): only names an API that
 * a client is built with.
 */
package com.google.android.gms.common.api;

public class Api {
}
