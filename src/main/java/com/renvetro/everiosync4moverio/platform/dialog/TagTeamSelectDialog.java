package com.renvetro.everiosync4moverio.platform.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.renvetro.everiosync4moverio.R;

import java.util.Arrays;

/**
 * Picks the two teams of the next game from the registered ones.
 */
public class TagTeamSelectDialog extends AlertDialog {

    public interface OnTeamSelectedListener {
        public void OnTeamSelected(String team0, String team1);
    }

    private OnTeamSelectedListener mListener;
    private final Spinner[] mSpTeam = new Spinner[2];

    public TagTeamSelectDialog(Context context) {
        super(context);
        View layout = LayoutInflater.from(context).inflate(R.layout.tag_teamselect, null);
        mSpTeam[0] = (Spinner) layout.findViewById(R.id.Spinner_Team0);
        mSpTeam[1] = (Spinner) layout.findViewById(R.id.Spinner_Team1);
        setTitle(R.string.SS300);
        setView(layout);
        setButton(BUTTON_POSITIVE, context.getString(R.string.SS16), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mListener != null) {
                    mListener.OnTeamSelected((String) mSpTeam[0].getSelectedItem(),
                            (String) mSpTeam[1].getSelectedItem());
                }
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.SS17), (OnClickListener) null);
    }

    public void setOnTeamSelectedListener(OnTeamSelectedListener listener) {
        mListener = listener;
    }

    /** Lists the teams and selects team0 and team1 (the first team when one is not listed). */
    public void onPrepare(String[] teams, String team0, String team1) {
        String[] selected = {team0, team1};
        for (int i = 0; i < mSpTeam.length; i++) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                    android.R.layout.simple_spinner_item, teams);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpTeam[i].setAdapter(adapter);
            mSpTeam[i].setSelection(Math.max(0, Arrays.asList(teams).indexOf(selected[i])));
        }
    }
}
