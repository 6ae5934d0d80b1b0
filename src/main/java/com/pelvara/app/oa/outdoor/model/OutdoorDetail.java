/*
 * Outdoor record built on BasicDetailModel, adding times, coordinates, places, leave-exception
 * data, map vendor and device state. The static convertAssociate overloads turn records into
 * AssociateData and back by serializing the whole record into meta with JsonUtils, with id and
 * title carried alongside. The list forms apply the single-item conversions element by element.
 */
package com.pelvara.app.oa.outdoor.model;

import com.pelvara.app.oa.associate.model.AssociateData;
import com.pelvara.app.oa.core.model.BasicDetailModel;
import com.pelvara.lib.sdk.json.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class OutdoorDetail extends BasicDetailModel {

    public int outdoorType;
    public long startAt;
    public long endAt;
    public String coordinate;
    public String place;
    public String poi;

    public String leaveCoordinate;
    public String leavePlace;
    public String startToEnd;

    public String customer;
    public int leaveException;
    public String leaveExceptionDistance;

    //地址服务提供商
    public String mapServiceVendor;

    //根权限控制，查看根状态
    public int rootStatus;
    /**
     * Defaults to true, so a record whose flag is never set counts as available.
     */
    public boolean deviceAvailable = true;
    public String uuid;


    /**
     * The whole record is serialized into meta and the id is stored as text, so the reverse
     * conversion can restore every field from meta.
     */
    public static AssociateData convertAssociate(OutdoorDetail outdoorDetail) {
        AssociateData data = new AssociateData();
        data.id = String.valueOf(outdoorDetail.id);
        data.title = outdoorDetail.title;
        data.meta = JsonUtils.toJson(outdoorDetail);
        return data;
    }

    /**
     * A null data gives an empty record. Otherwise meta, when present, is parsed first, and then
     * id and title from data are set over the parsed values, so data's pair always wins.
     */
    public static OutdoorDetail convertAssociate(AssociateData data) {
        OutdoorDetail outdoorDetail = new OutdoorDetail();
        if (data != null) {
            if (data.meta != null) {
                outdoorDetail = JsonUtils.fromJson(data.meta, OutdoorDetail.class);
            }
            outdoorDetail.id = data.id;
            outdoorDetail.title = data.title;
        }
        return outdoorDetail;
    }


    /**
     * A null list gives an empty result; elements keep their order.
     */
    public static List<AssociateData> convertAssociate(List<OutdoorDetail> tasks) {
        List<AssociateData> datas = new ArrayList<>();
        if (tasks != null) {
            for (OutdoorDetail task : tasks) {
                datas.add(convertAssociate(task));
            }
        }
        return datas;
    }


    /**
     * Reverse of the list overload above, with the same null and ordering rules.
     */
    public static List<OutdoorDetail> convertAssociate2(List<AssociateData> list) {
        List<OutdoorDetail> tasks = new ArrayList<>();
        if (list != null) {
            for (AssociateData data : list) {
                tasks.add(OutdoorDetail.convertAssociate(data));
            }
        }
        return tasks;
    }
}
