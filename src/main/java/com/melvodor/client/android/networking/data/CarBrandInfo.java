/*
 * Plain holder that pairs a car brand name with an image name.
 */
package com.melvodor.client.android.networking.data;

public class CarBrandInfo {
    public String name;
    public String imgName;
}
