/*
 * Adds a new team or edits an existing one (its name and color) in the TagDatabase, working on an
 * in-memory team object until the user saves. The caller passes an optional team name, where none
 * means add mode, and a removable flag. onCreate loads the team and the list of existing names,
 * and keeps a snapshot of the team as loaded. The two list rows open a name dialog or a color grid
 * dialog, and both write into the working team and refresh the adapter. Save inserts or updates
 * the team, and Delete removes it. Either one keeps the two local-team preference slots in step
 * with the change, returns RESULT_OK and finishes.
 */
package com.renvetro.everiosync4moverio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renvetro.everiosync4moverio.platform.data.CssColor;
import com.renvetro.everiosync4moverio.platform.database.TagDatabase;
import com.renvetro.everiosync4moverio.platform.preference.IgnoreSleepPreference;
import com.renvetro.everiosync4moverio.platform.preference.TagPreferenceManager;

import java.io.IOException;
import java.util.ArrayList;

public class TagSettingTeamInfoActivity extends ListActivity
{
	private static final boolean D = false;
	private static final String TAG = "EVERIO TagSettingTeamInfoActivity";

	/* Static field */
	/* Extra-Key */
	public static final String EXTRAKEY_TEAMNAME = "TagSettingTeamInfoActivity.TeamName";
	/**
	 * Read with a default of false. Delete is enabled only when this is true and a team name was
	 * also supplied.
	 */
	public static final String EXTRAKEY_REMOVABLE = "TagSettingTeamInfoActivity.Removable";

	/* Instance field */
	private TeamInfoAdapter mTeamInfoAdapter;
	private AlertDialog mDlg_Edit;
	private AlertDialog mDlg_Color;
	private EditText mDlg_EtTeamName;
	private GridView mDlg_GvColor;

	private Button mBtDel;
	private Button mBtSave;

