/*
 * Shows the tag settings preference screen, with entries that open the team list, the point type
 * settings and the score help. Each entry click starts its screen for a result under a single
 * request code. The team-list entry is disabled when the caller sets the game-start extra. An OK
 * result from any of the three sub-screens is passed on to this screen's own caller, together with
 * its data.
 */
package com.renvetro.everiosync4moverio;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Window;

import com.renvetro.everiosync4moverio.platform.preference.IgnoreSleepPreference;

public class TagSettingTopActivity extends PreferenceActivity implements Preference.OnPreferenceClickListener
{
	private static final boolean D = false;
    private static final String TAG = "EVERIO TagSettingTopActivity";

    public static final String EXTRAKEY_ISGAMESTART = "TagSettingTopActivity.IsGameStart";
	private static final int REQCODE_SUBMENU = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before any content is added, which is why this comes
        // before super.onCreate and addPreferencesFromResource.
        requestWindowFeature(Window.FEATURE_LEFT_ICON);

        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.tag_pref_settingtop);

        // 設定変更を行うタグ
        Preference prefTeamList = findPreference(getString(R.string.KEY_PREF_TAG_TEAMLIST));
        Preference prefPointSetting = findPreference(getString(R.string.KEY_PREF_TAG_POINT_SETTING));
        Preference prefHelp = findPreference(getString(R.string.KEY_PREF_TAG_HELP));

        // リスナの設定
        prefTeamList.setOnPreferenceClickListener(this);
        prefPointSetting.setOnPreferenceClickListener(this);
        prefHelp.setOnPreferenceClickListener(this);

        /* 戦設定画面はゲーム開始後は押せないように */
        boolean isGameStart = false;
        /* インテントからExtraデータを取得 */
        Intent intent = getIntent();
        if (intent != null)
        {
        	isGameStart = intent.getBooleanExtra(EXTRAKEY_ISGAMESTART, false);
        }
        // A game-start flag of true disables only the team list. The other two entries stay
        // clickable.
        prefTeamList.setEnabled(!isGameStart);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        /* スリープさせない設定の処理 */
        IgnoreSleepPreference.setKeepScreen(this);
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// All three sub-screens share REQCODE_SUBMENU, so an OK from any of them is forwarded. A
		// non-OK result leaves this screen's result unchanged.
		if ((requestCode == REQCODE_SUBMENU) && (resultCode == RESULT_OK))
		{
			setResult(resultCode, data);
		}
	}

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        boolean retVal = false;
        String key = preference.getKey();

    	Intent intent = null;
        // Putting the resource string first keeps the comparison working when the preference has a
        // null key.
        if (getString(R.string.KEY_PREF_TAG_TEAMLIST).equals(key))
        {
            intent = new Intent(this, TagSettingTeamListActivity.class);
        }
        else if (getString(R.string.KEY_PREF_TAG_POINT_SETTING).equals(key))
        {
            intent = new Intent(this, TagSettingPointTypeActivity.class);
        }
        else if (getString(R.string.KEY_PREF_TAG_HELP).equals(key))
        {
            /* HELP SCORE画面への遷移 */
        	intent = new Intent(this, HelpScoreActivity.class);
        }

        if (intent != null)
        {
        	startActivityForResult(intent, REQCODE_SUBMENU);
        	// Returns true only when a screen was started, and false for any other key.
        	retVal = true;	//処理したことを通知
        }
        return retVal;
    }

}
