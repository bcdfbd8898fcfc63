/*
 * Holds the four popup texts, which ActiveCodeController.showPopup reads straight from the
 * package-private fields. Each field starts as "", and each setter returns this so calls can be
 * chained.
 */
package com.cyvenor.fusion.user.activecode;

//注册码弹窗信息
public class ActiveCodePopupInfo {
    String objectName = "";
    String title = "";
    String message = "";
    String closeButtonText = "";

    public ActiveCodePopupInfo setObjectName(String objectName) {
        this.objectName = objectName;
        return this;
    }

    public ActiveCodePopupInfo setTitle(String title) {
        this.title = title;
        return this;
    }

    public ActiveCodePopupInfo setMessage(String message) {
        this.message = message;
        return this;
    }

    public ActiveCodePopupInfo setCloseButtonText(String closeButtonText) {
        this.closeButtonText = closeButtonText;
        return this;
    }
}
