/*
 * Registers a JPush common service subclass with no added behavior.
 */
package com.velrefen.service;

import cn.jpush.android.service.JCommonService;

public class JpushService extends JCommonService {
}
