// Stand-in for cn.jpush.android.service.JCommonService (JPush Android client SDK, not served): a service with no push channel.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service JPush runs in the app's process. No push channel exists here, so it offers no
 * binding and does no work.
 */
public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
