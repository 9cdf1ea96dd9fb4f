/*
 * Light setting group. onInit binds the status icon and the ON/OFF/AUTO button area from its
 * layout. The public methods show or hide either one, and pick the icon image from a status
 * string. Every method uses those two fields, so they work only after onInit has run.
 */
package com.renvetro.everiosync4moverio.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.renvetro.everiosync4moverio.R;

/**
 * ライト設定クラス.<br>
 * 現在のライト状態アイコン(押下でonClickLight)と、ON/OFF/AUTOボタンのエリアを持ちます。<br>
 * ボタンにはMonitorActivityがクリックリスナーを設定します。<br>
 * @see BaseRemoconView
 */
public class LightControlView extends BaseRemoconView {

    private ImageView icon;
    private View area;

    public LightControlView(Context c, AttributeSet attrs) {
        super(c, attrs, 0, R.layout.monitor_light_control);
    }

    @Override
    protected void onInit(View view) {
        icon = (ImageView)view.findViewById(R.id.monitor_light_icon);
        area = view.findViewById(R.id.monitor_light_area);
    }

    public void light_area_visible() {
        area.setVisibility(View.VISIBLE);
    }

    public void light_area_invisible() {
        // GONE frees the area's space in the layout, while the icon methods below use INVISIBLE
        // and keep the icon's place.
        area.setVisibility(View.GONE);
    }

    public int get_light_area_visible() {
        return area.getVisibility();
    }

    public void light_icon_visible() {
        icon.setVisibility(View.VISIBLE);
    }

    public void light_icon_invisible() {
        icon.setVisibility(View.INVISIBLE);
    }

    /**
     * ステータスの"Light"値のアイコンを表示します.<br>
     * @param light "On" / "Off" / "Auto"
     */
    public void set_light_icon(String light) {
        // Any other value, null included, matches no branch and leaves the previous image in
        // place.
        if ("On".equals(light)) {
            icon.setImageResource(R.drawable.monitor_light_on);
        } else if ("Off".equals(light)) {
            icon.setImageResource(R.drawable.monitor_light_off);
        } else if ("Auto".equals(light)) {
            icon.setImageResource(R.drawable.monitor_light_auto);
        }
    }
}
