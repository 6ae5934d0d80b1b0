package com.pelvara.app.oa.work.model;

import java.util.List;

/**
 * The modules a feedback can be filed under (feedback/types).
 */
public class FeedBackDate {
    public List<String> types;
}
