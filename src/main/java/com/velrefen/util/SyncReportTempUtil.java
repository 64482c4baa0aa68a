/*
 * Fetches a report template's item data over HTTP and reports progress to an optional
 * SyncListener2. syncReportTempItem calls onStart and issues a GET. On a reply it calls onResponse
 * before parsing, then onEnd(R) when the error code is "0" and R is non-empty. Every other outcome
 * ends in onError: a server error message, a cancellation, a transport failure or an unparsable
 * body.
 */
package com.velrefen.util;

import com.velrefen.constant.HttpConstant;
import com.velrefen.interfaces.SyncListener2;
import com.velrefen.model.request.ReportDetailRequest;
import com.velrefen.util.Http.BaseRequesParams;

import org.xutils.common.Callback;
import org.xutils.x;

public class SyncReportTempUtil {

	public static void syncReportTemp(String teplageId){

	}
	
	public static void syncReportTempItem(String teplageId, int teplageType, final SyncListener2 syncListener) {
		// The template id and type are joined with fixed trailing fields using "|" into the one
		// argument that HttpConstant.getTemplage turns into the request URL.
		String params = teplageId + "|" + teplageType + "|2.1.4|0|1";
		if (syncListener != null) {
			syncListener.onStart();
		}
		BaseRequesParams requesParams = new BaseRequesParams(HttpConstant.getTemplage(params));
		x.http().get(requesParams, new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException e) {
				if (syncListener != null) {
					syncListener.onError(e.getMessage());
				}
			}

			@Override
			public void onError(Throwable e, boolean isOnCallback) {
				if (syncListener != null) {
					syncListener.onError(e.getMessage());
				}
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				if (syncListener != null) {
					syncListener.onResponse();
				}
				ReportDetailRequest tempLate = GsonUtil.getObject(result, ReportDetailRequest.class);
				if (tempLate != null) {
					if ("0".equals(tempLate.getErrorCode()) && AndroidUtil.isNotEmpty(tempLate.getR())) {
						if (syncListener != null) {
							if (tempLate.getR() != null) {
								syncListener.onEnd(tempLate.getR());
							}
						}
					} else {
						if (syncListener != null) {
							syncListener.onError(tempLate.getErrorMessage());
						}
					}
				} else {
					if (syncListener != null) {
						syncListener.onError("Parse message error!");
					}
				}
			}
		});
	}
}
