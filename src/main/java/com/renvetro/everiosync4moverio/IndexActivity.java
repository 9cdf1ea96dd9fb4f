/*
 * Once bound to a service in state 9, it aims both clients at the session's ConnectInfo and
 * fetches GetMediaTotal, then GetMediaInfo for all media, to fill the rows. The transfer button
 * starts a chain: nextTransfer() sends StartAvTransfer, transferStatus reports progress and the
 * camera path, FileGet downloads that path over httpFile, and its end calls nextTransfer() again.
 * transPos is the shared cursor of that chain; each callback checks transPos >= 0, so setting it
 * to -1 in endTransfer() or onPause() makes late replies do nothing. Control requests (media,
 * transfer status, the header remote) use httpControl; only downloads use httpFile.
 */
package com.renvetro.everiosync4moverio;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvetro.everiosync4moverio.middle.Remocon;
import com.renvetro.everiosync4moverio.middle.webapi.CommandBuilder;
import com.renvetro.everiosync4moverio.middle.webapi.CommandParser;
import com.renvetro.everiosync4moverio.middle.webapi.TransferStatusHttpImpl;
import com.renvetro.everiosync4moverio.platform.data.DataBundle;
import com.renvetro.everiosync4moverio.platform.http.ConnectInfo;
import com.renvetro.everiosync4moverio.platform.http.HttpBaseFunction;
import com.renvetro.everiosync4moverio.platform.http.HttpClientMultipart;
import com.renvetro.everiosync4moverio.platform.http.HttpClientString;
import com.renvetro.everiosync4moverio.platform.http.HttpPeriodicFunction;
import com.renvetro.everiosync4moverio.platform.widget.BaseRemoconView;
import com.renvetro.everiosync4moverio.platform.widget.IndexTransFooterView;
import com.renvetro.everiosync4moverio.platform.widget.VideoSelectAdapter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 動画一覧画面.<br>
 * Lists the camera's media while it is in an index mode and copies the checked ones, one after
 * another, into the app's files. Finishes when the camera is in monitor mode again.
 */
public class IndexActivity extends CustomActivity {

