/*
 * Listener told when work starts, and then given its result.
 */
package com.pelvara.app.oa.approval.core;

public interface ResultListener<Result>{
    void onStart();
    void onResult(Result result);
}
