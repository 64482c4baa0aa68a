/*
 * Voice message item giving the name to store the audio under and the address to download it from.
 */
package com.velrefen.model.websocket.message;

/**
 * A voice message item: the file name and the URL to fetch it from.
 */
public class DownloadVoiceReport {
    private String fileName;
    private String url;

    public String getFileName() {
        return fileName;
    }

    public String getUrl() {
        return url;
    }
}
