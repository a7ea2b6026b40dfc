package com.bytedance.crash;

import java.util.List;
import java.util.Map;

/**
 * Parameters supplied by the host app when crash reporting is set up.
 */
public interface ReportParams {
    String getAppId();

    String getUserId();

    String getSessionId();

    Map<String, Integer> getCounters();

    List<String> getTags();

    /**
     * Attachments and custom data map to arbitrary objects, unlike counters and tags.
     */
    Map<String, Object> getAttachments();

    Map<String, Object> getCustomData();
}
