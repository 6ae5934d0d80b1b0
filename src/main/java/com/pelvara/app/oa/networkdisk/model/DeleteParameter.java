/*
 * Holds folder ids, IdMeta file entries and a parentId; both lists start empty, not null.
 */
package com.pelvara.app.oa.networkdisk.model;

import java.util.ArrayList;
import java.util.List;

public class DeleteParameter {
	public List<String> folderIds = new ArrayList<String>();
	public List<IdMeta> files = new ArrayList<IdMeta>();
	public String parentId;
}
