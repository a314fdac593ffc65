/*
 * A mutable holder of four boolean flags, each with a plain getter and setter. All start false:
 * three by Java's default for boolean fields and shareComment by its explicit initialiser. The
 * getters use the get prefix rather than is.
 */
package com.lanraren.entity;

public class Setting {

    private boolean wordModel;

    private boolean nightModel;

    private boolean pushMessage;

    private boolean shareComment = false;

    public boolean getNightModel() {
        return nightModel;
    }

    public void setNightModel(boolean nightModel) {
        this.nightModel = nightModel;
    }

    public boolean getWordModel() {
        return wordModel;
    }

    public void setWordModel(boolean wordModel) {
        this.wordModel = wordModel;
    }

    public boolean getPushMessage() {
        return pushMessage;
    }

    public void setPushMessage(boolean pushMessage) {
        this.pushMessage = pushMessage;
    }

    public boolean getShareComment() {
        return shareComment;
    }

    public void setShareComment(boolean shareComment) {
        this.shareComment = shareComment;
    }

}
