/*
 * Shows and stops the pop-up and blink effects of a tagging screen, plus a two-digit score pop-up.
 * The constructor finds each effect view under the parent and loads one Animation per view into
 * that view's tag. startAnimation maps an EffectType to a view and replays the tagged animation.
 * stopAnimation and stopAnimationAll clear the animations. setPointWhenAddScore only sets the
 * digit images inside the score layout; starting ScoreAdd is what shows them. Views that
 * findViewById cannot find stay null and are skipped everywhere, so that effect does nothing.
 */
package com.renvetro.everiosync4moverio.platform.widget;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renvetro.everiosync4moverio.R;

/**
 * マーキング演出
 */
public class TagEffector {
    private static final boolean D = false;
    private static final String TAG = "EVERIO TagEffector";

    public  enum EffectType {
        GameStart ,
        GameEnd  ,
        Mark ,
        ScoreAdd ,
        Else,

    }

    //--------------------------
    // コンストラクタ
    //--------------------------
    public TagEffector(Context context,View parent) {
        // Must be set before the setAnimation calls below, which load animations through this
        // context.
        mContext = context;

        //Viewの取得
        mParent = parent;
        mGameStartEffector = (ImageView)mParent.findViewById(R.id.ImageView_GameStartEffector);
        mGameEndEffector   = (ImageView)mParent.findViewById(R.id.ImageView_GameEndEffector);
        mMarkEffector      = (ImageView)mParent.findViewById(R.id.ImageView_MarkEffector);
        // The score pop-up animates this whole layout, and the two digit images inside it move
        // with it.
        mScoreAddEffector  = (LinearLayout)mParent.findViewById(R.id.LinearLayout_PointEffector);
        mScoreAddEffector_P00  = (ImageView)mParent.findViewById(R.id.ImageView_PointEffector_P00);
        mScoreAddEffector_P01  = (ImageView)mParent.findViewById(R.id.ImageView_PointEffector_P01);
        mDelayEffector     = (ImageView)mParent.findViewById(R.id.ImageView_DelayEffector);

        //アニメーション
        setAnimation(mGameStartEffector, R.anim.tag_game_popup);
        setAnimation(mGameEndEffector,   R.anim.tag_game_popup);
        setAnimation(mMarkEffector,      R.anim.tag_mark_blink);
        setAnimation(mScoreAddEffector,  R.anim.tag_game_popup);
        setAnimation(mDelayEffector,     R.anim.tag_mark_timer3);
    }


    //--------------------------
    // コンテキスト
    //--------------------------
    private Context mContext ;

    //--------------------------
    // View
    //--------------------------
    private View mParent ;

    //演出全般
    private ImageView mGameStartEffector ;
    private ImageView mGameEndEffector   ;
    private ImageView mMarkEffector      ;
    private LinearLayout mScoreAddEffector  ;
    /**
     * Ones digit of the score pop-up, set by setPointWhenAddScore.
     */
    private ImageView mScoreAddEffector_P00  ;
    /**
     * Tens digit of the score pop-up, hidden when the tens value is zero.
     */
    private ImageView mScoreAddEffector_P01  ;
    /**
     * Serves EffectType.Else and any type the switches do not match.
     */
    private ImageView mDelayEffector     ;


    /**
     * Loads a new Animation for each view and keeps it in the view's tag, replacing any earlier
     * tag. The start method casts the tag back to Animation, so each view replays its own
     * instance.
     */
    private void setAnimation(View view,int anim_id){
        if(view != null) {
            Animation anim = AnimationUtils.loadAnimation(mContext, anim_id);
            view.setTag(anim);
        }
    }
    public void startAnimation(EffectType type) {
        View view = null;
        switch(type){
            case	GameStart:
                view = mGameStartEffector;
                break;
            case	GameEnd:
                view = mGameEndEffector;
                break;
            case	Mark:
                view = mMarkEffector;
                break;
            case	ScoreAdd:
                view = mScoreAddEffector;
                break;
            case	Else:
            // Else and default both fall to the delay view, so every type selects some view.
            default:
                view = mDelayEffector;
                break;
        }
        if(view != null) {
            Animation anim = (Animation) view.getTag();
            // Replays the animation the constructor stored in this view's tag.
            view.startAnimation(anim);
        }
    }
    public void stopAnimation(EffectType type) {
        View view = null;
        switch(type){
            case	GameStart:
                view = mGameStartEffector;
                break;
            case	GameEnd:
                view = mGameEndEffector;
                break;
            case	Mark:
                view = mMarkEffector;
                break;
            case	ScoreAdd:
                view = mScoreAddEffector;
                break;
            case	Else:
            default:
                view = mDelayEffector;
                break;
        }
        if(view != null) {
            // Clears only the chosen view; the other effects keep running.
            view.clearAnimation();
        }
    }
    public void stopAnimationAll() {
        if(mGameStartEffector != null) {
            mGameStartEffector.clearAnimation();
        }
        if(mGameEndEffector != null) {
            mGameEndEffector.clearAnimation();
        }
        if(mMarkEffector != null) {
            mMarkEffector.clearAnimation();
        }
        if(mScoreAddEffector!= null) {
            mScoreAddEffector.clearAnimation();
        }
        if(mDelayEffector!= null) {
            mDelayEffector.clearAnimation();
        }
    }

    public void setPointWhenAddScore(int add_point) {
        //イファメンやけでかっこわるいね・・・
        int point = add_point ;
        // Clamps to 1..99 so each digit passed on is 0..9. A value of 0 or less shows 1, 150 shows
        // 99, and 37 gives point1 3 and point0 7.
        if(point < 1){ point = 1 ;}
        if(99  < point){ point = 99 ;}
        int point1 = point / 10 ;//上1桁
        int point0 = point % 10 ;//下1桁
        if(mScoreAddEffector_P00 != null) {
            mScoreAddEffector_P00.setImageResource(0);
            mScoreAddEffector_P00.setImageResource(getPointNumberResId(point0));
        }
        if(mScoreAddEffector_P01 != null) {
            mScoreAddEffector_P01.setImageResource(0);
            mScoreAddEffector_P01.setImageResource(getPointNumberResId(point1));
            // For 7, point1 is 0, so the tens image is GONE and the ones digit shows alone.
            mScoreAddEffector_P01.setVisibility((point1 == 0)?View.GONE:View.VISIBLE);//10の位が0の時は非表示
        }
    }

    private int getPointNumberResId(int number) {
        int  resid = 0;
        // Digits 0..9 map to their drawables; any other number returns 0.
        switch(number){
            case	0: resid = R.drawable.no_point0;break;
            case	1: resid = R.drawable.no_point1;break;
            case	2: resid = R.drawable.no_point2;break;
            case	3: resid = R.drawable.no_point3;break;
            case	4: resid = R.drawable.no_point4;break;
            case	5: resid = R.drawable.no_point5;break;
            case	6: resid = R.drawable.no_point6;break;
            case	7: resid = R.drawable.no_point7;break;
            case	8: resid = R.drawable.no_point8;break;
            case	9: resid = R.drawable.no_point9;break;
            default: break;
        }

        return resid ;
    }


}
