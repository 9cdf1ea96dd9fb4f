/*
 * Shows a score from 0 to 999 as three digit images, hides leading zeros behind a blank image, and
 * uses dimmed digit drawables while disabled. setScore clamps the score and redraws through
 * modify, which gets each digit's drawable from getNumberResId. The animated setScore, used only
 * for an increase, hands off to AnimRunner. AnimRunner plays an out animation on the digits whose
 * image will change. When that animation ends it sets the new score and plays an in animation on
 * the same digits.
 */
package com.renvetro.everiosync4moverio.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvetro.everiosync4moverio.R;

/**
 * 評価点表示クラス.<br>
 * 本クラスは評価点を表示します。<br>
 * @see LinearLayout
 */
public class TagScoreImageView extends LinearLayout {

    /**
     * Indexed by digit value, so element n is the drawable for digit n.
     */
    private static final int[] NUMBER_IMG_RESID = {
        R.drawable.no_score0,
        R.drawable.no_score1,
        R.drawable.no_score2,
        R.drawable.no_score3,
        R.drawable.no_score4,
        R.drawable.no_score5,
        R.drawable.no_score6,
        R.drawable.no_score7,
        R.drawable.no_score8,
        R.drawable.no_score9,
    };

    /**
     * Same order for the disabled look; getNumberResId picks between the two tables by
     * isEnabled().
     */
    private static final int[] DISABLED_NUMBER_IMG_RESID = {
        R.drawable.no_score0_dis,
        R.drawable.no_score1_dis,
        R.drawable.no_score2_dis,
        R.drawable.no_score3_dis,
        R.drawable.no_score4_dis,
        R.drawable.no_score5_dis,
        R.drawable.no_score6_dis,
        R.drawable.no_score7_dis,
        R.drawable.no_score8_dis,
        R.drawable.no_score9_dis,
    };

    /** 評価点. */
    private int mScore = 0;

    /** 数字の管理を行う.<br> */
    private ImageView[] mIvNumber;

    /**
     * アニメ実行用クラス.
     */
    private class AnimRunner implements Animation.AnimationListener {

        public AnimRunner() {
            // Only the out animation has this listener, so the score changes at the end of the
            // roll-out and the in animation ends without a callback.
            mOutAnim.setAnimationListener(this);
        }

        /**
         * アニメーションの開始
         * @param newScore 新しい評価点
         */
        public void start(int newScore) {

            mNewScore = newScore;

            int[] oldResIds = new int[3];
            getNumberResId(mScore, oldResIds);

            int[] newResIds = new int[3];
            getNumberResId(mNewScore,newResIds);

            // Compares drawables rather than digits, so a digit going from blank to shown counts.
            // E.g. 95 to 102 changes all three, and 120 to 125 only the ones digit.
            mIsChanged[2] = (oldResIds[2] != newResIds[2]);
            mIsChanged[1] = (oldResIds[1] != newResIds[1]);
            mIsChanged[0] = (oldResIds[0] != newResIds[0]);

            if (mIsChanged[0]) mIvNumber[0].startAnimation(mOutAnim);
            if (mIsChanged[1]) mIvNumber[1].startAnimation(mOutAnim);
            if (mIsChanged[2]) mIvNumber[2].startAnimation(mOutAnim);
        }
        @Override
        public void onAnimationStart(Animation animation) {}
        @Override
        public void onAnimationEnd(Animation animation) {
            // Redraws all three images; unchanged digits get the same drawable, so only the
            // animated ones appear to roll.
            setScore(mNewScore);
            if (mIsChanged[0]) mIvNumber[0].startAnimation(mInAnim);
            if (mIsChanged[1]) mIvNumber[1].startAnimation(mInAnim);
            if (mIsChanged[2]) mIvNumber[2].startAnimation(mInAnim);
        }
        @Override
        public void onAnimationRepeat(Animation animation) {}

