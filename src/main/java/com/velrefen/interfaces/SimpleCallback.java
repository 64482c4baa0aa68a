package com.velrefen.interfaces;

/**
 * Success carries a string result, but error carries no detail.
 */
public interface SimpleCallback {
    /**
     * 调用成功
     *
     * @param result 返回值
     */
    void success(String result);

    /**
     * 调用失败
     */
    void error();
}
