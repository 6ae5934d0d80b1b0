/*
 * Plain data holder pairing a uuid with a newId and a createdAt string.
 */
package com.pelvara.app.oa.app;

//后台返回的uuidｋｅｙ和发送的时候的有变化
public class OnMsgACK {

    public String uuid;
    public String newId;
    public String createdAt;
}
