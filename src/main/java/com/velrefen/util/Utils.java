/*
 * Groups the app's dialog, update-check and formatting helpers. Most dialogs inflate a layout into
 * a title-less Dialog with the shared background, show it, then wire buttons that dismiss it
 * before acting; several reuse the two-button message_resend layout and only relabel it. appUpdate
 * shows a loading dialog, runs checkAppUpdate and dismisses the dialog from its callback, and a
 * found update opens showUpdateDialog, whose confirm button starts UpdateService with the download
 * URL. The other methods format elapsed times, chat timestamps, coordinates and durations, build
 * circular drawables and clear a group flag that is saved locally and then sent to the server.
 */
package com.velrefen.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.growingio.android.sdk.agent.VdsAgent;
import com.velrefen.R;
import com.velrefen.application.MainApplication;
import com.velrefen.constant.HttpConstant;
import com.velrefen.db.DBHelper;
import com.velrefen.interfaces.SimpleCallback;
import com.velrefen.model.db.DbGroup;
import com.velrefen.model.request.AppUpdate;
import com.velrefen.service.UpdateService;
import com.velrefen.util.Http.BaseRequesParams;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.x;

public class Utils {

	/** 显示没有网络提示 */
	public static void noneNetworkAlert(final Context context) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		final View view = View.inflate(context, R.layout.layout_none_network_alert, null);
		dialog.setContentView(view);
		final TextView confirm = view.findViewById(R.id.none_network_alert_connect);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_normal);
		VdsAgent.showDialog(dialog);
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
				// The activity is started from the application context, which is not an Activity,
				// so FLAG_ACTIVITY_NEW_TASK is needed or startActivity throws.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MainApplication.getContext().startActivity(intent);
			}
		});
	}
	
	/**
	 * Reuses the message_resend layout with relabeled buttons: the send button opens the Wi-Fi
	 * picker the same way noneNetworkAlert does, and the cancel button only closes the dialog.
	 */
	public static void changeNetworkAlert(final Context context){
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		final View view = View.inflate(context, R.layout.layout_message_resend, null);
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_normal);
		final TextView text = view.findViewById(R.id.alert_dialog_content);
		text.setText(R.string.text_has_mobile_signal);
		final TextView cancel = view.findViewById(R.id.message_resend_cancel);
		final TextView retry = view.findViewById(R.id.message_resend_send);
		cancel.setText(R.string.button_unchange);
		retry.setText(R.string.button_change);
		VdsAgent.showDialog(dialog);
		retry.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent();
				intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				MainApplication.getContext().startActivity(intent);
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/** 内容加载提示 */
	public static Dialog showLoadingView(Context context, String text) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View layout = View.inflate(context, R.layout.layout_loading_view, null);
		dialog.setContentView(layout);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_normal);
		TextView message = layout.findViewById(R.id.loading_text);
		message.setText(text);
		ImageView image = layout.findViewById(R.id.loading_image);
		Animation rotate = AnimationUtils.loadAnimation(context, R.anim.rotate_image_alawys);
		rotate.setInterpolator(new LinearInterpolator());
		image.startAnimation(rotate);
		VdsAgent.showDialog(dialog);
		// With cancelable off, the back key cannot close the dialog, so the caller must keep the
		// returned dialog and dismiss it, as appUpdate does from both callback paths.
		dialog.setCancelable(false);
		return dialog;
	}

	/** 获取最新版本 */
	public static void appUpdate(final Context context, final boolean isShowToast, final String id) {
		final Dialog dialog = showLoadingView(context, context.getString(R.string.text_check_update));
		// checkAppUpdate calls success before it parses the reply, so the loading dialog is
		// already gone when an update prompt or toast appears.
		checkAppUpdate(context, isShowToast, id, new SimpleCallback() {
			
			@Override
			public void success(String message) {
				dialog.dismiss();
			}
			
			@Override
			public void error() {
				dialog.dismiss();
			}
		});
	}
	
	/** 显示版本更新提示框 */
	public static void showUpdateDialog(final Context context, final String url, final boolean isShowToast) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		final View view = View.inflate(context, R.layout.layout_message_resend, null);
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_normal);
		final TextView text = view.findViewById(R.id.alert_dialog_content);
		text.setText(R.string.text_new_version);
		final TextView cancel = view.findViewById(R.id.message_resend_cancel);
		final TextView retry = view.findViewById(R.id.message_resend_send);
		cancel.setText(R.string.text_update_cancel);
		retry.setText(R.string.text_update_confirm);
		VdsAgent.showDialog(dialog);
		retry.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				VdsAgent.showToast(Toast.makeText(context,
						R.string.text_download_background, Toast.LENGTH_SHORT));
				// UpdateService receives the download URL under the "app_update_url" extra; the
				// toast is shown just before the service starts.
				Intent intent = new Intent(context, UpdateService.class);
				intent.putExtra("app_update_url", url);
				context.startService(intent);
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/** 拨打电话提示框 */
	public static void showDialAlert(final Context context, final String phone) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		final View view = View.inflate(context, R.layout.layout_ship_dial, null);
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_normal);
		final TextView text = view.findViewById(R.id.dialog_content);
		text.setText(phone);
		final TextView cancel = view.findViewById(R.id.dialog_cancel);
		final TextView dial = view.findViewById(R.id.dialog_dial);
		VdsAgent.showDialog(dialog);
		dial.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("MissingPermission")
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// ACTION_CALL places the call directly without the dialer asking first; the
				// MissingPermission lint check is suppressed, so the app must already hold
				// CALL_PHONE or startActivity throws a SecurityException.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
				context.startActivity(intent);
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/** 更新前的网络状态提示框 */
	public static void showUpdateNetworkDialog(final Context context, final String url) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		final View view = View.inflate(context, R.layout.layout_message_resend, null);
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_normal);
		final TextView text = view.findViewById(R.id.alert_dialog_content);
		text.setText(R.string.text_update_wifi_status);
		final TextView cancel = view.findViewById(R.id.message_resend_cancel);
		final TextView retry = view.findViewById(R.id.message_resend_send);
		cancel.setText(R.string.text_update_cancel);
		retry.setText(R.string.text_update_confirm);
		VdsAgent.showDialog(dialog);
		retry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				VdsAgent.showToast(Toast.makeText(context,
						R.string.text_download_background, Toast.LENGTH_SHORT));
				Intent intent = new Intent(context, UpdateService.class);
				intent.putExtra("app_update_url", url);
				context.startService(intent);
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	public static void showExitAlert(Context context, final SimpleCallback callback) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		final View view = View.inflate(context, R.layout.layout_message_resend, null);
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dialog_normal);
		final TextView text = view.findViewById(R.id.alert_dialog_content);
		text.setText(R.string.text_exit_alert);
		final TextView cancel = view.findViewById(R.id.message_resend_cancel);
		final TextView retry = view.findViewById(R.id.message_resend_send);
		// The labels are crossed over: the cancel-side view carries the exit-confirm text and
		// reports success(null), while the send-side view carries the stay text and reports
		// error().
		cancel.setText(R.string.text_exit_confirm);
		retry.setText(R.string.text_exit_cancel);
		VdsAgent.showDialog(dialog);
		retry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (callback != null) {
					callback.error();
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (callback != null) {
					callback.success(null);
				}
			}
		});
	}

	/** 检测版本是否需要更新 */
	public static void checkAppUpdate(final Context context, final boolean isShowToast, String id, final SimpleCallback callback) {
		// The request URL is built from the installed version name.
		BaseRequesParams requestParams = new BaseRequesParams(HttpConstant.getCheckUpdate(AndroidUtil.getAppVersionName(context)));
		x.http().get(requestParams, new Callback.CommonCallback<String>() {
			@Override
			public void onCancelled(CancelledException e) {

			}

			@Override
			public void onError(Throwable e, boolean isOnCallback) {
				// A network or server failure shows a generic error toast and then reports error()
				// to the caller.
				VdsAgent.showToast(Toast.makeText(context, R.string.toast_system_error, Toast.LENGTH_SHORT));
				if (callback != null) {
					callback.error();
				}
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String result) {
				// success receives the raw body before any parsing, so it fires even when the body
				// later fails to parse.
				if (callback != null) {
					callback.success(result);
				}
				AppUpdate appUpdate = GsonUtil.getObject(result, AppUpdate.class);
				if (appUpdate != null) {
					AppUpdate.AppUpdateInfo mAppUpdateInfo = appUpdate.getResult();
					// A non-null result opens the update prompt with its app URL. A null result
					// shows the "no latest version" toast only when isShowToast is true and id is
					// not the literal "id". A body that does not parse shows nothing.
					if (mAppUpdateInfo != null) {
						showUpdateDialog(context, mAppUpdateInfo.getAppUrl(), isShowToast);
					} else {
						if (isShowToast && !id.equals("id")) {
							VdsAgent.showToast(Toast.makeText(context, R.string.toast_no_latest_version, Toast.LENGTH_SHORT));
						}
					}
				}
			}
		});
	}

	public static boolean shouldCheckUpdate(Context context) {
		// A missing key defaults to 0, so the first call on a device always returns true.
		long lastTime = SharedPreferencesUtils.getLong(context, "last_check_update", 0L);
		long currentTime = System.currentTimeMillis();
		// The window is 86,400,000 ms, and the time is stored only when returning true. A check at
		// 10:00 therefore makes every call until just after 10:00 the next day return false.
		if (currentTime - lastTime > 24 * 60 * 60 * 1000) {
			SharedPreferencesUtils.setLong(context, "last_check_update", currentTime);
			return true;
		}
		return false;
	}

	public static String getTimePastStr(Context context, Date oldDate) {
		long oldTime = oldDate.getTime();
		long currentMillis = System.currentTimeMillis();
		long subMillis = currentMillis - oldTime;
		long days = subMillis / (24 * 60 * 60 * 1000);
		// hours is what remains after whole days, so 90,061,000 ms (1 d 1 h 1 m 1 s) gives days 1
		// and hours 1 and takes the days-and-hours format.
		long hours = subMillis % (24 * 60 * 60 * 1000) / (60 * 60 * 1000);
		if (days > 0) {
			if (hours > 0) {
				return String.format(context.getString(R.string.fragment_dynamic_value_dh), String.valueOf(days), String.valueOf(hours));
			} else {
				return String.format(context.getString(R.string.fragment_dynamic_value_d), String.valueOf(days));
			}
		} else {
			// Minutes are only needed when the gap is under a day; for example 150,000 ms gives
			// days 0, hours 0 and minutes 2, which takes the minutes format.
			long minutes = subMillis % (60 * 60 * 1000) / (60 * 1000);
			if (hours > 0) {
				if (minutes > 0) {
					return String.format(context.getString(R.string.fragment_dynamic_value_hm), String.valueOf(hours), String.valueOf(minutes));
				} else {
					return String.format(context.getString(R.string.fragment_dynamic_value_h), String.valueOf(hours));
				}
			} else {
				// A gap under two whole minutes, including 0 or 1, falls through to the
				// fragment_dynamic_value_s string.
				if (minutes > 1) {
					return String.format(context.getString(R.string.fragment_dynamic_value_m), String.valueOf(minutes));
				} else {
					return context.getString(R.string.fragment_dynamic_value_s);
				}
			}
		}
	}

	public static String getCommunicateTime(Context context, Date createDate) {
		Calendar curTime = Calendar.getInstance();
		Calendar cTime = Calendar.getInstance();
		cTime.setTime(createDate);
		// Calendar days from the message's date to today; a date in an earlier year adds that
		// year's length per year, which is enough to tell today, yesterday and this week apart.
		int days = curTime.get(Calendar.DAY_OF_YEAR) - cTime.get(Calendar.DAY_OF_YEAR)
				+ (curTime.get(Calendar.YEAR) - cTime.get(Calendar.YEAR)) * cTime.getActualMaximum(Calendar.DAY_OF_YEAR);
		// Example: a message from Dec 31 of a 365-day year read on Jan 2 gives 2 − 365 + 1 × 365 =
		// 2, so it takes the weekday branch.
		if (days == 0) {
			return DateUtil.DateToFormatStr(createDate, "HH:mm");
		} else if (days == 1) {
			String mTime = DateUtil.DateToFormatStr(createDate, "HH:mm");
			return String.format(context.getString(R.string.date_yesterday), mTime);
		} else if (days < 7) {
			String mTime = DateUtil.DateToFormatStr(createDate, "HH:mm");
			// For gaps of 2 to 6 days the label names the weekday of the message date, followed by
			// its HH:mm time.
			switch (cTime.get(Calendar.DAY_OF_WEEK)) {
			case Calendar.MONDAY:
				return String.format(context.getString(R.string.date_monday), mTime);
			case Calendar.TUESDAY:
				return String.format(context.getString(R.string.date_tuesday), mTime);
			case Calendar.WEDNESDAY:
				return String.format(context.getString(R.string.date_wednesday), mTime);
			case Calendar.THURSDAY:
				return String.format(context.getString(R.string.date_thursday), mTime);
			case Calendar.FRIDAY:
				return String.format(context.getString(R.string.date_friday), mTime);
			case Calendar.SATURDAY:
				return String.format(context.getString(R.string.date_saturday), mTime);
			case Calendar.SUNDAY:
				return String.format(context.getString(R.string.date_sunday), mTime);
			default:
				return DateUtil.DateToFormatStr(createDate, "MM-dd HH:mm");
			}
		} else if (curTime.get(Calendar.YEAR) == cTime.get(Calendar.YEAR)) {
			return DateUtil.DateToFormatStr(createDate, "MM-dd HH:mm");
		} else {
			return DateUtil.DateToFormatStr(createDate, "yyyy-MM-dd HH:mm");
		}
	}

	public static String getLatLngStr(double latValue, int type) {
		try {
			String[] arrli = new String[] { "N", "S" };
			String[] arrlo = new String[] { "E", "W" };
			DecimalFormat df = new DecimalFormat("#0.000");
			// 原始值单位为万分之一分，换算成度
			Double lat = latValue / 600000.0;
			// Worked example: 18,330,000 becomes 30.55°, so lati is 30 and latf is 0.55 × 60 =
			// 33.0, giving 30°33.000′N for type 0.
			int lati = (int) lat.doubleValue();
			double latf = lat % 1 * 60;
			// The absolute values drop the sign, which the hemisphere letter carries instead; %
			// keeps the sign of lat, so latf is negative for southern or western input.
			String P1 = String.valueOf(Math.abs(lati)) + "°" + df.format(Math.abs(latf)) + "′";
			// Type 0 picks N/S and any other type picks E/W; only a positive value counts as N or
			// E, so zero gets S or W.
			if (type == 0) {
				return P1 + (lat > 0 ? arrli[0] : arrli[1]);
			} else {
				return P1 + (lat > 0 ? arrlo[0] : arrlo[1]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/** 得到日期差，最多返回两个时间单位 */
	public static String getDateSub(long start, long end) {
		// Unit lengths in milliseconds, with a year fixed at 365 days.
		long[] times = new long[] {
				365 * 24 * 60 * 60 * 1000L, 24 * 60 * 60 * 1000L, 60 * 60 * 1000L, 60 * 1000L };
		String[] names = new String[] { "y", "d", "h", "m" };
		long td = end - start;
		// A negative span returns "", and so does one under a minute, because no unit matches it.
		if (td < 0) {
			return "";
		}
		int add = 0;
		StringBuilder value = new StringBuilder();
		for (int i = 0; i < times.length; i++) {
			if (td < times[i]) {
				continue;
			}
			// The long division already truncates, so floor changes nothing; td keeps the
			// remainder for the next smaller unit.
			double tempDouble = Math.floor(td / times[i]);
			td = td % times[i];
			if (tempDouble > 0) {
				value.append((int) tempDouble);
				value.append(names[i]);
				add++;
			}
			// Example: 86,700,000 ms gives "1d", skips hours because the remainder 300,000 is
			// under 3,600,000, then adds "5m", giving "1d5m". The two units need not be adjacent.
			if (add >= 2) {// 从高时间单位逐次计算，已有两个单位时退出循环
				break;
			}
		}
		return value.toString();
	}

	/**
	 * 根据resId获取圆形图片
	 * */
	public static Drawable getRoundBitmap(Resources resources, int resId) {
		Bitmap bitmap = BitmapFactory.decodeResource(resources, resId);
		RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(
				resources, bitmap);
		// Makes the drawable draw its bitmap as a circle instead of the full rectangle.
		roundedBitmapDrawable.setCircular(true);
		return roundedBitmapDrawable;
	}

	/**
	 * 根据bitmap获取圆形图片
	 * */
	public static Drawable getRoundBitmap(Resources resources, Bitmap bitmap) {
		RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(
				resources, bitmap);
		roundedBitmapDrawable.setCircular(true);
		return roundedBitmapDrawable;
	}

	public static String getRecordingPath(Context context) {
		// Appends the recordings folder to the base path from AndroidUtil.getSystemFilePath.
		return AndroidUtil.getSystemFilePath(context) + "/recordings";
	}

	/** 清除群组首次标记并通知服务器 */
	public static void setFirst(final String account, final DbGroup dbGroup) {
		// The flag is cleared in memory before the save, so if saveOrUpdate throws, the request is
		// skipped but the object still reads false.
		dbGroup.setFirst(false);
		try {
			DBHelper.getDbManager().saveOrUpdate(dbGroup);
			// The server parameter is the account and the group id joined by "|".
			String param = account + "|" + dbGroup.getGroupId();
			BaseRequesParams requesParams = new BaseRequesParams(HttpConstant.getUrl(HttpConstant.UPDATE_FIRST_IN_GROUP, param));
			// Every callback is empty, so a failed server update is neither retried nor reported,
			// and the local flag stays false.
			x.http().get(requesParams, new Callback.CommonCallback<String>() {
				@Override
				public void onCancelled(CancelledException e) {

				}

				@Override
				public void onError(Throwable e, boolean isOnCallback) {

				}

				@Override
				public void onFinished() {

				}

				@Override
				public void onSuccess(String result) {
				}
			});
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public static String nullOrEmpty(String str) {
		// Returns "" for anything AndroidUtil.isEmpty reports as empty, and the same string
		// otherwise.
		if (AndroidUtil.isEmpty(str)) {
			return "";
		}
		return str;
	}

}
