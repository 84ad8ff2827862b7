/*
 * Declares an empty utility class with no fields or methods.
 */
package com.melvodor.client.android.util;

public class GuideUtils {
}
