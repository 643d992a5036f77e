/*
 * Downloads an update APK described by the UpdateInfo extra into the directory from the
 * update_path extra, shows size, percent and errors, then checks the file's MD5 and installs it.
 * onCreate registers a connectivity broadcast receiver and the default EventBus, and onDestroy
 * releases both; it then reads the extras and starts the download. The handle returned by download
 * lets network events cancel the transfer and start it again. On success the package name is
 * saved, and install either installs the file on an MD5 match or deletes it. Closing or going back
 * finishes the activity and quits the game.
 */
package com.elnezo.update;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elnezo.account.floating.utils.PreferebceManager;
import com.elnezo.util.Game2345SDK;
import com.elnezo.util.Utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import de.greenrobot.event.EventBus;

import java.io.File;

public class DownloadDialogActivity extends Activity {

    private ImageButton ib_closebutton;
    private TextView tv_download_title;
    private TextView tv_download_size;
    private TextView tv_download_percent;

    private TextView tv_download_error;

    private HttpUtils httpUtils;
    private UpdateInfo info;
    private ProgressBar pb_download_progress;

    /**
     * Handle of the latest download. It stays null when initData finishes early, and each call to
     * download replaces it, so network events cancel only the current transfer.
     */
    private HttpHandler<File> httphandler;

    /**
     * Static so that install and the failure callback can rebuild the file path from it; initData
     * sets it from the intent before download starts.
     */
    public static String UPDATE_PATH;
    private NetWorkReceiver netWorkReceiver;

