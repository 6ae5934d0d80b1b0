/*
 * Serializable plugin bundle record; the updater reads its package, version, download address and
 * checksum.
 */
package com.pelvara.app.oa.plugin;

import java.io.Serializable;

public class BundleMeta implements Serializable {
    public int version;
    public String pkg;
    public String md5;
    public String url;
    public long size;
    public String uri;
}
