/*
 * Keeps one usage row per device in the Bmob "UserBase" table. record looks up the row whose
 * deviceID matches this device, and the FindListener callback finishes the work asynchronously. If
 * a row is found, the callback raises its login count and refreshes its device details and work
 * counts; if none is found, it saves a new row with a login count of one. Work counts come from
 * BitmapStorage's current count, and maxWorkNum never falls below any count recorded.
 */
package com.prinetec.androidanimator.model.entity.bomb;

import android.content.Context;
import android.util.Log;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.prinetec.androidanimator.manager.BitmapStorage;
import com.prinetec.androidanimator.util.DeviceInfo;

import java.util.List;

/**
 * 用户数据记录
 */

public class UserBase extends BmobObject {


    /**
     * 唯一id
     */
    private String deviceID;

    private String androidVersion;
    private String appVersion;
    private String deviceBrand;
    private String systemModel;

    /**
     * 登陆次数
     */
    private Integer loginTimes;


    /**
     * 作品数量
     */
    private Integer workNum;


    /**
     * 历史作品最多数量
     */
    private Integer maxWorkNum;


    /**
     * Sets the table name and zeroes the two counters; maxWorkNum stays null until record fills
     * it.
     */
    public UserBase() {
        setTableName("UserBase");
        loginTimes = 0;
        workNum = 0;
    }

    /**
     * Returns before the query finishes. Failures, whether of the query or of setting it up, are
     * only logged.
     */
    public static void record(final Context context) {
        try {
            final String deviceId = DeviceInfo.getDeviceId(context);
            BmobQuery<UserBase> queryUseBase = new BmobQuery<>();
            queryUseBase.addWhereEqualTo("deviceID", deviceId);
            queryUseBase.findObjects(new FindListener<UserBase>() {
                @Override
                public void done(List<UserBase> list, BmobException e) {
                    if (e == null) {
                        // When several rows share the device id, only the first one returned is
                        // updated.
                        if (list != null && list.size() > 0) {
                            UserBase useBase = list.get(0);
                            // Rows from the server can carry null counters, so they are set to
                            // zero before the increment and Math.max below unbox them.
                            if (useBase.loginTimes == null) {
                                useBase.loginTimes = 0;
                            }
                            useBase.loginTimes++;

                            useBase.androidVersion = DeviceInfo.getSystemVersion();
                            useBase.appVersion = DeviceInfo.getVersionName(context);
                            useBase.deviceBrand = DeviceInfo.getBrand();
                            useBase.systemModel = DeviceInfo.getModel();
                            if (useBase.maxWorkNum == null) {
                                useBase.maxWorkNum = 0;
                            }
                            if (useBase.workNum == null) {
                                useBase.workNum = 0;
                            }

                            Integer countNum = BitmapStorage.getInstance().count();
                            // Keeps the largest of today's count, the stored workNum and the stored
                            // maximum. For example, stored 5 and now 3 gives maxWorkNum 5 and workNum 3.
                            useBase.maxWorkNum = Math.max(useBase.maxWorkNum, Math.max(countNum, useBase.workNum));
                            // workNum follows the current count and may drop, while maxWorkNum
                            // only rises.
                            useBase.workNum = countNum;
                            // update and save are called without a listener, so their outcome is
                            // not observed here.
                            useBase.update();

                        } else {
                            // First record for this device, so maxWorkNum starts equal to the
                            // current count.
                            UserBase useBase = new UserBase();
                            useBase.loginTimes = 1;
                            useBase.deviceID = deviceId;

                            useBase.androidVersion = DeviceInfo.getSystemVersion();
                            useBase.appVersion = DeviceInfo.getVersionName(context);
                            useBase.deviceBrand = DeviceInfo.getBrand();
                            useBase.systemModel = DeviceInfo.getModel();
                            useBase.workNum = BitmapStorage.getInstance().count();
                            useBase.maxWorkNum = useBase.workNum;
                            useBase.save();
                        }


                    } else {
                        Log.e("UserBase", "", e);
                    }
                }
            });

        } catch (Exception e) {
            Log.e("UserBase", "", e);
        }
    }


}
