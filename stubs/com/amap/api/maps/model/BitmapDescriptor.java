// Stand-in for com.amap.api.maps.model.BitmapDescriptor (AMap SDK, not served): holds a marker's icon bitmap.
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
