package com.pelvara.lib.sdk.db;

import java.util.concurrent.locks.ReentrantLock;

/**
 * A database helper hands its lock to the daos built on it, so that their writes do not overlap.
 */
public interface LockProvider {
    ReentrantLock getLock();
}
