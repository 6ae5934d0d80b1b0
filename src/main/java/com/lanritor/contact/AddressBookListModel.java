/*
 * A WbgListModel of AddressBookModel entries that also carries an updatedAt string.
 */
package com.lanritor.contact;

import com.pelvara.lib.sdk.net.http.WbgListModel;

public class AddressBookListModel extends WbgListModel<AddressBookModel> {
    public String updatedAt;
}