	private TagDatabase mDb;
	/**
	 * True when no team name extra arrived. Save then inserts instead of updating, and Delete
	 * stays disabled.
	 */
	private boolean mAddMode;	// 追加モード
	/**
	 * Working copy that the dialogs change. It is replaced by the stored record in edit mode.
	 */
	private TagDatabase.Team mTeam;
	/**
	 * Snapshot made after loading. Its name is the key for update and delete, and it is the one
	 * existing name that isSaveButtonEnabled still accepts.
	 */
	private TagDatabase.Team mTeam_Original;
	/**
	 * Names loaded once at creation for the duplicate check. They stay null if the database fails
	 * to open, and then no name counts as a duplicate.
	 */
	private String[] mTeamList;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tag_teaminfo);
		setTitle(R.string.SS302);

		String teamName = null;
		boolean isRemovable = false;
		/* インテントからExtraデータを取得 */
		Intent intent = getIntent();
		if (intent != null)
		{
			teamName = intent.getStringExtra(EXTRAKEY_TEAMNAME);
			isRemovable = intent.getBooleanExtra(EXTRAKEY_REMOVABLE, false);
		}

		// 追加モードか
		mAddMode = (teamName == null);

		/* 編集用の領域 */
		mTeam = new TagDatabase.Team();

		/* データベースからチーム情報取得 */
		try {
		    // If this throws, mDb stays null and mTeam stays the empty Team, so the Save and
		    // Delete handlers do nothing.
		    mDb = new TagDatabase(this);
		    if (mDb != null) {
		        if (!mAddMode)
		        {
		            mTeam = mDb.getTeam(teamName);
		        }

		        mTeamList = mDb.getTeamNames();
		    }
		} catch (IOException e) {
		    e.printStackTrace();
		}

		/* バックアップデータ */
		mTeam_Original = mTeam.copy();

		/* ボタン初期化 */
		mBtDel = (Button)findViewById(R.id.Button_Delete);
		mBtSave = (Button)findViewById(R.id.Button_Save);

		// 追加モードか
		/* ローカルチーム、リモートチームは削除不可 */
		mBtDel.setEnabled(!mAddMode && isRemovable);
		// Evaluated now and again after each name edit. Picking a color does not re-evaluate it.
		mBtSave.setEnabled(isSaveButtonEnabled());

		/* リスト初期化 */
		mTeamInfoAdapter = new TeamInfoAdapter(this);
		// The adapter swaps in placeholder text for a blank name or an unparsable color, so the
		// team object and the displayed rows can differ.
		mTeamInfoAdapter.setTeamName(mTeam.name);
		mTeamInfoAdapter.setColorName(mTeam.color);
		setListAdapter(mTeamInfoAdapter);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		/* スリープさせない設定の処理 */
		IgnoreSleepPreference.setKeepScreen(this);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		/* リストアイテムクリック */
		mTeamInfoAdapter.onClickItem(position);
	}

	public void onClick_Delete(View v)
	{
		/* チーム削除 */
		/* データベースからチーム情報削除 */
		if (mDb != null)
		{
			try
			{
				/* チーム削除 */
				mDb.deleteTeam(mTeam_Original.name);

				// ２．チーム削除後に使用チームかチェック
				if (mTeam_Original.name != null)
				{
					// ローカルチームか
					if (mTeam_Original.name.equals(
							TagPreferenceManager.getLocalTeamName(
									this,
									0)))
					{
						// ローカルチーム名をクリア
						TagPreferenceManager.setLocalTeamName(
								this,
								0,
								null);
					}
					else if (mTeam_Original.name.equals(
							TagPreferenceManager.getLocalTeamName(
									this,
									1)))
					{
						// ローカルチーム名をクリア
						TagPreferenceManager.setLocalTeamName(
								this,
								1,
								null);
					}
				}

				/* 削除成功を呼び出し元へ通知 */
				setResult(RESULT_OK);
				// On IOException the code never reaches this point, so the screen stays open and
				// no result is set.
				finish();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

	}

	public void onClick_Save(View v)
	{
		/* チーム情報の保存 */
		/* データベースに保存 */
		if (mDb != null)
		{
			try {
				if (mAddMode)
				{
					// 追加モード
					/* チーム作成 */
					mDb.insertTeam(mTeam);
				}
				else
				{
					// 編集モード
					/* チーム更新 */
					mDb.updateTeam(mTeam, mTeam_Original.name);

					// ２．チーム更新後に使用チームかチェック
					if (mTeam_Original.name != null)
					{
						// ローカルチームか
						if (mTeam_Original.name.equals(
								TagPreferenceManager.getLocalTeamName(
										this,
										0)))
						{
							// ローカルチーム名を更新
							TagPreferenceManager.setLocalTeamName(
									this,
									0,
									mTeam.name);
						}
						else if (mTeam_Original.name.equals(
								TagPreferenceManager.getLocalTeamName(
										this,
										1)))
						{
							// ローカルチーム名を更新
							TagPreferenceManager.setLocalTeamName(
									this,
									1,
									mTeam.name);
						}
					}
				}

				/* 保存成功を呼び出し元へ通知 */
				setResult(RESULT_OK);
				finish();
			} catch (IOException e) {
			    e.printStackTrace();
			}
		}
	}

	/**
	 * IDs for the managed dialogs. onCreateDialog builds each dialog once, and onPrepareDialog
	 * runs before every showing.
	 */
	private interface DialogId
	{
		public static final int EDIT = 0;
		public static final int COLOR = 1;
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
		case DialogId.EDIT:
			dialog = this.createDialogEdit();
			break;
		case DialogId.COLOR:
			dialog = this.createDialogColor();
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		switch (id)
		{
		case DialogId.EDIT:
			// The edit dialog is reused, so its text is refilled from mTeam each time. Otherwise
			// text typed before a cancel would reappear.
			prepareDialogEdit(dialog);
			break;
		case DialogId.COLOR:
			// The color grid shows a fixed list and needs no refresh.
			break;
		}
	}

	private Dialog createDialogEdit()
	{
		mDlg_EtTeamName = new EditText(this);
		mDlg_EtTeamName.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mDlg_EtTeamName.setInputType(InputType.TYPE_CLASS_TEXT |
				InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

		mDlg_Edit = new AlertDialog.Builder(this)
			.setTitle(R.string.SS301)
			.setView(mDlg_EtTeamName)
			.setPositiveButton(R.string.SS16, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// OK stores the name even when it is empty or a duplicate. In those cases the
					// Save button becomes disabled on the following line.
					String name = mDlg_EtTeamName.getText().toString();
					mTeam.name = name;
					mTeamInfoAdapter.setTeamName(name);
					mTeamInfoAdapter.notifyDataSetChanged();
					mBtSave.setEnabled(isSaveButtonEnabled());
				}
			})
			.setNegativeButton(R.string.SS17, null)
			.create();

		return mDlg_Edit;
	}

	private Dialog createDialogColor()
	{
		mDlg_GvColor = new GridView(this);
		mDlg_GvColor.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Four swatches per row. The spacing values are in pixels.
		mDlg_GvColor.setNumColumns(4);	//カラム数
		mDlg_GvColor.setVerticalSpacing(10);	//カラム間縦スペース
		mDlg_GvColor.setHorizontalSpacing(10);	//カラム間横スペース
		// ColorAdapter overrides getView, so the zero resource ID handed to ArrayAdapter is never
		// inflated.
		ColorAdapter colorAdapter = new ColorAdapter(this, 0, getColorList());
		mDlg_GvColor.setAdapter(colorAdapter);
		mDlg_GvColor.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The chosen swatch's CSS name goes into both the team and the color row.
				ColorUnit clickedItem = (ColorUnit)mDlg_GvColor.getItemAtPosition(position);
				mTeam.color = clickedItem.cssName;
				mTeamInfoAdapter.setColorName(clickedItem.cssName);
				mTeamInfoAdapter.notifyDataSetChanged();

				// Picking a color closes the dialog immediately, since the dialog has no OK
				// button.
				mDlg_Color.dismiss();
			}
		});

		mDlg_Color = new AlertDialog.Builder(this)
			.setTitle(R.string.SS299)
			.setView(mDlg_GvColor)
			.create();

		return mDlg_Color;
	}

	private void prepareDialogEdit(Dialog dialog)
	{
		mDlg_EtTeamName.setText(mTeam.name);
	}

	/**
	 * Exact, case-sensitive match against the names loaded in onCreate. The list is not reloaded
	 * after edits made in this screen.
	 */
	private boolean isContainsTeamName(String newName)
	{
		if (mTeamList != null)
		{
			for (String team : mTeamList)
			{
				if (team.equals(newName))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Save is allowed unless the name is null or empty, or matches another team. For example,
	 * editing "Red" with existing names "Red" and "Blue": "Red" passes because it is the original
	 * name, "Blue" fails, and "Green" passes.
	 */
	private boolean isSaveButtonEnabled()
	{
		return !((mTeam.name == null)
				|| (mTeam.name.equals(""))
				|| (isContainsTeamName(mTeam.name)
				&& !(mTeam.name.equals(mTeam_Original.name))));
	}

	/**
	 * Backs exactly two fixed rows: row 0 is the team name and row 1 is the color. Each row shows
	 * a label over a value.
	 */
	private class TeamInfoAdapter extends BaseAdapter
	{
		private static final int COUNT = 2;

		private Context mContext;
		private LayoutInflater mInflater;
		private String mTeamName;
		private String mColorName;

		public TeamInfoAdapter(Context context)
		{
			mContext = context;

			/* ViewをInflateする為のインスタンスを取得 */
			mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount()
		{
			return COUNT;
		}

		@Override
		public Object getItem(int position)
		{
			// Returns the display strings, which may be placeholders, and not the team's raw
			// values.
			if (position == 0)
			{
				return mTeamName;
			}
			else if (position == 1)
			{
				return mColorName;
			}
			else
			{
				return null;
			}
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = convertView;
			ViewHolder holder;

			// Rows are inflated only when no recycled view is offered. The holder cached in the
			// view's tag avoids repeated findViewById calls.
			if (v == null)
			{
				/* XMLレイアウトファイルからViewを取得 */
				v = mInflater.inflate(android.R.layout.simple_list_item_2, null);

				holder = new ViewHolder();
				holder.tvText1 = (TextView) v.findViewById(android.R.id.text1);
				holder.tvText2 = (TextView) v.findViewById(android.R.id.text2);
				v.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) v.getTag();
			}

			if (position == 0)
			{
				holder.tvText1.setText(R.string.SS301);
				holder.tvText2.setText(mTeamName);
			}
			else if (position == 1)
			{
				holder.tvText1.setText(R.string.SS299);
				holder.tvText2.setText(mColorName);
			}

			return v;
		}

		public void onClickItem(int position)
		{
			/* ListItemをクリック */
			if (position == 0)
			{
				showDialog(DialogId.EDIT);
			}
			else if (position == 1)
			{
				showDialog(DialogId.COLOR);
			}
		}

		private class ViewHolder
		{
			public TextView tvText1;
			public TextView tvText2;
		}

		public void setTeamName(String teamName)
		{
			// A null or empty name is shown as the SS364 placeholder text.
			if ((teamName == null) || teamName.equals(""))
			{
				mTeamName = mContext.getString(R.string.SS364);
			}
			else
			{
				mTeamName = teamName;
			}
		}

		public void setColorName(String colorName)
		{
			// The placeholder is set first and replaced only if the parse succeeds. A
			// NullPointerException or IllegalArgumentException from the parse leaves the
			// placeholder in place.
			mColorName = mContext.getString(R.string.SS365);
			try
			{
				CssColor.parseColor(colorName);
				mColorName = colorName;
			}
			catch (NullPointerException e)
			{
			}
			catch (IllegalArgumentException e)
			{
			}
		}

	}

	/**
	 * Renders each ColorUnit as a tile with its own background drawable and contrasting text.
	 */
	private class ColorAdapter extends ArrayAdapter<ColorUnit>
	{
		private LayoutInflater mInflater;

		public ColorAdapter(Context context, int textViewResourceId, ColorUnit[] objects)
		{
			super(context, 0, objects);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View v = convertView;
			ViewHolder holder;

			if (v == null)
			{
				/* XMLレイアウトファイルからViewを取得 */
				v = mInflater.inflate(R.layout.tag_colorselect_item, null);

				holder = new ViewHolder();
				holder.background = (LinearLayout) v.findViewById(R.id.LinearLayout_Background);
				holder.text = (TextView) v.findViewById(R.id.TextView_Text);
				v.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) v.getTag();
			}

			ColorUnit item = getItem(position);
			if (item != null)
			{
				/* 背景 */
				holder.background.setBackgroundDrawable(null);
				holder.background.setBackgroundDrawable(item.drawable);
				/* テキスト */
				holder.text.setTextColor(item.textColor);
				holder.text.setText(item.cssName);
			}

			return v;
		}

		private class ViewHolder
		{
			public LinearLayout background;
			public TextView text;
		}

	}

	/**
	 * A display entry for one grid tile: the CSS name, a prebuilt background and a text color.
	 */
	private class ColorUnit
	{
		public String cssName;
		public Drawable drawable;
		public int textColor;
	}

	/**
	 * Builds the swatches from the recommended names, keeping their order. A name is dropped if
	 * parseColor throws IllegalArgumentException or returns Color.TRANSPARENT.
	 */
	private ColorUnit[] getColorList()
	{
		/* 推奨色名の取得 */
		String[] colorNames = CssColor.getRecommendColorNames();
		ArrayList<ColorUnit> list = new ArrayList<ColorUnit>();

		/* 推奨色名から有効なものだけピックアップ */
		for (String name : colorNames)
		{
			try
			{
				int col = CssColor.parseColor(name);
				if (col != Color.TRANSPARENT)
				{
					ColorUnit color = new ColorUnit();
					color.cssName = name;
					/* 背景 */
					color.drawable = CssColor.getTeamBoardBgDrawable(col, 4.0F);
					/* テキスト */
					color.textColor = CssColor.isDark(col) ? Color.WHITE : Color.BLACK;

						list.add(color);
				}
			}
			catch (IllegalArgumentException e)
			{
			}
		}
		/* 配列として返す */
		return list.toArray(new ColorUnit[0]);
	}

}
