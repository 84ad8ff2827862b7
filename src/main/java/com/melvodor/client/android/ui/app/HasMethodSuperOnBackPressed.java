/*
 * Declares one no-argument method, superOnBackPressed, that implementing classes must provide.
 */
package com.melvodor.client.android.ui.app;

public interface HasMethodSuperOnBackPressed {
    void superOnBackPressed();
}
