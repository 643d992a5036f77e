/*
 * Shows the account name and password passed in through setAccount. Once the view is laid out, it
 * draws the whole window into a bitmap and saves it as a PNG in the device's DCIM gallery so the
 * user keeps a copy of the credentials. On Android 6 to 9 the write needs the storage permission:
 * if it is missing, the capture stops and a permission request goes out, and
 * onRequestPermissionsResult runs the capture again without the check. The play button and the
 * close button both end in goNext, which posts a successful RegisterResultEvent on the EventBus
 * and dismisses a MainDialogFragment parent. A phone-number flow chains a captcha check, a number
 * check and a message-code request through SignInByMsgCodeController callbacks.
 */
package com.elnezo.account;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elnezo.account.floating.person.StatisticEvent;
import com.elnezo.account.floating.person.StatisticSpec;
import com.elnezo.account.floating.utils.PreferebceManager;
import com.elnezo.account.model.event.RegisterResultEvent;
import com.elnezo.account.model.event.ShowGraphicEvent;
import com.elnezo.account.model.event.ShowMobileCodeEvent;
import com.elnezo.util.Utils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * @Description: 快速注册成功后显示的账号密码
 */
public class QuickResultInfoFragment extends BaseFragment {
    private static final int GET_MSGCODE_TIMER = 1;
    private static final int GET_MSGCODE_LIMIT = 60;

    /**
     * Created in onActivityCreated from the application context; goNext and the message-code chain
     * use it, so they must not run before the activity is created.
     */
    private SignInByMsgCodeController mMsgCodeController;

    private TextView tv_account;
    private TextView tv_account_pwd;
    private TextView tv_play;
    private ImageView ibClosebutton1;
    private PreferebceManager manager;
    private String account;
    private String accountPwd;

    /**
     * Set from tv_account at the start of the captcha and number checks, then reused unchanged by
     * fetchMsgCode and the events it posts.
     */
    private String phonenumberEdit;
    private String captchaCodeEdit;
    /**
     * Filled by the number-check callback and passed on to sendMsgCode and ShowMobileCodeEvent.
     */
    private boolean hasRegister = false;
    private int mSec;

