/*
 * Empty subclass of the JPush SDK's JCommonService, adding no behaviour.
 */
package com.melvodor.client.android.service;

import cn.jpush.android.service.JCommonService;

public class JPushService extends JCommonService {

}