	/** カメラコントロール */
	private final HttpClientString httpControl = new HttpClientString();
	/** ファイル取得 */
	private final HttpClientMultipart httpFile = new HttpClientMultipart();
	/**
	 * Sends GetMediaTotal, GetMediaInfo and StartAvTransfer on httpControl; every reply or error
	 * ends in onMediaResponsed().
	 */
	private final MediaHttpImpl media = new MediaHttpImpl();
	private final TransferStatusHttpImpl transferStatus = new TransferStatusHttpImpl(httpControl, new TransferCallbackImpl());
	/**
	 * Downloads on httpFile, so the file data does not share the control client.
	 */
	private final FileGet fileGet = new FileGet();
	/** The camera's media, one per row of the adapter. */
	private final ArrayList<DataBundle> items = new ArrayList<DataBundle>();
	private VideoSelectAdapter adapter;
	private IndexTransFooterView footer;
	private TextView progressText;
	/** Row being copied; -1 while no copy runs. */
	private int transPos = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new VideoSelectAdapter(this, R.layout.video_select_item);
		ListView list = (ListView)findViewById(R.id.index_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.set_checkbox(position, view);
			}
		});
		// The header's monitor button goes to the camera as SetCamCtrl.
		new Remocon(httpControl, new BaseRemoconView[] {(BaseRemoconView)findViewById(R.id.media_video_select_header)}, null);
		footer = (IndexTransFooterView)findViewById(R.id.media_index_view_footer);
		footer.setCallback(new BaseRemoconView.Callback() {
			@Override
			public void onPressed(String code) {
			}

			@Override
			public void onReleased(String code) {
			}

			@Override
			public void onClicked(String code) {
				// The button is disabled while a copy runs. transPos is -1 at that point, so the
				// scan in nextTransfer() starts at row 0.
				if(getString(R.string.index_code_transfer).equals(code)) {
					footer.setTransButton(false, getResources().getConfiguration().orientation);
					nextTransfer();
				}
			}
		});
		progressText = (TextView)findViewById(R.id.index_trans_footer_progress);
	}

	@Override
	public void onResume() {
		// Both clients are initialised before super.onResume() binds the service, ahead of any
		// request from actionServiceConnected().
		httpControl.init();
		httpFile.init();
		super.onResume();
	}

	@Override
	public void onPause() {
		// Cleared first, so callbacks of the stopped transfer, download or media request fail
		// their transPos checks.
		transPos = -1;
		transferStatus.stop();
		fileGet.stop();
		media.abort();
		httpControl.deinit();
		httpFile.deinit();
		super.onPause();
	}

	@Override
	protected int getContentViewId() {
		return R.layout.index;
	}

	@Override
	protected View getBackgroundView() {
		return findViewById(R.id.index_view);
	}

	@Override
	protected void actionServiceConnected() {
		// Any other state, including 0 while unbound, closes the screen.
		switch(serviceGetState()) {
			case 9:
				ConnectInfo connectInfo = serviceGetConnectInfo();
				httpControl.setTarget(connectInfo);
				httpFile.setTarget(connectInfo);
				IntentFilter filter = new IntentFilter();
				filter.addAction(CameraService1.ACTION);
				registerBroadcastReceiver(filter);
				// If the camera is already in Monitor mode, the screen finishes with no request. A
				// list kept from before a resume is not fetched again.
				if(!applyCameraStatus() && items.isEmpty()) {
					media.requestPost(CommandBuilder.toStringGetMediaTotal(), 0);
				}
				break;
			default:
				finish();
				break;
		}
	}

	@Override
	protected void actionServiceDisconnected() {
	}

	@Override
	protected void actionBroadcastReceived(Intent intent) {
		if(null != intent && CameraService1.ACTION.equals(intent.getAction())) {
			// A broadcast without the extra reads as -1 and falls to default, which finishes the
			// screen.
			switch(intent.getIntExtra(MainService.KEY_MESSAGE, -1)) {
				case 101:	// カメラ状態変更
					applyCameraStatus();
					break;
				// Monitor notices: the monitor screen below handles them.
				case 201:
				case 202:
				case -201:
					break;
				default:
					finish();
					break;
			}
		}
	}

	/**
	 * Finishes when the camera is in monitor mode.
	 * @return true if finishing
	 */
	private boolean applyCameraStatus() {
		// The status is the service's latest one, which 101 broadcasts announce as the push
		// updates it.
		boolean ret = "Monitor".equals(serviceGetCameraStatus().getString("CamMode"));
		if(ret) {
			finish();
		}
		return ret;
	}

	/**
	 * Starts the transfer of the next checked row after transPos, or ends the copy when none is left.
	 */
	private void nextTransfer() {
		ArrayList<Boolean> checks = adapter.get_chk_list_bool_array();
		// Example: checks [false, true, true] with transPos -1 advances to 0, then stops at 1 and
		// requests row 1. The next call stops at 2. The call after that reaches 3, the list size,
		// and ends with the done message.
		do {
			transPos++;
		} while(transPos < checks.size() && !checks.get(transPos));
		if(transPos < checks.size()) {
			media.requestPost(CommandBuilder.toStringStartAvTransfer(items.get(transPos).getInt("IndexNum")), 0);
		} else {
			endTransfer(getString(R.string.index_done));
		}
	}

	private void endTransfer(String message) {
		transPos = -1;
		progressText.setText(message);
		// The button comes back enabled only if some row is still checked.
		footer.setTransButton(adapter.checked_num() > 0, getResources().getConfiguration().orientation);
	}

	private static String fileName(DataBundle item) {
		return fileName(item.getString("Path"));
	}

	private static String fileName(String path) {
		// "/a/b/c.mp4" gives "c.mp4"; a path with no slash gives lastIndexOf -1 and so the whole
		// path.
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * Replies of GetMediaTotal, GetMediaInfo (all media at once) and StartAvTransfer.
	 * @param parser the reply, null on any error
	 */
	private void onMediaResponsed(CommandParser parser) {
		// The reply's own type picks the branch. A total of 0 asks for no info and leaves the list
		// empty.
		if(null != parser && parser.isGetMediaTotal()) {
			if(parser.isSuccess() && parser.getMediaTotal() > 0) {
				// One request covers every medium, from index 0 through the reported total.
				media.requestPost(CommandBuilder.toStringGetMediaInfo(0, parser.getMediaTotal()), 0);
			}
		} else if(null != parser && parser.isGetMediaInfo()) {
			if(parser.isSuccess()) {
				for(DataBundle item : parser.getMediaList()) {
					items.add(item);
					adapter.add(item.getString("LastDate") + "  " + fileName(item));
					adapter.add_content();
				}
			}
		} else if(transPos >= 0) {	// StartAvTransfer
			if(null != parser && parser.isSuccess()) {
				transferStatus.start();
			} else if(null != parser && parser.isErrorSize()) {
				endTransfer(getString(R.string.index_size_error, fileName(items.get(transPos))));
			} else {
				endTransfer(getString(R.string.index_error));
			}
		}
	}

	private class MediaHttpImpl extends HttpBaseFunction {

		MediaHttpImpl() {
			super(httpControl);
		}

		@Override
		public void onRequestError() {
			super.onRequestError();
			onMediaResponsed(null);
		}

		@Override
		public void onResponseError(int respcode) {
			super.onResponseError(respcode);
			onMediaResponsed(null);
		}

		@Override
		public void onResponseCompleted(Object response) {
			super.onResponseCompleted(response);
			CommandParser parser = null;
			try {
				parser = new CommandParser((String)response);
			} catch(IllegalArgumentException e) {
			}
			onMediaResponsed(parser);
		}
	}

	private class TransferCallbackImpl implements TransferStatusHttpImpl.Callback {

		@Override
		public void onResponseProgress(int progress, int max) {
			if(transPos >= 0) {
				progressText.setText(getString(R.string.index_progress, fileName(items.get(transPos)), progress));
			}
		}

		@Override
		public void onResponsed(String path) {
			if(transPos >= 0) {
				if(null != path) {
					// The path is the camera file that FileGet then downloads.
					fileGet.start(path);
				} else {
					endTransfer(getString(R.string.index_error));
				}
			}
		}

		@Override
		public void onResponsedErrorSize() {
			if(transPos >= 0) {
				endTransfer(getString(R.string.index_size_error, fileName(items.get(transPos))));
			}
		}
	}

	/**
	 * Downloads the file at the camera's path into the app's files, under the same name.
	 */
	private class FileGet extends HttpPeriodicFunction {

		private String path;
		private FileOutputStream out;

		FileGet() {
			super(httpFile);
		}

		void start(String path) {
			this.path = path;
			try {
				// An existing file of that name is truncated. A FileNotFoundException is an
				// IOException, so it ends the copy with the error text.
				out = new FileOutputStream(new File(getFilesDir(), fileName(path)));
				start(0, 0);
			} catch(IOException e) {
				endTransfer(getString(R.string.index_error));
			}
		}

		private void close() {
			try {
				out.close();
			} catch(IOException e) {
			}
		}

		@Override
		public String[] onRequest() {
			return CommandBuilder.toStringGet(path);
		}

		@Override
		public void onResponseProgress(long currentSize, Object response) {
			// Each chunk arrives as a ByteArrayInputStream and is appended whole, in arrival
			// order.
			ByteArrayInputStream part = (ByteArrayInputStream)response;
			byte[] temp = new byte[part.available()];
			part.read(temp, 0, temp.length);
			try {
				out.write(temp);
			} catch(IOException e) {
			}
		}

		@Override
		public boolean onResponse(Object response) {
			// The file is closed before nextTransfer() opens the next one.
			close();
			if(transPos >= 0) {
				nextTransfer();
			}
			return false;
		}

		@Override
		public void onStopped() {
			close();
		}

		@Override
		public void onResponseErrorStopped(int code) {
			close();
			if(transPos >= 0) {
				endTransfer(getString(R.string.index_error));
			}
		}

		@Override
		public void onRetryErrorStopped() {
			// Running out of retries ends the copy the same way as an error reply, with code 0.
			onResponseErrorStopped(0);
		}
	}
}