    public DownloadDialogActivity() {
        httpUtils = new HttpUtils();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Utils.getLayout(this,"dialog_update_download"));
        netWorkReceiver = new NetWorkReceiver();
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Registered before initData so that onDestroy, which always unregisters, finds the
        // receiver even when initData finishes the activity at once.
        registerReceiver(netWorkReceiver, intentFilter);
        EventBus.getDefault().register(this);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        ib_closebutton = (ImageButton) findViewById(Utils.getId(this,"ib_closebutton"));
        tv_download_title = (TextView) findViewById(Utils.getId(this,"tv_download_title"));
        tv_download_size = (TextView) findViewById(Utils.getId(this,"tv_download_size"));
        tv_download_percent = (TextView) findViewById(Utils.getId(this,"tv_download_percent"));
        pb_download_progress = (ProgressBar) findViewById(Utils.getId(this,"pb_download_progress"));
        tv_download_error = (TextView) findViewById(Utils.getId(this,"tv_download_error"));
    }

    private void initListener() {
        ib_closebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Game2345SDK.quitGame();
            }
        });

    }

    /**
     * 初始化数据
     */
    private void initData() {
        Intent intent = getIntent();
        info = (UpdateInfo) intent.getSerializableExtra("update_info");
        UPDATE_PATH = intent.getStringExtra("update_path");
        // Rejects a missing UpdateInfo and any filename that would place the APK outside
        // UPDATE_PATH.
        if (info == null || !isPlainFileName(info.filename + ".apk")) {
            finish();
            return;
        }
        download();
    }

    /**
     * True only when the name has no directory part. "game.apk" has getName "game.apk" and passes;
     * "../game.apk" has getName "game.apk", which differs, so it fails.
     */
    private static boolean isPlainFileName(String name) {
        return new File(name).getName().equals(name);
    }

    /**
     * 开始下载
     */
    private void download() {
        // The target is UPDATE_PATH/filename.apk, the same path that install and onFailure rebuild
        // with new File(UPDATE_PATH, ...).
        httphandler = httpUtils.download(info.url, UPDATE_PATH + File.separator + info.filename + ".apk",
                true, // 如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
                false,
                new RequestCallBack<File>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Hides the close button while the transfer runs; onFailure and a failed
                        // check in install show it again.
                        ib_closebutton.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                        // The percent is current/total computed in doubles, times 100, then
                        // truncated: 3,500,000 of 7,000,000 bytes gives 50. The size label pairs
                        // the formatted byte count with the server's fileLength text unchanged,
                        // and any earlier error is cleared once bytes arrive.
                        if (!isUploading) {
                            //设置进度
                            int currentProgress = (int) ((double) current / (double) total * 100);
                            tv_download_size.setText(Utils.formatFileSizeToString(current) + "/" + info.fileLength);
                            tv_download_percent.setText(currentProgress + "%");
                            pb_download_progress.setProgress(currentProgress);
                            tv_download_error.setText("");
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        downloadFinished(info);
                    }


                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ib_closebutton.setVisibility(View.VISIBLE);
                        // With no network the partial file is kept, so a later download can resume
                        // it. With the network up, an existing file whose MD5 differs from fileMd5
                        // is deleted, so the next attempt starts from scratch.
                        if (!Utils.isNetworkAvailable(getApplicationContext())) {
                            tv_download_error.setText("网络连接异常");
                        } else {
                            File file = new File(DownloadDialogActivity.UPDATE_PATH, info.filename + ".apk");
                            if (file.exists()) {
                                String newmd5 = Utils.getLocalFileMd5(file.getAbsolutePath());
                                if (!newmd5.equals(info.fileMd5)) {
                                    file.delete();
                                }
                            }
                        }

                    }
                });
    }

    /*
     * 下载完成
     */
    protected void downloadFinished(UpdateInfo info) {
        // Saves the package name before the install starts.
        new PreferebceManager(getApplicationContext()).setGamePackageName(info.packageName);
        install(info);
    }

    /**
     * 安装
     */
    public void install(UpdateInfo info) {
        if (info != null) {
            // Repeats the plain-name check because install is public and takes any UpdateInfo;
            // nothing happens when the name is empty or the file is missing.
            if (!TextUtils.isEmpty(info.filename) && isPlainFileName(info.filename + ".apk")) {
                File file = new File(DownloadDialogActivity.UPDATE_PATH, info.filename + ".apk");
                if (file.exists()) {
                    Log.e("md5", "本地md5:" + Utils.getLocalFileMd5(file.getAbsolutePath()));
                    Log.e("md5", "服务器md5:" + info.fileMd5);
                    Log.e("md5", "url:" + info.url);
                    Log.e("md5", "filename:" + info.filename);
                    Log.e("md5", "fileLength:" + info.fileLength);
                    // Installs only on an exact MD5 string match. Otherwise it deletes the file,
                    // shows the close button and shows the verification error in both the label
                    // and a toast.
                    if (Utils.getLocalFileMd5(file.getAbsolutePath()).equals(info.fileMd5)) {
                        Utils.installApk(DownloadDialogActivity.this, file, null);
                    } else {
                        file.delete();
                        ib_closebutton.setVisibility(View.VISIBLE);
                        tv_download_error.setText("安装包校验失败，请从2345手机助手更新游戏");
                        Toast toast = Toast.makeText(DownloadDialogActivity.this, "安装包校验失败，请从2345手机助手更新游戏", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            }
        }
    }

    /**
     * EventBus calls this on the main thread for each NetworkConnEvent posted to the default bus
     * while the activity is registered. On reconnect it cancels the current transfer and starts a
     * new one, which resumes the partial file. On loss it cancels and shows the network error.
     */
    public void onEventMainThread(NetworkConnEvent event) {
        if (httphandler == null) {// initData finished without a download
            return;
        }
        if (event.isConnected) {
            httphandler.cancel();
            download();
        } else {
            httphandler.cancel();
            tv_download_error.setText("网络连接异常");
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes the activity and quits the game, the same as the close button.
        super.onBackPressed();
        finish();
        Game2345SDK.quitGame();
    }


    @Override
    protected void onDestroy() {
        // Releases both registrations made in onCreate.
        unregisterReceiver(netWorkReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
