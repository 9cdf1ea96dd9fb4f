/*
 * Shows up to four point buttons, each drawing a point from 1 to 99 as two digit images, and
 * reports clicks to one listener together with the point and this view's id. setNumOfButtons
 * clamps the count and calls applyLayout, which inflates the matching layout and rebuilds mBtPoint
 * and mIvNum. setPoint and getPoint index those arrays. Each button's point lives in a ButtonTag
 * on the button, which onClick and getPoint read. Because every layout change replaces the views,
 * points must be set again after setNumOfButtons. Enabled state and click routing are copied onto
 * the new buttons.
 */
package com.renvetro.everiosync4moverio.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvetro.everiosync4moverio.R;

/**
 * 評価点ボタンクラス.<br>
 * 本クラスは評価点のボタンを表示します。<br>
 * @see RelativeLayout
 */
public class TagPointButtonsView extends RelativeLayout implements View.OnClickListener {

    /**
     * Size of the button and digit arrays and the upper bound setNumOfButtons clamps to; slots are
     * addressed 0 to 3.
     */
    public static final int NUM_OF_POINTBUTTON = 4;

    /** ボタンクリック用リスナ. */
    public interface OnPointButtonClickListener {

        /**
         * ボタンクリック用リスナ.<br>
         * ボタンがクリックされたときに呼び出されます。<br>
         * @param v         クリックされたViewオブジェクト
         * @param point     クリックされたボタンの評価点
         * @param parentId  親(本クラス)のid
         */
        public void onPointButtonClick(View v, int point, int parentId);
    };

    /** ボタンクリック用リスナ. */
    private OnPointButtonClickListener mPointButtonClickListener = null;

    /** ボタン本体. */
    private ViewGroup[] mBtPoint;
    
    /** 評価点ボタンの評価点. */
    private ImageView[][] mIvNum;

    /** ボタン評価点設定用タグクラス. */
    public class ButtonTag {
        /** 評価点ボタンのID. */
        public int id;
        /** ボタンの評価点. */
        public int point;
        /** 親(TagPointButtonsView)のID. */
        public int parentViewId;

        /**
         * ボタン評価点設定用タグクラス.
         * @param id            評価点ボタンのID
         * @param point         評価点ボタンの評価点
         * @param parentViewId  親(TagPointButtonsView)のID
         */
        public ButtonTag(int id, int point, int parentViewId) {
            this.id = id;
            this.point = point;
            this.parentViewId = parentViewId;
        }
    }

    /** レイアウトの管理を行う.<br> */
    private LayoutInflater mInflater;

    /** ボタンの個数. */
    private int mNumOfButtons = 1;

    /**
     * コンストラクター (インフレータ用)<br>
     * @param context   アプリケーションのコンテキスト
     */
    public TagPointButtonsView(Context context) {
        // Passes null attributes so both constructors run the same inflation and setup.
        this(context, null);
    }

    /**
     * コンストラクター<br>
     * XML上でインフレートされたときに呼び出されます。<br>
     * @param context   アプリケーションのコンテキスト
     * @param attrs     XMLの属性
     */
    public TagPointButtonsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Fetched before setNumOfButtons because applyLayout inflates through it.
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 初期表示用
        mNumOfButtons = NUM_OF_POINTBUTTON;
        // Inflates the four-button layout so mBtPoint and mIvNum are filled before the setPoint
        // calls below index into them.
        setNumOfButtons(mNumOfButtons);

