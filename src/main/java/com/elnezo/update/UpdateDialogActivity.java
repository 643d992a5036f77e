/*
 * Asks the user to confirm an update described by the UpdateInfo extra and chooses where the APK
 * will be stored. It then installs an already downloaded file whose MD5 matches, or passes the
 * info and the path to DownloadDialogActivity. onCreate caches the external storage path, binds
 * the views, checks the extra and sets up the buttons. Cancel or back quits the game.
 */
package com.elnezo.update;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elnezo.account.floating.utils.PreferebceManager;
import com.elnezo.util.Game2345SDK;
import com.elnezo.util.Utils;

import java.io.File;

public class UpdateDialogActivity extends Activity {

	private TextView tvMessage;
	private TextView tvCancel;
	private TextView tvSure;
	private TextView tvTitle;
	private UpdateInfo info;
	/**
	 * Set by the confirm button, then saved in preferences and passed to the download activity.
	 */
	public static String UPDATE_PATH;
	private boolean isUpdate;
	public static String SDCard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Utils.getLayout(this,"dialog_update_install"));
		SDCard = Utils.getExternalStoragePath(this);
		initView();
		initData();
		initListener();
	}

	private void initView() {
		tvMessage = (TextView) findViewById(Utils.getId(this,"tv_dialog_message"));
		tvCancel = (TextView) findViewById(Utils.getId(this,"tv_cancle"));
		tvSure = (TextView) findViewById(Utils.getId(this,"tv_update"));
	}

	private void initListener() {
		tvMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				Game2345SDK.quitGame();
			}
		});
		tvSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The external directory is used when an SD card exists and its free space exceeds
				// the parsed fileLength. Otherwise the internal files/apk directory is used if it
				// has more room than that; if neither does, a toast is shown and nothing else
				// happens. Because the test is <=, free space equal to the need counts as too
				// little: with a need of 100 and exactly 100 free outside, the internal directory
				// is tried.
				if (Utils.isSDCardExist()) {
					if (Utils.getAvailableExternalMemorySize(UpdateDialogActivity.this) <= Utils.parseFileLength(info.fileLength)) {
						if (Utils.getAvailableInternalMemorySize(UpdateDialogActivity.this) <= Utils.parseFileLength(info.fileLength)) {
							Toast.makeText(getApplicationContext(), "存储空间不足，至少需要" + info.fileLength, Toast.LENGTH_SHORT).show();
							return;
						} else {
							UPDATE_PATH = getFilesDir().getAbsolutePath() + File.separator + "apk";
						}
					} else {
						UPDATE_PATH = SDCard + "/2345gameSDk";
					}
				} else {
					if (Utils.getAvailableInternalMemorySize(UpdateDialogActivity.this) <= Utils.parseFileLength(info.fileLength)) {
						Toast.makeText(getApplicationContext(), "存储空间不足，至少需要" + info.fileLength, Toast.LENGTH_SHORT).show();
						return;
					} else {
						UPDATE_PATH = getFilesDir().getAbsolutePath() + File.separator + "apk";
					}
				}
				new PreferebceManager(UpdateDialogActivity.this.getApplicationContext()).setUpdatePath(UPDATE_PATH);
				File file = new File(UPDATE_PATH, info.filename + ".apk");
				// A file already downloaded with the right MD5 is installed without downloading
				// again. Anything else, including a partial file, goes to the download activity,
				// which may resume it.
				if (file.exists() && Utils.getLocalFileMd5(file.getAbsolutePath()).equals(info.fileMd5)) {
					Utils.installApk(UpdateDialogActivity.this, file, null);
				} else {
					Intent intent = new Intent(UpdateDialogActivity.this, DownloadDialogActivity.class);
					intent.putExtra("update_info", info);
					intent.putExtra("update_path", UPDATE_PATH);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
				}
			}
		});
	}

	private void initData() {
		Intent intent = getIntent();
		info = (UpdateInfo) intent.getSerializableExtra("update_info");
		// Same plain-name check as the download activity, so the file path stays inside
		// UPDATE_PATH.
		if (info == null || !isPlainFileName(info.filename + ".apk")) {
			finish();
			return;
		}
		tvMessage.setText("检测到新版本"+info.version);
	}

	/**
	 * True only when the name has no directory part.
	 */
	private static boolean isPlainFileName(String name) {
		return new File(name).getName().equals(name);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		Game2345SDK.quitGame();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}



}
