package com.velrefen.interfaces;

public interface TextAreaListener {
    public void setTextAreaListener(String txt);
}
