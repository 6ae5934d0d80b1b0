/*
 * Serializable holder for one host name received as domain configuration.
 */
package com.pelvara.lib.account.model;

import java.io.Serializable;

/**
 * 动态域名配置类
 */
public class Idc implements Serializable {

    private static final long serialVersionUID = -1524511425008652027L;

    /**
     * 主域名
     */
    public String host;
}
