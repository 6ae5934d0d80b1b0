/*
 * Wraps a VideoDataInfo with a response code; ERROR and SUCCESS name the values 400 and 200 that
 * the code is compared against.
 */
package com.pelvara.app.oa.agora.model;

import java.io.Serializable;

public class VideoDataResponse implements Serializable {
    private static final long serialVersionUID = 635471687123838085L;
    public static final int ERROR = 400;
    public static final int SUCCESS = 200;

    public VideoDataInfo data;
    public int responseCode;
}
