/*
 * Server patch description: a download URI and an integer version.
 */
package com.pelvara.app.oa.hotfix;

import java.io.Serializable;

public class PatchInfo implements Serializable{

    private static final long serialVersionUID = 2123959074270993220L;
    public String uri;
    public int version;
}
