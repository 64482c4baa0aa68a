/*
 * Text message item; @Expose puts content in frames written by the exposed-only Gson.
 */
package com.velrefen.model.websocket.message;

import com.google.gson.annotations.Expose;

/**
 * A text message item: {"content": "..."}.
 */
public class Communication {
    @Expose
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