    /**
     * Must be called before the view is built, because initView copies both values into the text
     * views only once; a later call does not change what is shown.
     */
    public void setAccount(String account, String accountPwd) {
        this.account = account;
        this.accountPwd = accountPwd;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is found by name through Utils.getLayout rather than by a generated id, and
        // it is inflated without a parent.
        return inflater.inflate(Utils.getLayout(getActivity().getApplicationContext(), "fragment_quick_result_info_landscape"), null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Setup happens here rather than in onCreateView because initView calls getView(), which
        // returns the view only after onCreateView has returned it.
        mMsgCodeController = new SignInByMsgCodeController(getActivity().getApplicationContext());
        initHeightAndWidthIsNeed();
        initView();
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shared click listener; only the play button is wired to it, and it leaves the same way the
     * close button does.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == tv_play.getId()) {
                goNext();
            }
        }
    };



    private void initView() {
        manager = new PreferebceManager(getActivity());
        ibClosebutton1 = (ImageView) getView().findViewById(Utils.getId(getActivity().getApplicationContext(), "ib_closebutton1"));
        tv_account = (TextView) getView().findViewById(Utils.getId(getActivity().getApplicationContext(), "tv_account"));
        tv_account_pwd = (TextView) getView().findViewById(Utils.getId(getActivity().getApplicationContext(), "tv_account_pwd"));
        tv_play = (TextView) getView().findViewById(Utils.getId(getActivity().getApplicationContext(), "tv_play"));
        tv_play.setOnClickListener(onClickListener);

        Bundle arguments = getArguments();
        if(arguments!=null){
            boolean canBack = arguments.getBoolean("canBack", false);
        }
        //关闭本界面
        ibClosebutton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // goNext already dismisses a MainDialogFragment parent; after that, a "back" click
                // on the "quickregister" page is sent as a statistics event.
                goNext();
                Fragment parentFragment = getParentFragment();
                if(parentFragment instanceof MainDialogFragment){
                    ((MainDialogFragment) parentFragment).dismissMain();
                }
                StatisticSpec.sendNewEvent(
                        new StatisticEvent.Builder().setActionId("click").setPageName("quickregister").
                                setMaterial("back").build());
            }
        });
        tv_account.setText(account);
        tv_account_pwd.setText(accountPwd);
        // 截屏
        getView().post(new Runnable() {
            @Override
            public void run() {
                captureAndSaveScreenshot(getActivity());
            }
        });
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(tv_account.getWindowToken(), 0);
    }
    /**
     * First passes the dialog's static userInfo, if set, to the controller for real-name and
     * anti-addiction handling, then tells EventBus subscribers that registration succeeded. It
     * closes the parent only when that parent is a MainDialogFragment; any other parent stays
     * open.
     */
    private void goNext(){
        if (MainDialogFragment.userInfo != null) {
            mMsgCodeController.reDealWithRealNameAndAntiAddiction(MainDialogFragment.userInfo, getActivity().getApplicationContext());
        }
        RegisterResultEvent event = new RegisterResultEvent();
        event.success = true;
        EventBus.getDefault().post(event);
        Fragment parentFragment = getParentFragment();
        if(parentFragment instanceof MainDialogFragment){
            ((MainDialogFragment) parentFragment).dismissMain();
        }
    }

    /**
     * 截取屏幕并保存
     *
     * @param activity 当前活动
     */
    private void captureAndSaveScreenshot(Activity activity) {
        // The default entry checks permission first; the two-argument form with false is used once
        // the user has granted it.
        captureAndSaveScreenshot(activity, true);
    }

    /**
     * 截取屏幕并保存
     *
     * @param activity 当前活动
     */
    private void captureAndSaveScreenshot(Activity activity, boolean isCheckPermission) {
        // 申请权限
        if (isCheckPermission && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // The runtime check applies only from Android 6 up to 9: below 6 the manifest grant is
            // enough, and from 10 the MediaStore insert does not need this permission. If the
            // permission is denied, it is requested and the method returns without capturing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int checkSelfPermission = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                    activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
                    return;
                }
            }
        }
        Point screenSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize);

        // 创建位图
        Bitmap bitmap = Bitmap.createBitmap(getView().getRootView().getWidth(),getView().getRootView().getHeight(), Bitmap.Config.ARGB_8888);

        // 获取当前窗口的根视图并绘制到位图上
        Canvas canvas = new Canvas(bitmap);
        // Draws the window's root view, not just this fragment, so everything visible in the
        // window goes into the image at the root view's size.
        getView().getRootView().draw(canvas);

        // 保存到系统相册中
        String displayName = "screenshot_" + System.currentTimeMillis() + ".png";
        // Android 10 and later write through a MediaStore row with a relative DCIM path; older
        // versions write a real file and then register it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // 安卓10及以上版本
            Uri collection = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.INTERNAL_CONTENT_URI;
            // IS_PENDING set to 1 keeps the new entry hidden from other apps until the bytes are
            // written and the update below clears it to 0.
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/");
            values.put(MediaStore.Images.Media.IS_PENDING, 1);
            Uri imageUri = activity.getContentResolver().insert(collection, values);
            // insert gives null when the provider will not create the row; then nothing is written
            // and no toast is shown.
            if (imageUri == null) {
                return;
            }
            OutputStream outputStream = null;
            try {
                outputStream = activity.getContentResolver().openOutputStream(imageUri);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                values.clear();
                values.put(MediaStore.Images.Media.IS_PENDING, 0);
                activity.getContentResolver().update(imageUri, values, null, null);
                showToast("账号密码已保存到手机");
            } catch (Exception e) {
                // On any exception the half-made pending row is deleted so no empty image is left
                // in the gallery, and the user is advised to take a screenshot by hand.
                e.printStackTrace();
                // 截图失败，删除相关文件
                activity.getContentResolver().delete(imageUri, null, null);
                showToast("建议截屏保存账号密码");
            }finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        // do nothing
                    }
                }
            }
        }else {
            // 安卓10以下版本
            OutputStream outputStream = null;
            // The file goes straight into the public DCIM folder; the timestamp in the name keeps
            // each capture from overwriting an earlier one.
            File imageFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), displayName);
            try {
                outputStream = new FileOutputStream(imageFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.flush();
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, displayName);
                values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                // Registering a row whose DATA column points at the written file makes gallery
                // apps list the image.
                values.put(MediaStore.Images.Media.DATA, imageFile.getAbsolutePath());
                Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                showToast("账号密码已保存到手机");
            } catch (IOException e) {
                e.printStackTrace();
                showToast("建议截屏保存账号密码");
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                        showToast("建议截屏保存账号密码");
                    }
                }
            }
        }


    }

    // 是否显示验证码图片
    private void isShowCaptcha() {
        // Stops before any request if the field is empty. Otherwise it locks the field while the
        // server decides whether a captcha image is needed: if so, it posts ShowGraphicEvent and
        // unlocks the field; if not, it goes on to verifyPhoneNumber.
        phonenumberEdit = tv_account.getText().toString();
        if (TextUtils.isEmpty(phonenumberEdit)) {
            showError("请输入手机号");
            return;
        }
        setEnableEdit(false);
        showError(null);
        mMsgCodeController.isShowCaptcha(phonenumberEdit, new SignInByMsgCodeController.VerifyIsShowCaptchaCallBack() {
            @Override
            public void callback(boolean success, String errorMsg, boolean isShowCaptcha) {
                // A callback can arrive after the fragment has been removed; isAdded keeps it from
                // touching views or the activity at that point.
                if (isAdded()) {
                    if (success) {
                        if (isShowCaptcha) {// 需要展示验证码图片
                            EventBus.getDefault().post(new ShowGraphicEvent(phonenumberEdit));
                            setEnableEdit(true);
                        } else {// 验证手机号
                            verifyPhoneNumber();
                        }
                    } else {
                        showError(errorMsg);
                        getCapCode();
                        setEnableEdit(true);
                    }
                }
            }
        });

    }

    private void getCapCode() {
    }

    // 验证手机号
    private void verifyPhoneNumber() {
        phonenumberEdit = tv_account.getText().toString();
        // The captcha is always empty here, because this step is reached from the branch where no
        // captcha image was required.
        captchaCodeEdit = "";
        if (TextUtils.isEmpty(phonenumberEdit)) {
            showError("请输入手机号");
            return;
        }
        setEnableEdit(false);
        showError(null);
        mMsgCodeController.verifyPhoneNumber(phonenumberEdit, captchaCodeEdit,
                new SignInByMsgCodeController.VerifyPhoneNumberCallBack() {
                    @Override
                    public void callback(boolean success, String errorMsg, boolean hasRegister) {
                        if (isAdded()) {
                            if (success) {
                                // Stored in the field because fetchMsgCode reads it and this
                                // callback parameter hides the field's name.
                                QuickResultInfoFragment.this.hasRegister = hasRegister;
                                fetchMsgCode();
                            } else {
                                showError(errorMsg);
                                getCapCode();
                                setEnableEdit(true);
                            }
                        }
                    }
                });
    }

    /**
     * 设置输入框可用状态
     */
    private void setEnableEdit(boolean enable) {
        tv_account.setEnabled(enable);
    }

    /**
     * 请求手机验证码
     */
    private void fetchMsgCode() {

        // On success, posts ShowMobileCodeEvent with the same number, captcha and registered flag
        // so a subscriber can show the code-entry step; both outcomes unlock the field.
        mMsgCodeController.sendMsgCode(phonenumberEdit, captchaCodeEdit, hasRegister, new Request2345CallBack() {
            @Override
            public void callback(boolean success, String result) {
                if (success) {// 成功
                    EventBus.getDefault().post(new ShowMobileCodeEvent(phonenumberEdit, captchaCodeEdit, hasRegister));
                    setEnableEdit(true);
                } else {// 失败
                    setEnableEdit(true);
                    showError(result);
                }

            }
        });

    }

    private void showError(String errorMsg) {
        TextUtils.isEmpty(errorMsg);
    }

    protected void showToast(String msg) {
        // Null or empty messages show nothing, and the toast uses the application context.
        if (!TextUtils.isEmpty(msg)) {
            Toast toast = Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grant array, as from a cancelled request, counts as denied. A grant reruns the
        // capture with the check turned off, so it cannot loop into another request.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 权限申请成功，执行截屏操作
                captureAndSaveScreenshot(getActivity(), false);
            } else {
                // 权限申请失败，提示用户手动截屏保存
                showToast("建议截屏保存账号密码");
            }
        }
    }

    /**
     * Sent with the storage permission request and matched again in onRequestPermissionsResult.
     */
    private int PERMISSION_REQUEST_CODE = 0x01;

}
