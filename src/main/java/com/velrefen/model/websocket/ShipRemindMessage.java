package com.velrefen.model.websocket;

/**
 * 船舶提醒消息
 */
public class ShipRemindMessage {
}
