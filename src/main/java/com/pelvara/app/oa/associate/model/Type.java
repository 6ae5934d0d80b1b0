package com.pelvara.app.oa.associate.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 标注关联类型的字符串
 */
@Retention(RetentionPolicy.SOURCE)
public @interface Type {

}