        // 暫定.
        setPoint(0, 1);
        // Placeholder points 1 to 4 for slots 0 to 3; a later setNumOfButtons replaces the views,
        // so these are lost.
        setPoint(1, 2);
        setPoint(2, 3);
        setPoint(3, 4);
    }

    /**
     * 評価点ボタンの個数に応じたレイアウトを適用します.
     * @param numOfButton  ボタンの個数(1 - 4個)
     */
    private void applyLayout(int numOfButton) {

        // レイアウトリソースIDを決定
        int layoutResId;
        // Counts other than 1, 2 and 3 fall to the four-button layout; setNumOfButtons has already
        // clamped to 1..4.
        switch (numOfButton) {
        case 1:
            layoutResId = R.layout.tag_pointbuttons_1;
            break;
        case 2:
            layoutResId = R.layout.tag_pointbuttons_2;
            break;
        case 3:
            layoutResId = R.layout.tag_pointbuttons_3;
            break;
        default:
            layoutResId = R.layout.tag_pointbuttons_4;
            break;
        }

        // 全て除去してインフレート.
        this.removeAllViews();
        // Removing first leaves only the newly inflated layout as children; attachToRoot true adds
        // it straight into this view.
        mInflater.inflate(layoutResId, this ,true);

        // ボタン本体.
        mBtPoint = new ViewGroup[NUM_OF_POINTBUTTON];
        // A slot whose id the chosen layout lacks gets null from findViewById, so every later use
        // of mBtPoint checks for null.
        mBtPoint[0] = (ViewGroup)this.findViewById(R.id.ViewGroup_P01);
        mBtPoint[1] = (ViewGroup)this.findViewById(R.id.ViewGroup_P02);
        mBtPoint[2] = (ViewGroup)this.findViewById(R.id.ViewGroup_P03);
        mBtPoint[3] = (ViewGroup)this.findViewById(R.id.ViewGroup_P04);
        for (ViewGroup bt : mBtPoint) {
            if (bt != null) {
                // The views are new, so the enabled state and the click listener must be applied
                // again here. This matches setEnabled and setOnPointButtonClickListener.
                bt.setEnabled(isEnabled());
                if (mPointButtonClickListener != null) {
                    bt.setOnClickListener(this);
                } else {
                    bt.setOnClickListener(null);
                }
            }
        }

        // 評価点ボタンの評価点.
        mIvNum = new ImageView[NUM_OF_POINTBUTTON][2];
        // Row per slot: [0] is the ones digit image and [1] the tens digit image, as setPoint
        // fills them.
        mIvNum[0][0] = (ImageView)this.findViewById(R.id.ImageView_P01_Number00);
        mIvNum[0][1] = (ImageView)this.findViewById(R.id.ImageView_P01_Number01);
        mIvNum[1][0] = (ImageView)this.findViewById(R.id.ImageView_P02_Number00);
        mIvNum[1][1] = (ImageView)this.findViewById(R.id.ImageView_P02_Number01);
        mIvNum[2][0] = (ImageView)this.findViewById(R.id.ImageView_P03_Number00);
        mIvNum[2][1] = (ImageView)this.findViewById(R.id.ImageView_P03_Number01);
        mIvNum[3][0] = (ImageView)this.findViewById(R.id.ImageView_P04_Number00);
        mIvNum[3][1] = (ImageView)this.findViewById(R.id.ImageView_P04_Number01);
    }

    /**
     * ボタンの評価点を設定します.<br>
     * idは内部的に0から3の数値に変換します。<br>
     * <br>
     *
     * @param id ボタンのID
     * @param point ボタンの評価点(1 - 99点)
     */
    public void setPoint(int id, int point) {

        // Clamps to 1..99 so the point fits two digit images; e.g. 150 becomes 99 and 0 becomes 1.
        if (point < 1) point = 1;
        if (99 < point) point = 99;

        // ボタンIDを取得.
        int btId; // ボタンIDを取得.
        // Ids outside 0..3 fall to slot 0, and id is reset to 0 so the tag's id matches the slot
        // used.
        switch (id) {
        case 1:
            btId = 1;
            break;
        case 2:
            btId = 2;
            break;
        case 3:
            btId = 3;
            break;
        case 0:
        default:
            btId = 0;
            id = 0;
            break;
        }

        ViewGroup bt = mBtPoint[btId];
        ImageView iv0 = mIvNum[btId][0];
        ImageView iv1 = mIvNum[btId][1];

        // When the slot has no button in the current layout the call does nothing and the point is
        // not kept. Otherwise the tag carries the point to onClick and getPoint.
        if (bt != null) {
            // タグ設定.
            bt.setTag(new ButtonTag(id, point, getId()));

            // 画像を規定値に変更.
            int iv1Point = point / 10;
            // Splits into digits: 42 gives tens 4 and ones 2; 7 gives tens 0, so the tens image is
            // hidden below and only 7 shows.
            int iv0Point = point % 10;
            int resId;
            if (iv0 != null) {
                iv0.setImageResource(0);
                resId = getNumberResId(iv0Point);
                iv0.setImageResource(resId);
            }
            if (iv1 != null) {
                iv1.setImageResource(0);
                resId = getNumberResId(iv1Point);
                iv1.setImageResource(resId);
                // GONE rather than INVISIBLE, so a one-digit point leaves no space for the tens
                // image.
                iv1.setVisibility(iv1Point == 0? View.GONE: View.VISIBLE);
            }
        }
    }

    /**
     * ボタンの評価点を取得します.<br>
     * idは内部的に0から3の数値に変換します。<br>
     * <br>
     * @param id ボタンのID
     * @return ボタンの評価点を返します。
     */
    public int getPoint(int id) {

        ViewGroup bt; // ボタンIDを取得.
        // Same id mapping as setPoint: ids outside 1..3 read slot 0.
        switch (id) {
        case 1:
            bt = mBtPoint[1];
            break;
        case 2:
            bt = mBtPoint[2];
            break;
        case 3:
            bt = mBtPoint[3];
            break;
        case 0:
        default:
            bt = mBtPoint[0];
            break;
        }

        // Returns 1 when the button is absent from the current layout, or has had no setPoint
        // since the layout was applied. 1 is the lowest point setPoint allows.
        int point = 1;
        if (bt != null && bt.getTag() != null) {
            ButtonTag tag = (ButtonTag)bt.getTag();
            point = tag.point;
        }

        return point;
    }

    /**
     * ボタンの個数を設定します.<br>
     * 最大値を越える指定の場合は最大値に補正されます。<br>
     * <br>
     * @param numOfButtons ボタンの個数(1-4)
     */
    public void setNumOfButtons(int numOfButtons) {

        // Clamps to 1..4, e.g. 0 becomes 1 and 6 becomes 4, then rebuilds the layout, which drops
        // points set earlier.
        if (numOfButtons < 1) numOfButtons = 1;
        mNumOfButtons = (NUM_OF_POINTBUTTON < numOfButtons)? NUM_OF_POINTBUTTON: numOfButtons;
        applyLayout(mNumOfButtons);
    }

    /**
     * ボタンの個数を取得します.<br>
     * @return ボタンの個数(1-4)を返します。
     */
    public int getNumOfButtons() {
        return mNumOfButtons;
    }

    /**
     * ボタン有効状態を設定します.<br>
     * 各評価点ボタンの有効状態も合わせて設定します。<br>
     * @param isEnabled true-有効/false-無効
     */
    @Override
    public void setEnabled(boolean isEnabled) {
        super.setEnabled(isEnabled);

        // Null slots, meaning buttons absent from the current layout, are skipped.
        for (ViewGroup bt : mBtPoint) {
            if (bt != null) {
                bt.setEnabled(isEnabled);
            }
        }
    }

    /**
     * ボタンがクリックされたリスナを設定します.<br>
     * <br>
     * @param listener ボタンがクリックされたリスナ(OnPointButtonClickListener)
     */
    public void setOnPointButtonClickListener(OnPointButtonClickListener listener) {
        // With a null listener the buttons' click listeners are removed, so clicks no longer reach
        // onClick.
        mPointButtonClickListener = listener;
        for (ViewGroup bt : mBtPoint) {
            if (bt != null) {
                if (mPointButtonClickListener != null) {
                    bt.setOnClickListener(this);
                } else {
                    bt.setOnClickListener(null);
                }
            }
        }
    }

    /**
     * ボタンクリック時に呼び出されます.
     * @param v クリックされたViewオブジェクト(ViewGroup)
     */
    @Override
    public void onClick(View v) {
        // Point 0 is reported when the clicked view carries no ButtonTag. That is below the 1..99
        // setPoint stores, so it marks a button never given a point.
        if (mPointButtonClickListener != null) {
            ButtonTag tag = (ButtonTag)v.getTag();
            int point = 0;
            if (tag != null) {
                point = tag.point;
            }
            // Passes this view's current id, not the parentViewId saved in the tag.
            mPointButtonClickListener.onPointButtonClick(v, point, getId());
        }
    }
    
    /**
     * Maps a single digit 0..9 to its drawable; any other value gives the 0 drawable.
     */
    private int getNumberResId(int number) {
        int resId = R.drawable.btn_src_no_point0;

        switch (number){
        case 1:
            resId = R.drawable.btn_src_no_point1;
            break;
        case 2:
            resId = R.drawable.btn_src_no_point2;
            break;
        case 3:
            resId = R.drawable.btn_src_no_point3;
            break;
        case 4:
            resId = R.drawable.btn_src_no_point4;
            break;
        case 5:
            resId = R.drawable.btn_src_no_point5;
            break;
        case 6:
            resId = R.drawable.btn_src_no_point6;
            break;
        case 7:
            resId = R.drawable.btn_src_no_point7;
            break;
        case 8:
            resId = R.drawable.btn_src_no_point8;
            break;
        case 9:
            resId = R.drawable.btn_src_no_point9;
            break;
        case 0:
            resId = R.drawable.btn_src_no_point0;
            break;
        default:
            break;
        }
        return resId;
    }

}
