/*
 * Integer codes, 0 through 12, for each kind of saved item, from reports, tasks and posts to text,
 * audio, pictures, links, message cards and positions.
 */
package com.pelvara.app.oa.collection.model;

/**
 * The values are consecutive with no gaps, so they can index an array of 13 entries.
 */
public class Consts {
    public static final int COLLECTION_REPORT = 0;//日报
    public static final int COLLECTION_TASK = 1;//任务
    public static final int COLLECTION_ANNOUCEMENT = 2;//公告
    public static final int COLLECTION_POST = 3;//帖子
    public static final int COLLECTION_OUTDOOR = 4;//轨迹
    public static final int COLLECTION_IMTEXT = 5;//文字
    public static final int COLLECTION_IMAUDIO = 6;//音频
    public static final int COLLECTION_PICTURE = 7;//图片
    public static final int COLLECTION_ATTACHEMENT = 8;//附件
    public static final int COLLECTION_LINKS = 9;//网页链接
    public static final int COLLECTION_MSGCARD = 10;//消息卡片
    public static final int COLLECTION_POSITION = 11;//位置
    public static final int COLLECTION_PROJECT_NEWS = 12;//项目动态
}
