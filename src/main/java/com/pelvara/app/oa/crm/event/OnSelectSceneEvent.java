/*
 * Carries one selected CustomerSceneModel, stored as the constructor receives it.
 */
package com.pelvara.app.oa.crm.event;

import com.pelvara.app.oa.crm.model.CustomerSceneModel;

public class OnSelectSceneEvent {

    public CustomerSceneModel model;

    public OnSelectSceneEvent(CustomerSceneModel sceneModel) {
        model = sceneModel;
    }


}
