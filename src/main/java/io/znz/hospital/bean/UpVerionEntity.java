package io.znz.hospital.bean;

/**
 * The update check answer; isOpen and isForceUpdate are 1 for yes.
 */
public class UpVerionEntity {
    private int isOpen;
    private int isForceUpdate;
    private String downloadUrl;
    private String updateMessage;

    public int getIsOpen() {
        return isOpen;
    }

    public int getIsForceUpdate() {
        return isForceUpdate;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getUpdateMessage() {
        return updateMessage;
    }
}
