/*
 * Lists the team names stored in the TagDatabase and opens TagSettingTeamInfoActivity to add or
 * edit a team. The Add button passes no name, which puts the info screen in add mode. Row clicks
 * pass the name and mark rows from index 2 on as removable. When the info screen returns
 * RESULT_OK, the list is rebuilt from the database, and the Add button is disabled once the count
 * reaches the configured maximum.
 */
package com.renvetro.everiosync4moverio;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.renvetro.everiosync4moverio.platform.database.TagDatabase;
import com.renvetro.everiosync4moverio.platform.preference.IgnoreSleepPreference;

import java.io.IOException;

public class TagSettingTeamListActivity extends ListActivity
{
	private static final boolean D = false;
	private static final String TAG = "EVERIO TagSettingTeamListActivity";
	private static final int REQUEST_CODE = 0;

	private TagDatabase mDb;
	private ImageButton mIbAdd;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tag_teamlist);
		setTitle(R.string.SS302);

		/* 追加ボタン取得 */
		mIbAdd = (ImageButton)findViewById(R.id.ImageButton_Add);

		/* データベースからチーム名一覧取得 */
		setTeamList();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		/* スリープさせない設定の処理 */
		IgnoreSleepPreference.setKeepScreen(this);
	}

	public void onClick_Add(View v)
	{
		/* チーム追加画面に遷移 */
		toTeamInfoActivity(null, false);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		/* チーム編集画面に遷移 */
		String teamName = (String)l.getAdapter().getItem(position);
		// Index 0 and 1 are treated as fixed teams and index 2 onward as removable. For example,
		// position 2 passes true.
		toTeamInfoActivity(teamName, (position >= 2));	//no1,no2:Local, no3->:Remote
	}

	private void toTeamInfoActivity(String teamName, boolean isRemovable)
	{
		Intent intent = new Intent(this, TagSettingTeamInfoActivity.class);
		intent.putExtra(TagSettingTeamInfoActivity.EXTRAKEY_TEAMNAME, teamName);
		intent.putExtra(TagSettingTeamInfoActivity.EXTRAKEY_REMOVABLE, isRemovable);
		startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a save or delete result reloads the list. Back or cancel leaves the current adapter
		// in place.
		if ((requestCode == REQUEST_CODE) && (resultCode == RESULT_OK))
		{
			setTeamList();
		}
	}

	private void setTeamList()
	{
		String[] teamNames = null;

		/* データベース取得 */
		try {
		    // A new TagDatabase is opened on every reload. On IOException teamNames stays null, so
		    // the old adapter and the Add button state are kept.
		    mDb = new TagDatabase(this);
		    if (mDb != null) {
		        /* データベースからチーム名一覧取得 */
		        teamNames = mDb.getTeamNames();
		    }
		} catch (IOException e) {
		}

		/* チーム名一覧設定 */
		if (teamNames != null)
		{
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, teamNames);
			setListAdapter(adapter);

			/* 一定数チーム追加したら「追加」ボタンを無効に */
			int teamsMax = getResources().getInteger(R.integer.tag_max_num_of_teams);
			// Add stays enabled only while the count is below the limit. For example, a limit of 8
			// with 8 names disables it.
			mIbAdd.setEnabled(adapter.getCount() < teamsMax);
		}
	}

}
