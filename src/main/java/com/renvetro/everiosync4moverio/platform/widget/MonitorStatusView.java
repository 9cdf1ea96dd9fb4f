/*
 * Monitor status group. onInit binds the record icon, battery text, location icon and pan angle
 * text, and each setter changes one of them directly, so the setters need onInit to have run.
 */
package com.renvetro.everiosync4moverio.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvetro.everiosync4moverio.R;

/**
 * モニター状態表示クラス.<br>
 * 録画状態、バッテリー、位置情報、パン角度を表示します。<br>
 * モード変更ボタン(onClickIndex)のタグはMonitorActivityからonClick()で通知されます。<br>
 * @see BaseRemoconView
 */
public class MonitorStatusView extends BaseRemoconView {

    private ImageView recIcon;
    private TextView battery;
    private ImageView locationIcon;
    private TextView panAngle;

    public MonitorStatusView(Context c, AttributeSet attrs) {
        super(c, attrs, 0, R.layout.monitor_status);
    }

    @Override
    protected void onInit(View view) {
        recIcon = (ImageView)view.findViewById(R.id.monitor_status_rec);
        battery = (TextView)view.findViewById(R.id.monitor_status_battery);
        locationIcon = (ImageView)view.findViewById(R.id.monitor_status_location);
        panAngle = (TextView)view.findViewById(R.id.monitor_status_pan);
    }

    /** 録画モード表示(録画状態は停止から). */
    public void setModeRec() {
        // Entering record mode shows the paused icon until setStatusRec switches it.
        setStatusPause();
    }

    public void setStatusRec() {
        recIcon.setImageResource(R.drawable.monitor_status_rec);
    }

    public void setStatusPause() {
        recIcon.setImageResource(R.drawable.monitor_status_pause);
    }

    public void setBatteryLevelAc() {
        // Shows the monitor_battery_ac string resource in place of a percentage.
        battery.setText(R.string.monitor_battery_ac);
    }

    public void setBatteryLevel(int level) {
        // Builds the text from the raw int: 80 gives "80%", and the value is not clamped, so 120
        // gives "120%".
        battery.setText(level + "%");
    }

    public void setLocationValid() {
        locationIcon.setImageResource(R.drawable.monitor_location_valid);
    }

    public void setLocationInvalid() {
        locationIcon.setImageResource(R.drawable.monitor_location_invalid);
    }

    public void setLocationOff() {
        locationIcon.setImageResource(R.drawable.monitor_location_off);
    }

    public void set_pan_angle(int angle) {
        // Appends the degree sign U+00B0, so 45 shows as 45° and -30 as -30°.
        panAngle.setText(angle + "\u00b0");
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setPanVisibility(int visibility) {
        panAngle.setVisibility(visibility);
    }
}
