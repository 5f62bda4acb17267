/*
 * Launch screen that requires privacy consent, may ask for the phone-state permission, starts the
 * ad, analytics and Bmob SDKs, and then opens either the full-screen ad page or the main tab page.
 * onResume picks the branch each time the screen comes back, so returning from the privacy page
 * runs the same checks again. checkPermissions shows a three-button prompt, and each of its paths
 * except the privacy link leads to initSdk. Both branches of initSdk end in goToMain, which
 * finishes this activity. Before routing, the remote query in initSdk can store one flag per
 * manufacturer group through UserHelper.
 */
package com.bralera.edu.sleepstory.Activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.bralera.edu.sleepstory.MyApplication;
import com.bralera.edu.sleepstory.R;
import com.bralera.edu.sleepstory.helper.UserHelper;
import com.bralera.edu.sleepstory.bmobObject.MakeMoney;
import com.bralera.edu.sleepstory.dialog.ThreeButtonDialogHelper;
import com.bralera.edu.sleepstory.permission.PermissionHelper;
import com.bralera.edu.sleepstory.util.AppInit;
import com.bralera.edu.sleepstory.util.DeviceUtils;
import com.bralera.edu.sleepstory.util.LoadingDialogs;
import com.bralera.edu.sleepstory.util.TimeUtils;
import com.qq.e.comm.managers.GDTAdSdk;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.ArrayList;
import java.util.List;

/**
 * 描    述：首屏
 */
