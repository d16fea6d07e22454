/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.google.android.gms.ads;

final class else_ {
}
