/*
 * Server-sent settings for the current company: service hosts and URLs, feature switches, and the
 * disabled feature codes that ProductVersionConfig reads.
 */
package com.pelvara.lib.account.model;

import java.io.Serializable;

public class AppSetting implements Serializable {
    public boolean subAccess;// true 子账号  false 备份账号
    public String host;
    public String HZUID;//anonymous-5Cab6

    public String sslHttpApi;
    public String mailBaseUrl;
    public String qiniuUri;
    public String mqttUri;
    public String sslMqttUri;
    public String fileUri;
    public String upMaster;
    public String mqttTopic;

    /**
     * A new AppSetting starts with crm and mail on and agora off; Account.setMqttUri relies on
     * this when it creates one.
     */
    public boolean crmEnabled = true;
    public boolean mailEnabled = true;
    public boolean safeWaterMark;
    public boolean agoraEnabled = false;

    public String marketingUrl;
    public String mobileUrl;
    public String sdkUrl;

    public String kaoqinHost;
    public String siriHost;
    public String docViewHost;

    public String upBackup;
    public boolean reviewEnabled;
    public String[] disabledFeatures;
}
