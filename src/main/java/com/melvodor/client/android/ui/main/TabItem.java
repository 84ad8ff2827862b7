/*
 * Holds a tab's label and its two icon ids; the constructor takes the unselected icon before the
 * selected one.
 */
package com.melvodor.client.android.ui.main;

class TabItem {
    final String name;
    final int selectedImageId;
    final int unselectedImageId;

    TabItem(String name, int unselectedImageId, int selectedImageId) {
        this.name = name;
        this.unselectedImageId = unselectedImageId;
        this.selectedImageId = selectedImageId;
    }
}
