/*
 * Fetches the user's notice areas from the server and stores them locally. update sends one GET
 * whose path carries the time and the user id. It parses the reply into UserArea rows, saves them
 * with saveOrUpdate and reports progress to an optional SyncListener.
 */
package com.velrefen.util;

import com.velrefen.constant.HttpConstant;
import com.velrefen.db.DBHelper;
import com.velrefen.interfaces.SyncListener;
import com.velrefen.model.area.UserArea;
import com.velrefen.model.request.UserNoticeAreaResponse;
import com.velrefen.util.Http.BaseRequesParams;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.x;

public class NoticeAreaUtil {

    public static void update(String userId, long lastAreaUpdateTime, SyncListener listener) {
        // The time appears twice before the user id: time 1000 and user u1 give 1000|1000|u1.
        String s = lastAreaUpdateTime + "|" + lastAreaUpdateTime + "|" + userId;
        String url = HttpConstant.getUrl(HttpConstant.SYNC_NOTICE_AREA, s);
        BaseRequesParams params = new BaseRequesParams(url);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // On any successful reply, onResponse fires before parsing and onEnd after it,
                // whether or not anything was saved. The listener may be null.
                if (listener != null) {
                    listener.onResponse();
                }

                UserNoticeAreaResponse response = GsonUtil.getObject(result, UserNoticeAreaResponse.class);
                if (response != null && AndroidUtil.isNotEmpty(response.getUserAreaList())) {
                    save(response.getUserAreaList());
                }

                if (listener != null) {
                    listener.onEnd();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (listener != null) {
                    listener.onError(ex.getMessage());
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                // Cancellation is reported through onError with the cancel exception's message, so
                // listeners see it the same way as a failure.
                if (listener != null) {
                    listener.onError(cex.getMessage());
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private static void save(List<UserArea> list) {
        try {
            // A DbException is only printed, so update still goes on to call onEnd.
            DBHelper.getDbManager().saveOrUpdate(list);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
