// Stand-in for Huawei HMSAgent's GetTokenHandler callback (HMS push agent).
package com.huawei.android.hms.agent.push.handler;

public interface GetTokenHandler {
    void onResult(int rtnCode);
}
