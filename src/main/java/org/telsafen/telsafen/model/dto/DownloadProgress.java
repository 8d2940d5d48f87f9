/*
 * Mutable holder for the state of a download: a main message, a secondary message, an integer
 * progress value and a success flag. No range is enforced on progress. All fields start as null, 0
 * or false until set.
 */
package org.telsafen.telsafen.model.dto;

public class DownloadProgress {

    public String getMainMessage() {
        return mainMessage;
    }

    public void setMainMessage(String mainMessage) {
        this.mainMessage = mainMessage;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public String getSubMessage() {
        return subMessage;
    }

    public void setSubMessage(String subMessage) {
        this.subMessage = subMessage;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    private String mainMessage;
    private String subMessage;
    private int progress;
    private boolean isSuccess;
}
