/*
 * A settings screen whose rows lead to update checking, three web pages and logout. onCreate runs
 * initData before initView, so the user snapshot exists before the views and click listeners are
 * wired. Every clickable view routes to the one onClick switch. The logout button and the
 * new-version marker are shown or hidden once, at creation. The info rows open pages through
 * UIHelper.showH5Activity, and the logout row asks for confirmation before clearing the stored
 * user through MyApplication.
 */
package com.bravolix.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velriro.bravolix.R;
import com.velriro.bravolix.application.MyApplication;
import com.bravolix.commen.UpdateManager;
import com.bravolix.data.UserData;
import com.bravolix.net.NetUrlManager;
import com.bravolix.utils.UIHelper;

public class GoodServiceActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_title_text;
    private ImageView iv_back_image; // 返回图片
    private RelativeLayout upgrade_version_layout; // 检查版本更新
    private RelativeLayout instruction_layout; // 使用说明
    private RelativeLayout protocol_layout; // 用户协议
    private RelativeLayout about_kuaiting_layout; // 关于快停
    private Button btn_logout;

    private ImageView iv_good_service_has_new_version;
    /**
     * Copy of MyApplication.userData taken once in initData; the click handlers read this copy,
     * not the application field, so a login change after onCreate does not alter which URL gets
     * built.
     */
    private UserData userData;

    /**
     * Set in initView through UpdateManager.getUpdateManager(this); onClick and showNoticeDialog
     * dereference it, so initView must have run before either is used.
     */
    private UpdateManager updateManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_service);
        initData();
        initView();
    }

    private void initData() {
        userData = MyApplication.userData;
    }

    private void initView() {
        tv_title_text = (TextView)findViewById(R.id.tv_title_text);
        tv_title_text.setText(R.string.text_com_service);

        iv_back_image = (ImageView)findViewById(R.id.iv_back_image);
        iv_back_image.setOnClickListener(this);

        btn_logout = (Button)findViewById(R.id.btn_logout);
        btn_logout.setOnClickListener(this);
        // GONE removes the button from layout entirely when no user is stored, whereas the logout
        // confirmation later uses INVISIBLE, which keeps its space.
        if (MyApplication.userData == null) {
            btn_logout.setVisibility(View.GONE);
        } else {
            btn_logout.setVisibility(View.VISIBLE);
        }

        upgrade_version_layout = (RelativeLayout)findViewById(R.id.upgrade_version_layout);
        instruction_layout = (RelativeLayout)findViewById(R.id.instruction_layout);
        protocol_layout = (RelativeLayout)findViewById(R.id.protocol_layout);
        about_kuaiting_layout = (RelativeLayout)findViewById(R.id.about_kuaiting_layout);
        upgrade_version_layout.setOnClickListener(this);
        instruction_layout.setOnClickListener(this);
        protocol_layout.setOnClickListener(this);
        about_kuaiting_layout.setOnClickListener(this);

        iv_good_service_has_new_version = (ImageView)findViewById(R.id.iv_good_service_has_new_version);
        updateManager = UpdateManager.getUpdateManager(this);
        // The marker uses INVISIBLE rather than GONE, so the row keeps the same width whether or
        // not an update exists.
        if(updateManager.hasNewVersion()) {
            iv_good_service_has_new_version.setVisibility(View.VISIBLE);
        } else {
            iv_good_service_has_new_version.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back_image: // 关闭页面
                finish();
                break;
            case R.id.upgrade_version_layout:
                updateManager.onGetUpdateInfo();
                break;
            case R.id.instruction_layout:
                String helpUrl;
                // A null snapshot means the base help URL is opened as is; otherwise the URL and
                // userData.id are passed to NetUrlManager.addUid and its result is opened.
                if (userData == null) {
                    helpUrl = "http://wap.parking-app.example/index.php?m=Api&c=Driver&a=help";
                }
                else {
                    helpUrl = NetUrlManager.addUid("http://wap.parking-app.example/index.php?m=Api&c=Driver&a=help", userData.id);
                }
                UIHelper.showH5Activity(this, "使用帮助", helpUrl, null);
                break;
            case R.id.protocol_layout:
                String protocalUrl;
                if (userData == null){
                    protocalUrl = "http://wap.parking-app.example/index.php?m=Api&c=driver&a=protocol";
                }
                else{
                    protocalUrl = NetUrlManager.addUid("http://wap.parking-app.example/index.php?m=Api&c=driver&a=protocol", userData.id);
                }
                UIHelper.showH5Activity(this, "快停用户协议", protocalUrl, null);
                break;
            case R.id.about_kuaiting_layout:
                String aboutUrl;
                if(userData == null) {
                    aboutUrl = "http://wap.parking-app.example/index.php?m=Api&c=Driver&a=about";
                } else {
                    aboutUrl = NetUrlManager.addUid("http://wap.parking-app.example/index.php?m=Api&c=Driver&a=about", userData.id);
                }
                UIHelper.showH5Activity(this, "关于快停", aboutUrl, null);
                break;
            case R.id.btn_logout:
                // The left button only dismisses the dialog, leaving the login untouched.
                UIHelper.KTAlertDialogOnClickListener leftListener = new UIHelper.KTAlertDialogOnClickListener() {
                    @Override
                    public void onClick(AlertDialog dialog, View view) {
                        dialog.dismiss();
                    }
                };
                // Confirming calls finish() first, but finish only schedules the close, so the
                // toast, the login-state reset, the cleared user data and the button change still
                // run on this activity.
                UIHelper.KTAlertDialogOnClickListener rightListener = new UIHelper.KTAlertDialogOnClickListener() {
                    @Override
                    public void onClick(AlertDialog dialog, View view) {
                        finish();
                        UIHelper.ToastMessage(GoodServiceActivity.this, "退出登陆");

                        setLogonStat(false);
                        MyApplication.clearUserData();
                        btn_logout.setVisibility(View.INVISIBLE);
                    }
                };
                UIHelper.showAlertDialog(this, "提示", "退出登陆后，将影响您快捷支付停车费,您确定退出吗？", "取消", "退出",
                        leftListener, rightListener, false);
                break;
        }
    }

    /**
     * Builds an update prompt: the left button dismisses the dialog when it is non-null and then
     * calls updateManager.showDownloadDialog, and the right button only dismisses. onlyOneButton
     * is handed straight to UIHelper.showAlertDialog.
     */
    private void showNoticeDialog(boolean onlyOneButton) {
        UIHelper.KTAlertDialogOnClickListener leftListener = new UIHelper.KTAlertDialogOnClickListener() {
            @Override
            public void onClick(AlertDialog dialog, View view) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                updateManager.showDownloadDialog();
            }
        };
        UIHelper.KTAlertDialogOnClickListener rightListener = new UIHelper.KTAlertDialogOnClickListener() {
            @Override
            public void onClick(AlertDialog dialog, View view) {
                dialog.dismiss();
            }
        };
        UIHelper.showAlertDialog(this, "软件版本更新", "快停有新版本啦！", "立即更新",
                "以后再说", leftListener, rightListener, onlyOneButton);
    }
}
