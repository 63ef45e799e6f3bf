/*
 * Holds a destination set through setLocation. The navigate button opens the map app's route
 * planner to it, and either button then dismisses the dialog. If no activity takes the intent, a
 * toast is shown instead.
 */
package net.dornevio.payment_lib_android.widget.dialog;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import net.dornevio.payment_lib_android.R;

/**
 * Sits at the bottom of the screen and hands the place it holds to AMap's navigation.
 */
public class MapDialog extends Dialog implements View.OnClickListener {
    private String place;
    /**
     * Both coordinates stay 0.0 until setLocation is called.
     */
    private double latitude;
    private double longitude;

    public MapDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_map);
        findViewById(R.id.tv_navigate).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        getWindow().setGravity(Gravity.BOTTOM);
        // Full width, as tall as its content, pinned to the bottom.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setLocation(String place, String address, double latitude, double longitude) {
        this.place = place;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public void onClick(View v) {
        // Uri.encode keeps spaces or & in the place name from splitting the query. For example,
        // 30.5, 114.3 and "A B" give dlat=30.5&dlon=114.3&dname=A%20B.
        if (v.getId() == R.id.tv_navigate) {
            // dev=0: the point is already in AMap's own coordinates; t=0: by car.
            Uri uri = Uri.parse("amapuri://route/plan/?dlat=" + latitude + "&dlon=" + longitude
                    + "&dname=" + Uri.encode(place) + "&dev=0&t=0");
            try {
                // setPackage limits the intent to the map app, so no other app can take it.
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri).setPackage("com.autonavi.minimap"));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getContext(), "未安装高德地图", Toast.LENGTH_SHORT).show();
            }
        }
        dismiss();
    }
}
