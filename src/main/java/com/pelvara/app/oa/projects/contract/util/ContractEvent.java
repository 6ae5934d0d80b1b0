/*
 * Builds typed messages for the contract screens. Each static factory creates an event through a
 * private constructor, sets its type constant and fills at most one payload: text (copied into
 * both message and displayText), a ContractSpec, a ContractModel or an int. Receivers switch on
 * type and read the matching field; ContractApplyListFragment reads intValue from TYPE_UPDATE
 * events and reloads on TYPE_RESET and TYPE_DONE.
 */
package com.pelvara.app.oa.projects.contract.util;

import com.pelvara.app.oa.projects.contract.model.ContractModel;
import com.pelvara.app.oa.projects.contract.model.ContractSpec;

/**
 * 合同模块事件
 */
public class ContractEvent {
    public static final int TYPE_MESSAGE = 1;

    public static final int TYPE_CHECK_SET = 2;

    public static final int TYPE_STRING = 3;

    public static final int TYPE_KEY = 5;

    public static final int TYPE_SPEC = 6;

    public static final int TYPE_REFRESH = 7;

    public static final int TYPE_CANCEL = 8;

    public static final int TYPE_SUBMIT = 9;

    public static final int TYPE_RESET = 10;

    public static final int TYPE_MODEL = 11;

    public static final int TYPE_NOTICE = 12;

    public static final int TYPE_UPDATE = 13;

    public static final int TYPE_DONE = 14;

    public static final int TYPE_CLOSE = 15;

    public static final int TYPE_ERROR = 16;

    public static final int TYPE_WARN = 17;

    public static final int TYPE_INFO = 18;

    /**
     * Holds one of the TYPE_ constants; every factory sets it, and no constructor does.
     */
    public int type;

    public String message;

    public String displayText;

    public ContractSpec spec;

    public ContractModel model;

    /**
     * Filled only through ofCode and 0 otherwise.
     */
    public int intValue;

    /**
     * Private constructors force creation through the factories, which set type afterwards.
     */
    private ContractEvent() {
    }

    /**
     * Text factories store the same string in both message and displayText.
     */
    private ContractEvent(String text) {
        this.displayText = text;
        this.message = text;
    }

    private ContractEvent(int value) {
        this.intValue = value;
    }

    public static ContractEvent fromMessage(String message) {
        ContractEvent event = new ContractEvent(message);
        event.type = TYPE_MESSAGE;
        return event;
    }

    /**
     * Carries no payload besides its type.
     */
    public static ContractEvent ofEmpty() {
        ContractEvent event = new ContractEvent();
        event.type = TYPE_CHECK_SET;
        return event;
    }

    public static ContractEvent withLabel(String label) {
        ContractEvent event = new ContractEvent(label);
        event.type = TYPE_STRING;
        return event;
    }

    /**
     * The id is stored as text, in message and displayText.
     */
    public static ContractEvent withKey(String id) {
        ContractEvent event = new ContractEvent(id);
        event.type = TYPE_KEY;
        return event;
    }

    public static ContractEvent ofSpec(ContractSpec spec) {
        ContractEvent event = new ContractEvent();
        event.type = TYPE_SPEC;
        event.spec = spec;
        return event;
    }

    public static ContractEvent ofRefresh() {
        ContractEvent event = new ContractEvent();
        event.type = TYPE_REFRESH;
        return event;
    }

    public static ContractEvent ofCancel() {
        ContractEvent event = new ContractEvent();
        event.type = TYPE_CANCEL;
        return event;
    }

    public static ContractEvent ofSubmit() {
        ContractEvent event = new ContractEvent();
        event.type = TYPE_SUBMIT;
        return event;
    }

    /**
     * Builds a TYPE_DONE event, the same as ofDone does; ContractApplyListFragment answers it with
     * a reload from offset 0.
     */
    public static ContractEvent ofUpdate() {
        ContractEvent event = new ContractEvent();
        event.type = TYPE_DONE;
        return event;
    }

    public static ContractEvent ofReset() {
        ContractEvent event = new ContractEvent();
        event.type = TYPE_RESET;
        return event;
    }

    public static ContractEvent ofNotice(String id) {
        ContractEvent event = new ContractEvent(id);
        event.type = TYPE_NOTICE;
        return event;
    }

    public static ContractEvent ofModel(ContractModel model) {
        ContractEvent event = new ContractEvent();
        event.type = TYPE_MODEL;
        event.model = model;
        return event;
    }

    /**
     * The only factory for TYPE_UPDATE; the code becomes intValue, which ContractApplyListFragment
     * uses as its new approval state.
     */
    public static ContractEvent ofCode(int code) {
        ContractEvent event = new ContractEvent(code);
        event.type = TYPE_UPDATE;
        return event;
    }

    public static ContractEvent ofDone() {
        ContractEvent event = new ContractEvent();
        event.type = TYPE_DONE;
        return event;
    }

    public static ContractEvent ofClose() {
        ContractEvent event = new ContractEvent();
        event.type = TYPE_CLOSE;
        return event;
    }

    /**
     * ofError, ofWarning and ofInfo differ only in type; each stores its text in message and
     * displayText.
     */
    public static ContractEvent ofError(String text) {
        ContractEvent event = new ContractEvent(text);
        event.type = TYPE_ERROR;
        return event;
    }

    public static ContractEvent ofWarning(String text) {
        ContractEvent event = new ContractEvent(text);
        event.type = TYPE_WARN;
        return event;
    }

    public static ContractEvent ofInfo(String text) {
        ContractEvent event = new ContractEvent(text);
        event.type = TYPE_INFO;
        return event;
    }
}
