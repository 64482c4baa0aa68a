// Stand-in for JPush's JCommonService (cn.jiguang.sdk:jpush), the service an app subclasses to
// host the push connection. This one holds no connection and cannot be bound.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
