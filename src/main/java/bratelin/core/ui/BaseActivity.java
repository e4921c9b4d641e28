/*
 * Base for the app's screens. onCreate registers the activity with ErrorApplication and builds the
 * loading dialog. It then calls the subclass hooks setContentView, initElement, initData,
 * setListeners and setMoreAction in that order, and last registers one MessageBroadcastReceiver
 * for a fixed set of app actions plus screen-on, screen-off and unlock. onDestroy unregisters the
 * activity and the receiver and dismisses the dialog. A photo flow runs through dialog 0, the
 * camera or gallery, the system crop activity and pictureActivityResultInterface. Toasts appear
 * only while the app process is in the foreground, and on HomeActivity the back key needs two
 * presses within two seconds to exit.
 */
package bratelin.core.ui;

import bratelin.core.R;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import bratelin.core.application.ErrorApplication;
import bratelin.core.callback.PictureCallback;
import bratelin.core.dao.MessageSendDBService;
import bratelin.core.receiver.MessageBroadcastReceiver;
import bratelin.core.user.ThreadRegistry;
import bratelin.core.util.MLog;
import bratelin.core.util.StringUtil;
import bratelin.core.util.UserContext;
import bratelin.core.util.http.CookieUtil;

import java.io.File;
import java.util.List;

public abstract class BaseActivity extends FragmentActivity {

    /**
     * self is used as the Context everywhere in this class. onResume reruns the whole setup if it
     * ever finds self null.
     */
    protected BaseActivity self = this;
    private Dialog loadingDialog;
    private View loadingView;
    private TextView loadBodyTextView;

    private MessageBroadcastReceiver messageBroadcastReceiver;

    /**
     * Receives the cropped bitmap from returnPicture. If it is left null, the crop result is
     * dropped.
     */
    protected PictureCallback pictureActivityResultInterface;
    /**
     * 拍照时的保存路径
     */
    protected String savePath = null;

    /**
     * Time of the last back press on HomeActivity that showed the exit toast. It starts at 0, so
     * the first press is always treated as more than two seconds after it.
     */
    private long mExitTime;

    /**
     * Builds the full-screen translucent loading dialog. The animation is started here, so it is
     * already running whenever showLoading displays the dialog. The cast requires the load_anim
     * image's drawable to be an animation list.
     */
    private void initLoadingView() {
        // 首先得到整个View
        loadingView = LayoutInflater.from(self).inflate(R.layout.loading_dialog_ui, null);
        // 获取用来显示动画的ImageView
        final ImageView loadAnim = (ImageView) loadingView.findViewById(R.id.load_anim);
        final AnimationDrawable animDrawable = (AnimationDrawable) loadAnim.getDrawable();
        animDrawable.start();
        loadBodyTextView = (TextView) loadingView.findViewById(R.id.load_body);
        loadingDialog = new Dialog(self, android.R.style.Theme_Translucent_NoTitleBar);
        // FILL_PARENT in both directions makes the loading view cover the whole dialog window.
        loadingDialog.addContentView(loadingView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    }

    // 开启广播接受者
    private void registerExitReceiver() {
        // Every action in this filter goes to the same receiver, which is built with this
        // activity, so each live BaseActivity has its own registration.
        final IntentFilter exitfilter = new IntentFilter();
        exitfilter.addAction("CloseAll"); // 关闭所有
        exitfilter.addAction("action_cookie_time_out");
        exitfilter.addAction("action_quite_discussion");
        exitfilter.addAction("action_change_name");
        exitfilter.addAction("action_members_change");
        exitfilter.addAction("action_new_message");
        exitfilter.addAction("action_take_out");
        exitfilter.addAction("action_notification");
        exitfilter.addAction("action_change_unread_number");
        exitfilter.addAction("action_update_session");
        exitfilter.addAction("action_create_discussion");
        exitfilter.addAction("action_change_bottom");
        exitfilter.addAction("action_clear_chat");
        exitfilter.addAction("action_clear_all_chat");
        exitfilter.addAction("action_create_chat");
        exitfilter.addAction("action_update_chat");
        exitfilter.addAction("action_message_server_status");
        exitfilter.addAction("action_login");
        exitfilter.addAction("action_navigation_message");
        exitfilter.addAction("action_downloading_message");
        exitfilter.addAction("action_natification_new_message_activity");

        // 下面三个是锁屏的监听事件，需要手动注册
        exitfilter.addAction(Intent.ACTION_SCREEN_ON);
        exitfilter.addAction(Intent.ACTION_SCREEN_OFF);
        exitfilter.addAction(Intent.ACTION_USER_PRESENT);

        // An existing receiver is reused, so repeating the setup from onResume does not build a
        // second receiver object.
        if (messageBroadcastReceiver == null) {
            messageBroadcastReceiver = new MessageBroadcastReceiver(self);
        }
        registerReceiver(messageBroadcastReceiver, exitfilter);
    }

    private void returnPicture(final Intent data) {
        // The crop request asked for return-data, so the bitmap comes back as the "data" extra.
        // With no extras or no callback, nothing happens.
        final Bundle extras = data.getExtras();
        if (extras != null) {
            final Bitmap photo = extras.getParcelable("data");
            if (pictureActivityResultInterface != null) {
                pictureActivityResultInterface.onPictureActivityResult(photo);
            }
        }
    }

    /**
     * 启动系统裁剪图片
     *
     * @param uri 图片
     */
    private void startPhotoZoom(final Uri uri) {
        final Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX,aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 160);
        intent.putExtra("outputY", 160);
        // return-data makes the cropper put the 160x160 bitmap into the result intent. The result
        // returns to onActivityResult with request code 102.
        intent.putExtra("return-data", true);

        startActivityForResult(intent, 102);
    }

