/*
 * Marks, by its annotation alone, the DeepLinkDispatch module for contacts.
 */
package com.lanritor.contact;

import com.airbnb.deeplinkdispatch.DeepLinkModule;

@DeepLinkModule
public class DeepLinkContactModule {
}
