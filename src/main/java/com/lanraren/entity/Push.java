/*
 * A mutable data holder of six int fields, each with a plain getter and setter. Every field is 0
 * until set, and no method checks ranges or how the begin and end times relate.
 */
package com.lanraren.entity;

public class Push {

    private int pushSwitch;

    private int pushMode;

    /**
     * Kept as a bare int; no unit is fixed here.
     */
    private int pushInterval;

    private int pushTimeBegin;

    private int pushTimeEnd;

    private int notificationId;

    public int getPushSwitch() {
        return pushSwitch;
    }

    public void setPushSwitch(int pushSwitch) {
        this.pushSwitch = pushSwitch;
    }

    public int getPushMode() {
        return pushMode;
    }

    public void setPushMode(int pushMode) {
        this.pushMode = pushMode;
    }

    public int getPushInterval() {
        return pushInterval;
    }

    public void setPushInterval(int pushInterval) {
        this.pushInterval = pushInterval;
    }

    public int getPushTimeBegin() {
        return pushTimeBegin;
    }

    public void setPushTimeBegin(int pushTimeBegin) {
        this.pushTimeBegin = pushTimeBegin;
    }

    public int getPushTimeEnd() {
        return pushTimeEnd;
    }

    public void setPushTimeEnd(int pushTimeEnd) {
        this.pushTimeEnd = pushTimeEnd;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

}
