/*
 * Callback the region picker uses to report four chosen levels or dismissal.
 */
package com.melvodor.client.android.ui.address;

public interface OnAddressSelectedListener {
    void onAddressSelected(AddressInfo province, AddressInfo city, AddressInfo county, AddressInfo street);
    void onDismiss();
}