        private int mNewScore;
        /**
         * Index 0 is ones, 1 tens and 2 hundreds, matching mIvNumber and resIds.
         */
        private boolean[] mIsChanged = new boolean[3];
        private Animation mOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.tag_rollup_out);
        private Animation mInAnim = AnimationUtils.loadAnimation(getContext(), R.anim.tag_rollup_in);
    }

    private AnimRunner mAnimRunner;

    /**
     * コンストラクタ (インフレータ用)<br>
     * @param context アプリケーションのコンテキスト
     */
    public TagScoreImageView(Context context) {
        this(context, null);
    }

    /**
     * コンストラクタ (インフレータ用)<br>
     * @param context アプリケーションのコンテキスト
     * @param attrs 属性
     */
    public TagScoreImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.tag_scoreimage, this, true);

        mIvNumber = new ImageView[3];
        mIvNumber[0] = (ImageView)findViewById(R.id.ImageView_Number00);
        mIvNumber[1] = (ImageView)findViewById(R.id.ImageView_Number01);
        mIvNumber[2] = (ImageView)findViewById(R.id.ImageView_Number02);

        // 暫定.
        setScore(0);
        // setScore(int, boolean) checks this for null and skips animating while it is unset.
        mAnimRunner = new AnimRunner();
    }

    public int getScore() {
        return mScore;
    }

    public void setScore(int score) {

        mScore = score;
        if (mScore < 0) mScore = 0;
        if (999 < mScore) mScore = 999;
        modify();
    }

    public void setScore(int score, boolean withAnim) {
        if (score < 0) score = 0;
        if (999 < score) score = 999;

        // Only rises animate; a drop, an equal score or withAnim false redraws at once. mScore
        // changes only when the out animation ends, so the comparison uses the shown score.
        if (withAnim && score > mScore) {
            if (mAnimRunner != null) {
                mAnimRunner.start(score);
            }
        } else {
            // こっちの場合はアニメしないor途中で評価点を変更した場合.
            setScore(score);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {

        // Redraws so the digits switch between the normal and disabled drawables.
        super.setEnabled(enabled);
        modify();
    }

    /**
     * 表示の更新.
     */
    private void modify() {
        int[] resIds = new int[3];
        getNumberResId(mScore, resIds);
        mIvNumber[0].setImageResource(0); // 一旦消さないと古いのがたまに残る.
        mIvNumber[1].setImageResource(0);
        mIvNumber[2].setImageResource(0);
        mIvNumber[0].setImageResource(resIds[0]);
        mIvNumber[1].setImageResource(resIds[1]);
        mIvNumber[2].setImageResource(resIds[2]);
        
    }

    /**
     * 評価点の各桁に対応する画像リソースIDを取得します.
     * @param score 評価点
     * @param resIds 1の位,10の位,100の位の順に格納する配列(3要素以上)
     */
    private void getNumberResId(int score, int[] resIds) {

        // Also requires score within 0..999, which both setScore methods ensure, so each digit
        // indexes 0..9 in the tables.
        if (resIds == null || resIds.length < 3) {
            throw new RuntimeException("3 elements required");
        }

        int num2 = score / 100;
        int num1 = (score % 100) / 10;
        int num0 = score % 10;
        if (isEnabled()) {
            resIds[0] = NUMBER_IMG_RESID[num0];
            resIds[1] = NUMBER_IMG_RESID[num1];
            resIds[2] = NUMBER_IMG_RESID[num2];
        } else {
            resIds[0] = DISABLED_NUMBER_IMG_RESID[num0];
            resIds[1] = DISABLED_NUMBER_IMG_RESID[num1];
            resIds[2] = DISABLED_NUMBER_IMG_RESID[num2];
        }
        
        // Blanks leading zeros: 7 shows blank, blank, 7. 105 keeps its tens 0 because the hundreds
        // digit is 1. 0 shows only the ones digit.
        if (num2 == 0){
            resIds[2] = R.drawable.base_no_score; //100の位.
            if(num1 == 0){
                resIds[1] = R.drawable.base_no_score; //100,10の位.
            }
        }
    }
}
