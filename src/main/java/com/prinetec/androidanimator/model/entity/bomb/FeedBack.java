/*
 * Holds one feedback entry as a Bmob object in the "FeedBack" table. It pairs the caller's title,
 * sender, content and app version with the brand, system version and model read from DeviceInfo
 * when it is built. Only the title, sender and content have getters.
 */
package com.prinetec.androidanimator.model.entity.bomb;

import cn.bmob.v3.BmobObject;

import com.prinetec.androidanimator.util.DeviceInfo;

/**
 * 意见反馈
 */
public class FeedBack extends BmobObject {


    private String title;
    private String from;
    private String content;
    private String appVersion;
    private String deviceBrand;
    private String androidVersion;
    private String systemModel;



    public FeedBack(String title, String from, String content, String appVersion) {

        // Any exception here is swallowed, so fields not yet assigned when it happens stay null.
        try {
            setTableName("FeedBack");
            this.title = title;
            this.from = from;
            this.content = content;
            this.appVersion = appVersion;


            deviceBrand = DeviceInfo.getBrand();
            androidVersion = DeviceInfo.getSystemVersion();
            systemModel = DeviceInfo.getModel();


        } catch (Exception e) {

        }
    }

    public String getContent() {
        return content;
    }

    public String getFrom() {
        return from;
    }

    public String getTitle() {
        return title;
    }
}
