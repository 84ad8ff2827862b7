/*
 * Brand row: bind sets the brand name and finds the logo as a drawable resource looked up by name
 * at run time, so the logo depends on drawables named exactly as imgName.
 */
package com.melvodor.client.android.ui.parking.viewholders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvodor.client.android.R;
import com.melvodor.client.android.base.RxViewHolder;
import com.melvodor.client.android.networking.data.CarBrandInfo;

public class ParkCarBrandViewHolder extends RxViewHolder {
    private Context context;

    private ImageView logoImageView;
    private TextView nameTextView;

    public ParkCarBrandViewHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        this.logoImageView = itemView.findViewById(R.id.logoImageView);
        this.nameTextView = itemView.findViewById(R.id.nameTextView);
    }

    /**
     * imgName names a drawable of the app; a name with no such drawable leaves the logo empty.
     */
    public void bind(CarBrandInfo info) {
        nameTextView.setText(info.name);
        // Looked up in the app's own package on every bind; no match gives 0.
        int imageId = context.getResources().getIdentifier(info.imgName, "drawable", context.getPackageName());
        logoImageView.setImageResource(imageId);
    }
}
