package com.lanritor.module;

/**
 * <p>Title: 常用的 整形 常量</p>
 *
 */
public class IntConstants {
    /**
     * 整形范围内的最大值 2147483647
     */
    public static final String MAX_INT_STRING = String.valueOf(Integer.MAX_VALUE);
}