public class StartingActivity extends Activity{
    private  TextView versionText=null;
    /**
     * Created once in initViews, shown while the SDKs start, and dismissed before goToMain closes
     * the screen.
     */
    private Dialog loadingDialog=null;
    /**
     * Holds the current prompt so its buttons can dismiss it and checkPermissions can tell whether
     * one is already showing.
     */
    private Dialog permissionDialog = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before setContentView, because the platform rejects window feature requests
        // once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.starting_activity);
        initViews();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first visit and every return, for example from the policy page, come through here.
        // Without consent, only the policy page opens. Devices below API 23 have no runtime
        // permissions, so they go straight to initSdk.
        if (!UserHelper.isPrivacyAccepted(this)) {
            Intent intent = new Intent(this, PrivacyPolicyActivity.class);
            startActivity(intent);
        } else if (!UserHelper.isPermissionRequested(this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                checkPermissions();
            } else {
                initSdk();
            }
        } else {
            initSdk();
        }
    }


    /**
     * 动态权限申请
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermissions() {
        List<String> needRequestPermissionList = new ArrayList<>();
        // Only the phone-state permission is checked, so when it is already granted the list stays
        // empty and startup skips the prompt.
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) !=
                PackageManager.PERMISSION_GRANTED) {
            needRequestPermissionList.add(Manifest.permission.READ_PHONE_STATE);
        }


        if (needRequestPermissionList.size() == 0) {
            initSdk();
        } else if (permissionDialog == null || !permissionDialog.isShowing()) {
            // onActivityResult and the onResume after it both get here on return from the privacy
            // page; the prompt the first one shows is kept, not stacked with a second.
             // Every button except the privacy-page one ends in initSdk, so declining the
             // permission never blocks startup.
             permissionDialog = ThreeButtonDialogHelper.show(StartingActivity.this,
                    getResources().getString(R.string.app_name)+"需要访问您如下权限<br/>【1】申请您设备Mac地址、唯一设备识别码（IMEI/android ID/IDFA/OPENUDID/GUID、SIM 卡 IMSI 信息）权限：我们APP集成的友盟+SDK申请使用上述权限，目的是用于提供统计分析服务，并通过地理位置校准报表数据准确性，提供基础反作弊能力。<br/>了解权限详情请查看<font color='#FF0000'>《隐私政策》及《用户协议》</font>",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 不申请权限，直接初始化SDK
                            if (permissionDialog != null) {
                                // Dismissing first keeps the dialog from outliving the activity
                                // that goToMain is about to finish.
                                permissionDialog.dismiss();
                            }
                            initSdk();

                        }
                    }, R.string.start_app_only_this_time, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (permissionDialog != null) {
                                permissionDialog.dismiss();
                            }
                            // Request code 1000 is the value onActivityResult matches to bring the
                            // prompt back after the policy page closes.
                            Intent intent = new Intent(StartingActivity.this, PrivacyPolicyActivity.class);
                            startActivityForResult(intent, 1000);


                        }
                    }, R.string.str_query, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (permissionDialog != null) {
                                permissionDialog.dismiss();
                            }
                            String[] permissions = new String[]{
                                    Manifest.permission.READ_PHONE_STATE
                            };
                            // Both callbacks continue into initSdk, so the grant result changes
                            // only the log line, not whether startup proceeds.
                            PermissionHelper.requestPermissions(StartingActivity.this, permissions, new PermissionHelper.PermissionCallback() {
                                @Override
                                public void onGranted() {
                                    Log.i("StartingActivity", "已全部授权");
                                    initSdk();
                                }

                                @Override
                                public void onDenied() {
                                    Log.e("StartingActivity", "没有授权，或者有一个权限没有授权");
                                    initSdk();
                                }
                            });

                        }
                    }, R.string.start_app_forever);

        }
    }
    private String getVersionName(){
        PackageManager  packageManager=this.getPackageManager();
        PackageInfo packageInfo=null;
        try{
            packageInfo=packageManager.getPackageInfo(this.getPackageName(),0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reads the version name of this app's own package, queried with flags 0.
        return  packageInfo.versionName;
    }
        @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked, not resultCode, so leaving the policy page by any
        // route shows the prompt again.
        if (requestCode == 1000) {
            checkPermissions();
        }
    }

    /**
     * 按手机品牌及对应渠道开关，跳转开屏广告页或主页面
     */
    private  void goToMain(){
        UserHelper.setFirstLaunchDone(this,true);
        // The manufacturer is upper-cased and matched with contains, so a lower-case or mixed-case
        // maker string still hits its branch. A maker that matches none of the checked strings
        // falls to the last branch, which opens the ad page.
        String brand = DeviceUtils.getManufacturer().toUpperCase();
        if (brand.contains("HUAWEI") || brand.contains("HONOR")) { // 华为渠道
            if (UserHelper.isHuaweiAdEnabled(MyApplication.getContext())) {
                // 华为渠道广告开启，打开广告页
                 startActivity(new Intent(this, KSFullScreenActivity.class));
            } else {
                // 华为渠道广告关闭，跳过广告直接去主页
                startActivity(new Intent(this, MainTabActivity.class));
            }
        } else if (brand.contains("VIVO")) { // VIVO 渠道
            if (UserHelper.isVivoAdEnabled(MyApplication.getContext())) {
                // VIVO 渠道广告开启，打开广告页
                startActivity(new Intent(this, KSFullScreenActivity.class));
            } else {
                // VIVO 渠道广告关闭，跳过广告直接去主页
                startActivity(new Intent(this, MainTabActivity.class));

            }
        } else if (brand.contains("OPPO") || brand.contains("ONEPLUS")) { // OPPO 渠道
                // OPPO 渠道直接去主页
            startActivity(new Intent(this, MainTabActivity.class));
        } else {
            // 其他渠道，打开广告页
           startActivity(new Intent(this, KSFullScreenActivity.class));
        }
        // Finishing here means that pressing back on the next screen does not return to the launch
        // screen.
        finish();
    }
    private  void initViews(){
        loadingDialog = LoadingDialogs.create(this,"正在初始化...");
        versionText=(TextView)this.findViewById(R.id.version);

        String versionName=getVersionName();
        versionText.setText("V"+versionName);
    }


    /**
     * 初始化sdk
     */
    private void initSdk() {
        // Showing a dialog on a finishing activity can fail because its window token is no longer
        // valid, so the dialog is skipped in that case.
        if (!StartingActivity.this.isFinishing() && loadingDialog != null) {
            loadingDialog.show();
        }
        AppInit.initAppData(StartingActivity.this);
        GDTAdSdk.init(MyApplication.getContext(), "YOUR_GDT_APP_ID");
        // The upper-cased manufacturer is passed as the analytics channel, so reports group by
        // device maker. The last argument is the push secret, left null.
        UMConfigure.init(
                StartingActivity.this,
                "YOUR_UMENG_APP_KEY",
                DeviceUtils.getManufacturer().toUpperCase(),
                UMConfigure.DEVICE_TYPE_PHONE,
                null
        );
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        // The domain is reset before initialize, so the Bmob client sends its requests to that
        // endpoint.
        Bmob.resetDomain("https://open3.bmob.cn/8/");
        Bmob.initialize(this, "YOUR_BMOB_APP_ID");
        // Remote channel config is fetched only while the permission-requested flag is unset.
        // Otherwise routing relies on whatever flags were stored before.
        if (!UserHelper.isPermissionRequested(StartingActivity.this)) {
            // 拉取远程渠道配置
            BmobQuery<MakeMoney> query = new BmobQuery<>();
            // Matches only rows whose UseNow is true, and only the first returned row is read
            // below.
            query.addWhereEqualTo("UseNow", true);
            query.findObjects(new FindListener<MakeMoney>() {
                @Override
                public void done(List<MakeMoney> object, BmobException e) {
                    // On an error or an empty result the stored flags keep their earlier values,
                    // and routing still goes ahead.
                    if (e == null && object.size() > 0) {
                        // 设置华为渠道开关
                        if(object.get(0).getHuaWeiVersion() == TimeUtils.getVersionCode()) {
                            UserHelper.setHuaweiFlag(StartingActivity.this,false);
                        }else{
                            UserHelper.setHuaweiFlag(StartingActivity.this,true);
                        }
                        if(object.get(0).getViVoVersion() == TimeUtils.getVersionCode()) {
                            UserHelper.setVivoFlag(StartingActivity.this,false);
                        }else{
                            UserHelper.setVivoFlag(StartingActivity.this,true);
                        }
                        if(object.get(0).getOPPOVersion() == TimeUtils.getVersionCode()) {
                            UserHelper.setOppoFlag(StartingActivity.this,false);
                        }else{
                            UserHelper.setOppoFlag(StartingActivity.this,true);
                        }
                    }
                    // The dialog is dismissed before goToMain finishes the activity, so its window
                    // is not leaked.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    goToMain();
                }
            });
        } else {
            // 不拉取远程配置，直接进入主页
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            goToMain();
        }
    }

}