    /**
     * 选择照片或拍照
     */
    final void startSystemIntent(final int pick) {
        // The request codes 100 (camera) and 101 (gallery) must match the cases in
        // onActivityResult. Any other value does nothing.
        switch (pick) {
            case 100:
                final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full photo to savePath, so savePath must be set before
                // this runs. onActivityResult later reads the same file back for cropping.
                cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(savePath)));
                startActivityForResult(cameraIntent, 100);
                break;
            case 101:
                final Intent albumIntent = new Intent();
                albumIntent.setType("image/*");
                albumIntent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(albumIntent, 101);
                break;
            default:
                break;
        }
    }

    /**
     * Called from onDestroy to undo the registration made in registerExitReceiver.
     */
    private void unregisterExitReceiver() {
        if (messageBroadcastReceiver == null) {
            messageBroadcastReceiver = new MessageBroadcastReceiver(self);
        }
        unregisterReceiver(messageBroadcastReceiver);
    }

    protected abstract void initData();

    protected abstract void initElement();

    public void closeLoading() {
        // Does nothing when the dialog was never built or is already hidden, so callers need no
        // check of their own.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 判断应用程序是否在前台
     */
    public boolean isAppOnForeground() {
        // Walks the running processes and returns true only when a process named like the package
        // has foreground importance. A null process list counts as background, so toasts are
        // suppressed in that case.
        final ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        final String packageName = getApplicationContext().getPackageName();

        final List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }

        for (final ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are acted on, so a cancelled camera, gallery or crop changes
        // nothing. Requests 100 and 101 lead to startPhotoZoom, whose result comes back here as
        // 102.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    // 调用系统的相机后，进行图片剪辑
                    startPhotoZoom(Uri.fromFile(new File(savePath)));

                    break;
                case 101:
                    // 从系统的相册选择后，进行图片剪辑
                    startPhotoZoom(data.getData());
                    break;
                // 处理结果
                case 102:
                    // The null check keeps returnPicture from calling getExtras on a missing
                    // result intent.
                    if (data != null) {
                        returnPicture(data);
                    }
                    break;
                default:
                    break;

            }
        }
    }

    @Override
    public void onBackPressed() {

        // Only HomeActivity uses the double-press exit; every other screen gets the default back
        // behaviour.
        if (self instanceof HomeActivity) {
            // The pending-message count is read for the user currently stored in UserContext.
            final MessageSendDBService messageSendService = new MessageSendDBService(self, UserContext.getUserBean(self).getUserId());
            // Stops running threads only on the press that exits while any message is still
            // loading; the first press, which only shows the toast, leaves them running.
            if (messageSendService.getLoadingCount() > 0 && System.currentTimeMillis() - mExitTime <= 2000) {
                ThreadRegistry.getInstance().stopAllThreads();
            }
            // Example: a press at t=10000 with mExitTime at 0 shows the toast and sets mExitTime
            // to 10000. A second press at t=11500 is within 2000 ms and finishes the activity,
            // while one at t=12500 shows the toast again.
            if (System.currentTimeMillis() - mExitTime > 2000) {
                Toast.makeText(this, "再按一次,退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();

            } else {
                finish();
                final SharedPreferences shakehands = self.getSharedPreferences("shakehands", MODE_PRIVATE);
                // IsMultiClient defaults to true, so if the preference was never written, cookies
                // are cleared on exit.
                final Boolean multiClient = shakehands.getBoolean("IsMultiClient", true);
                if (multiClient) {
                    // 如果是多端登录，则退出时清空cookie后再退出
                    CookieUtil.clear(self);
                }
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with unregisterActivity in onDestroy.
        ErrorApplication.registerActivity(self);

        // The loading dialog is built before the subclass hooks, so initData or setMoreAction may
        // call showLoading. setContentView must precede initElement because subclasses look up
        // views in their own layout.
        initLoadingView();
        setContentView();
        initElement();
        initData();
        setListeners();
        setMoreAction();
        // The receiver is registered only after the screen is fully set up, so broadcasts arrive
        // once views and data exist.
        registerExitReceiver();
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;
        // Only id 0 builds a dialog; other ids return null. The builder's show() already displays
        // it.
        switch (id) {
            case 0:
                final AlertDialog.Builder builder = new android.app.AlertDialog.Builder(self);
                builder.setIcon(android.R.drawable.ic_dialog_info);
                final String[] items = new String[]{"拍照", "本地上传"};
                dialog = builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // With an empty savePath the choice is only logged and the dialog stays
                        // open, so subclasses must set savePath before showing dialog 0.
                        if (StringUtil.isNullOrEmpty(savePath)) {
                            MLog.e(this.getClass(), "=========savePath为空========");
                        } else {
                            // Item 0 is the camera (request 100), and item 1 is the gallery
                            // (request 101).
                            switch (which) {
                                case 0:
                                    startSystemIntent(100);
                                    break;
                                case 1:
                                    startSystemIntent(101);
                                    break;
                            }
                            dialog.dismiss();
                        }

                    }
                }).setNegativeButton(android.R.string.cancel, null).show();
                break;
        }

        return dialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ErrorApplication.unregisterActivity(self);
        closeLoading();
        unregisterExitReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // MobclickAgent's onPause and onResume calls are paired per screen.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // self is assigned when the object is built, so this branch runs only if a subclass has
        // cleared it. It then repeats the onCreate setup, except for the ErrorApplication
        // registration.
        if (self == null) {
            self = this;
            initLoadingView();
            setContentView();
            initElement();
            initData();
            setListeners();
            setMoreAction();
            registerExitReceiver();
        }
        MobclickAgent.onResume(this);
    }

    protected abstract void setContentView();

    protected abstract void setListeners();

    protected abstract void setMoreAction();

    public void showLoading() {
        showLoading(R.string.load_string);
    }

    public void showLoading(final int resId) {
        // The text is set even when the dialog is already visible, so a repeated call updates the
        // message. loadBodyTextView exists only after initLoadingView has run.
        loadBodyTextView.setText(getResources().getString(resId));
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void showToast(final String text, final int duration) {

        // Toasts are dropped while the app is not in the foreground.
        if (isAppOnForeground()) {
            Toast.makeText(self, text, duration).show();
        }
    }

    /**
     * The int overloads take string resource ids and resolve them before calling showToast.
     */
    public void showToastForLong(final int text) {
        showToast(getResources().getString(text), Toast.LENGTH_LONG);
    }

    public void showToastForLong(final String text) {
        showToast(text, Toast.LENGTH_LONG);
    }

    public void showToastForShort(final int text) {
        showToast(getResources().getString(text), Toast.LENGTH_SHORT);
    }

    public void showToastForShort(final String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

}
