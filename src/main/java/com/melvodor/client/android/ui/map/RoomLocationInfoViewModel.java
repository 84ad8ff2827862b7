/*
 * Turns one LocationInfo into AMap marker options. createMarkerOptions parses the stored
 * coordinates and builds a label bitmap whose text is the formatted starting price, with the
 * location name in front when the marker is selected. labelWidth measures that text with a lazily
 * created paint, and StyleKitLabel draws the bitmap in the selected or normal color.
 */
package com.melvodor.client.android.ui.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.melvodor.client.android.R;
import com.melvodor.client.android.util.StyleKitLabel;

import java.text.NumberFormat;
import java.util.Locale;

class RoomLocationInfoViewModel {

    private Context context;
    private LocationInfo info;
    private Boolean isSelected;
    private TextPaint textPaint;

    RoomLocationInfoViewModel(Context context, LocationInfo info, Boolean isSelected) {
        this.context = context;
        this.info = info;
        this.isSelected = isSelected;
    }



    /**
     * Throws if latitude or longitude is null or not a number, since Double.parseDouble raises an
     * exception in either case.
     */
    MarkerOptions createMarkerOptions() throws Exception {
        LatLng latLng = getLatLngFromRoomLocationInfo();
        BitmapDescriptor bitmapDescriptor = getMarkerIconFromRoomLocationInfo();
        return new MarkerOptions().position(latLng).icon(bitmapDescriptor);
    }

    private LatLng getLatLngFromRoomLocationInfo() throws Exception {
        Double latitude = Double.parseDouble(info.latitude);
        Double longitude = Double.parseDouble(info.longitude);
        return new LatLng(latitude, longitude);
    }

    private String getMarkerSnippet(Double price) {
        if (price == null) {
            return "null";
        }
        // Formats the price as Chinese yuan with no decimals, so 2999.7 rounds to 3,000 after the
        // currency symbol and is followed by 起.
        Locale cn = new Locale("zh", "CN");
        NumberFormat format = NumberFormat.getCurrencyInstance(cn);
        format.setMaximumFractionDigits(0);
        String priceString = format.format(price);
        return priceString + " 起";
    }

    private BitmapDescriptor getMarkerIconFromRoomLocationInfo() {
        String snippet = getMarkerSnippet(info.min_price);
        String text;
        if (isSelected) {
            text = info.name + " " + snippet;
        } else {
            text = snippet;
        }
        // Selected markers use the darker color and also carry the location name.
        int color = isSelected ? R.color.color_077575 : R.color.color_1fb6b5;
        // The bitmap is 132 high and as wide as labelWidth measures for the text.
        Bitmap bitmap = StyleKitLabel.imageOfLabel(
                context,
                new PointF(labelWidth(text), 44 * 3),
                context.getResources().getColor(color),
                text
        );
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /**
     * Measures the text at size 28 and adds 66 of padding, so text 200 wide gives 266; the paint
     * is built on first use and reused for later calls.
     */
    private float labelWidth(String text) {
        if (textPaint == null) {
            textPaint = new TextPaint();
            textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(Color.WHITE);
            textPaint.setTypeface(Typeface.create((String) null, Typeface.NORMAL));
            textPaint.setTextSize(28);
        }
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.width() + (22 * 3);
    }

}
