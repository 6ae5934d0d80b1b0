package com.pelvara.lib.account.model;

import java.util.List;

public class AuthRecordResponse {
    public List<AuthRecord> data;

    public static class AuthRecord {
        public String deviceType; // 设备型号
        public String deviceUUID;
        public int verificationType;// 1 短信验证登录 2 重要操作短信验证
        public int verificationResult;//	验证结果 1 成功 2 失败
        public String createdAt;//	时间戳
        public int source; // 1 Android  2 IOS
        public String deviceName;
        public String remark;// 备注信息（失败原因）
    }
}
