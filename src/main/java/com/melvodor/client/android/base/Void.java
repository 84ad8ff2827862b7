/*
 * Placeholder value type; create returns a new instance each call.
 */
package com.melvodor.client.android.base;

public class Void {

    public static Void create() {
        return new Void();
    }
}
