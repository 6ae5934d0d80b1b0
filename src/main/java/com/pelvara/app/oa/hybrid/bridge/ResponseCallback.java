/*
 * Receives a handler's result; the bridge's JsCallback sends it to the page.
 */
package com.pelvara.app.oa.hybrid.bridge;

public interface ResponseCallback {

    void respond(JsResponse data);

}
