/*
 * A process-wide holder of one status value, which stays STATUS_FORCE_KILLED until setStatus
 * stores another.
 */
package com.stone.wechatcleaner.base;

/**
 * Whether this process was started through the launcher (1) or recreated by the system after it
 * was killed (-1, the value a fresh process holds).
 */
public class AppStatus {
    public static final int STATUS_FORCE_KILLED = -1;
    public static final int STATUS_NORMAL = 1;

    private static final AppStatus instance = new AppStatus();
    /**
     * Every new process starts at this value, so BaseActivity sends each screen opened before
     * setStatus(STATUS_NORMAL) back to the launcher.
     */
    private int status = STATUS_FORCE_KILLED;

    private AppStatus() {
    }

    public static AppStatus getInstance() {
        return instance;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
