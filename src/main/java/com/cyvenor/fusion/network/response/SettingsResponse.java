/*
 * Settings reply from the fusion server. It adds a time, a logging flag, an exit-persuade value
 * and an extension string to the inherited code and message.
 */
package com.cyvenor.fusion.network.response;

public class SettingsResponse extends Entity {

    private long time;
    private boolean loggingEnabled;
    private int exitPersuade;
    /**
     * Only this field has a getter here; in the tests the settings callback always leaves a JSON
     * object string in it.
     */
    private String extension;

    public void setTime(long time) {
        this.time = time;
    }

    public void setLoggingEnabled(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
    }

    public void setExitPersuade(int exitPersuade) {
        this.exitPersuade = exitPersuade;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
