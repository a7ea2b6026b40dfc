/*
 * Host state a trigger reads and changes: the config, the foreground flag and the guide's active
 * flag.
 */
package com.x.s.ig;

/**
 * 环境信息定义
 */
public interface GuideEnvironment {
    GuideConfig getConfig();

    boolean isForeground();

    void setGuideActive(boolean active);
}
