package com.renvetro.everiosync4moverio.platform.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.renvetro.everiosync4moverio.R;

/**
 * Edits the two scores of the game (0 to 999 each, as the score images show).
 */
public class TagScoreEditDialog extends AlertDialog {

    public interface OnDecideListener {
        public void OnDecide(int scoreTeam0, int scoreTeam1);
    }

    private OnDecideListener mListener;
    private final TextView[] mTvName = new TextView[2];
    private final NumberPicker[] mNpScore = new NumberPicker[2];

    public TagScoreEditDialog(Context context) {
        super(context);
        View layout = LayoutInflater.from(context).inflate(R.layout.tag_scoreedit, null);
        mTvName[0] = (TextView) layout.findViewById(R.id.TextView_Team0);
        mTvName[1] = (TextView) layout.findViewById(R.id.TextView_Team1);
        mNpScore[0] = (NumberPicker) layout.findViewById(R.id.NumberPicker_Score0);
        mNpScore[1] = (NumberPicker) layout.findViewById(R.id.NumberPicker_Score1);
        for (NumberPicker picker : mNpScore) {
            picker.setMinValue(0);
            picker.setMaxValue(999);
        }
        setTitle(R.string.SS308);
        setView(layout);
        setButton(BUTTON_POSITIVE, context.getString(R.string.SS16), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mListener != null) {
                    mListener.OnDecide(mNpScore[0].getValue(), mNpScore[1].getValue());
                }
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.SS17), (OnClickListener) null);
    }

    public void setOnDecideListener(OnDecideListener listener) {
        mListener = listener;
    }

    /** Shows each team's name with its current score. */
    public void onPrepare(String name0, int score0, String name1, int score1) {
        mTvName[0].setText(name0);
        mTvName[1].setText(name1);
        mNpScore[0].setValue(score0);
        mNpScore[1].setValue(score1);
    }
}
