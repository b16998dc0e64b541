/*
 * Decodes scanned QR text and routes it. handleQRcode first tries handlerHttpQrcode, which reads a
 * dash-separated content value from the first query parameter of a link and, by its leading flag,
 * passes it to the stored-card, coupon or car-location handler. Links that are not handled open in
 * a browser, and any other text goes to a result screen. Car-location codes are saved through
 * LitePal as LocationInfo rows, type 1 for the car and type 2 for the owner, and each save helper
 * deletes the existing rows of its type before saving. Several handlers cast the context to
 * BaseActivity and act only when it is a QRcodeActivity or a CaptureActivity.
 */
package com.wellevex.bokexia.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.wellevex.bokexia.R;
import com.wellevex.bokexia.common.App;
import com.wellevex.bokexia.common.Constants;
import com.wellevex.bokexia.model.MapVersionInfo;
import com.wellevex.bokexia.search.LocationInfo;
import com.wellevex.bokexia.ui.activity.BaseActivity;
import com.wellevex.bokexia.ui.activity.qrcode.CaptureActivity;
import com.wellevex.bokexia.ui.activity.qrcode.DefaulQRResultActivity;
import com.wellevex.bokexia.ui.activity.qrcode.QRcodeActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 处理相关二维码
 */
public class QRcodeUtils {

	public static final int QRCODE_TYPE_LOCATION = 1;// 寻车停车记录
	public static final int QRCODE_TYPE_REBATE = 2;

	/**
	 * 处理二维码
	 */
	public static void handleQRcode(Context context, String text) {// 处理二维码
		// The fallback runs whenever handlerHttpQrcode returns false, which also covers
		// stored-card links to another host and coupon or car codes with the wrong number of
		// parts.
		if (!handlerHttpQrcode(context, text)) {// httpQrcode
			if (text.startsWith("http")) {
				Uri uri = Uri.parse(text);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(it);
			} else {
				Intent intent = new Intent(context, DefaulQRResultActivity.class);
				intent.putExtra("result", text);
				context.startActivity(intent);
			}
		}
	}

	public static boolean handlerHttpQrcode(Context context, String text) {
		boolean result = false;
		// Text containing http anywhere passes this check, not only text that starts with it.
		if (text == null || (text.indexOf("http") == -1)) {
			return false;
		}

		String[] split = null;
		try {
			split = text.split("\\?");
		} catch (Exception e) {
			AppLog.e(e);
		}

		// Exactly one ? is required; text with no query or with a second ? is not handled here.
		if (split.length != 2) {
			return false;
		}

		String[] split2 = split[1].split("&");
		String firstParam = split2[0];

		// Only the first query parameter is read. For example, ?content=1-P1-B1-Gate-5-88 gives
		// the content 1-P1-B1-Gate-5-88, which has six parts and flag 1, so it goes to
		// onScannedSearchCarQrcode.
		if (firstParam.contains("content")) {
			String[] split3 = firstParam.split("=");
			if (split3.length != 2) {
				return false;
			}

			String content = split3[1];
			String[] split4 = content.split("-");
			// Lengths 3, 6 and 7 pass this filter, but each handler checks again: coupons need 7
			// parts, car locations need exactly 6, and stored cards ignore the parts and use the
			// whole text.
			if (split4.length == 3
					|| split4.length == 6
					|| split4.length == 7
					) {
				String flag = split4[0];
				if (flag.equals("3") /*扫一扫*/
						|| flag.equals("4")/*物业储值卡*/) {
					result = onScannedStoredCard(context, text);
				} else if (flag.equals("2")) {
					result = onHandleCouponHttp(context, split4);
				} else if (flag.equals("1")) {
					result = onScannedSearchCarQrcode(context, split4);
				}
			}
		}

		return result;
	}

	/**
	 * @return 对于查找爱车的二维码 返回 {@code LocationInfo}
	 */
	public static LocationInfo isSearchCarQrcode(String text) {
		// Parses the same way as handlerHttpQrcode but accepts only six parts with flag 1. It
		// returns null on any mismatch, including a non-numeric part 4 or 5, and starts no screen
		// and saves nothing.
		LocationInfo info = null;
		if (text == null) {
			return null;
		}

		if (text.indexOf("http") == -1) {
			return null;
		}
		String[] split = null;
		try {
			split = text.split("\\?");
		} catch (Exception e) {
			AppLog.e(e);
		}

		if (split.length != 2) {
			return null;
		}

		String[] split2 = split[1].split("&");
		String firstParam = split2[0];

		if (firstParam.indexOf("content") == (-1)) {
			return null;
		}

		String[] split3 = firstParam.split("=");
		if (split3.length != 2) {
			return null;
		}

		String content = split3[1];
		String[] split4 = content.split("-");
		if (split4.length != 6) {
			return null;
		}

		String flag = split4[0];
		if (!flag.equals("1")) {
			return null;
		}
		String parkcode, floor_name, description;
		int elementid, pid;
		parkcode = split4[1];
		floor_name = split4[2];
		description = split4[3];
		try {
			pid = Integer.valueOf(split4[4]);
			elementid = Integer.valueOf(split4[5]);
		} catch (Exception e) {
			return info;
		}

		// The constructor takes the parts in the order 2, 3, 4, 1, 5, not the order in which they
		// appear in the content.
		info = new LocationInfo(floor_name, description, pid, parkcode, elementid);

		return info;
	}

	private static boolean onScannedStoredCard(Context context, String baseurl) {
		// 手机号只发给本应用的服务器，其他网址按普通链接打开
		if (!TextUtils.equals(Uri.parse(baseurl).getHost(), Uri.parse(Constants.ServiceURL).getHost())) {
			return false;
		}
		((BaseActivity) context).onSC_SysStore();

		String phone = ((App) context.getApplicationContext()).getAccount()
				.getMobile();
		String pkgname = "com.wellevex";
		// The scanned URL already has a query, so the extra fields are appended with &; the
		// account's mobile number goes in as username.
		String url = baseurl + "&pkgname=" + pkgname + "&username=" + phone;
		if (context instanceof QRcodeActivity) {
			((QRcodeActivity) context).getCarNosForRecharge(url);
		}
		// Returns true even when the context is not a QRcodeActivity, so handleQRcode will not
		// open the link in a browser either.
		return true;
	}

	private static boolean onScannedSearchCarQrcode(Context context, String[] parts) {
		if (parts.length == 6) {
			String parkcode, floor_name, description;
			int elementid, pid;
			parkcode = parts[1];
			floor_name = parts[2];
			description = parts[3];
			try {
				pid = Integer.valueOf(parts[4]);
				elementid = Integer.valueOf(parts[5]);
			} catch (Exception e) {
				// A non-numeric fourth or fifth part rejects the code before any event is sent to
				// the activity.
				return false;
			}
			((BaseActivity) context)
					.onSC_MarkerAndSearchEvent("扫一扫");

			LocationInfo info = new LocationInfo(floor_name, description, pid,
					parkcode, elementid);
			onHandleLocationQRcode(context, info);// 扫描停车场二维码需要判断
		} else {
			return false;
		}

		return true;
	}

	private static boolean onHandleCouponHttp(Context context, String[] parts) {
		// 优惠券二维码需要 7 段内容
		if (parts.length < 7) {
			return false;
		}

		String pc = parts[1];
		String id = parts[2];
		String pn = parts[3];
		String un = parts[4];
		String nu = parts[5];
		String ut = parts[6];

		// The six parts after the flag are passed on in order as pc, id, pn, un, nu and ut on
		// Constants.CouponURL.
		String url = Constants.CouponURL + "?pc=" + pc + "&id=" + id + "&pn=" + pn
				+ "&un=" + un + "&nu=" + nu + "&ut=" + ut;

		if (context instanceof QRcodeActivity) {
			((QRcodeActivity) context).getCarNoList(url);
		}
		return true;
	}


	private static void onHandleCoupon(Context context, JSONObject obj) {
		// Reads the target URL from the data field; if the field is missing, the JSONException
		// ends the call without loading anything.
		try {
			((BaseActivity) context).onSC_SysDeduction();

			String url = obj.getString("data");
			if (context instanceof QRcodeActivity) {
				((QRcodeActivity) context).getCarNoList(url);
			}
		} catch (JSONException e) {
		}
	}

	private static void onHandleLocationQRcode(final Context ctx, final LocationInfo locationInfo) {
		// If a car location is already saved, this scan is stored as the owner's position;
		// otherwise it becomes the new car location.
		if (existCarLocationInfo()) {
			locationInfo.setType(2);/*车主位置信息*/
			saveOwnerLocationInfo(locationInfo);
			RedirectUtil.redirectToSearchCarMainActivity(ctx);
		} else {
			locationInfo.setType(1);/*车辆位置信息*/
			// A non-empty saved photo path brings up a confirmation before the photo info is
			// cleared and the car location replaced.
			if (!TextUtils.isEmpty(LocalStorage.locationPhoto(ctx))) {
				//如果以前存过拍车位图  则是否要销毁
				DialogUtils.showMsgDialog(ctx, "是否清除爱车位置信息？", "清除", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ToolsUtils.clearPhotoInfo(ctx);
						saveCarLocationInfo(locationInfo);
						RedirectUtil.toLocationMainActivity(ctx);
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancelling restarts the scanner preview after 2 * 1000 ms, and only when
						// the dialog was opened from a CaptureActivity.
						if (ctx instanceof CaptureActivity) {
							((CaptureActivity) ctx).getHandler().sendEmptyMessageDelayed(R.id.restart_preview, 2 * 1000);
						}
					}
				});
			} else {
				saveCarLocationInfo(locationInfo);
				RedirectUtil.toLocationMainActivity(ctx);
			}
		}
	}

	private static void onHandleLocationQRcode(final Context ctx, JSONObject obj) {
		// Same flow for a JSON payload, where Gson maps the content object to LocationInfo. Unlike
		// the other overload, confirming only removes the photo key, since putString with null
		// removes it, and the type is set inside the confirm handler.
		try {
			JSONObject contentObj = obj.getJSONObject("content");
			Gson gson = new Gson();
			Type type = new TypeToken<LocationInfo>() {
			}.getType();
			final LocationInfo locationInfo = gson.fromJson(contentObj.toString(), type);
			if (existCarLocationInfo()) {
				locationInfo.setType(2);
				saveOwnerLocationInfo(locationInfo);
				RedirectUtil.redirectToSearchCarMainActivity(ctx);
			} else {
				if (!TextUtils.isEmpty(LocalStorage.locationPhoto(ctx))) {
					DialogUtils.showMsgDialog(ctx, "是否清除爱车位置信息？", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							LocalStorage.setLocationPhoto(ctx, null);
							locationInfo.setType(1);
							saveCarLocationInfo(locationInfo);
							RedirectUtil.toLocationMainActivity(ctx);
						}

					});
				} else {
					locationInfo.setType(1);
					saveCarLocationInfo(locationInfo);
					RedirectUtil.toLocationMainActivity(ctx);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes every type 2 row before saving, so the saved row becomes the only owner location;
	 * saveThrows throws if LitePal cannot save it.
	 */
	public static void saveOwnerLocationInfo(LocationInfo locationInfo) {
		DataSupport.deleteAll(LocationInfo.class, "type=2");//若果要存好几个位置  这里应该注释掉。
		locationInfo.saveThrows();
	}

	/**
	 * Applies the same delete-then-save rule to type 1 car locations.
	 */
	public static void saveCarLocationInfo(LocationInfo locationInfo) {
		DataSupport.deleteAll(LocationInfo.class, "type=1");
		locationInfo.saveThrows();
	}

	/**
	 * Returns the first type 1 row in the order findAll gives, or null when there is none.
	 */
	public static LocationInfo getCarLocation(Context context) {
		List<LocationInfo> locs = DataSupport.findAll(LocationInfo.class);
		if (locs != null) {
			for (LocationInfo locationInfo : locs) {
				if (locationInfo.getType() == 1) {
					return locationInfo;
				}
			}
		}
		return null;
	}

	public static LocationInfo getOwnerLocation(Context context) {
		List<LocationInfo> locs = DataSupport.findAll(LocationInfo.class);
		if (locs != null) {
			for (LocationInfo locationInfo : locs) {
				if (locationInfo.getType() == 2) {
					return locationInfo;
				}
			}
		}
		return null;
	}

	public static boolean existCarLocationInfo() {
		List<LocationInfo> carLocations = DataSupport
				.where("type=1").find(LocationInfo.class);
		// True as soon as at least one type 1 row exists.
		if (carLocations != null && carLocations.size() != 0)
			return true;
		return false;
	}

	public static boolean existOwnerLocationInfo() {
		List<LocationInfo> carLocations = DataSupport.where("type=2").find(LocationInfo.class);
		if (carLocations != null && carLocations.size() != 0)
			return true;
		return false;
	}

	/**
	 * 获取车辆位置信息
	 */
	public static List<LocationInfo> getLocationInfos(Context context) {
		List<LocationInfo> locations = DataSupport.findAll(LocationInfo.class);
		// An empty table shows a toast, opens the location screen and returns null rather than an
		// empty list, so callers must check for null.
		if (locations == null || locations.size() == 0) {
			ToastUtils.showWithShortTime("没有车辆位置信息", context);
			RedirectUtil.toLS_LocationActivity(context);
			locations = null;
		}
		return locations;
	}

	/**
	 * 根据parkcode获取地图信息
	 */
	public static MapVersionInfo getMapInfo(Context context, String parkcode) {
		// Only the first matching row is returned; the result is null when the park code has no
		// map row.
		List<MapVersionInfo> infos = DataSupport.where("parkcode=?", String.valueOf(parkcode)).find(MapVersionInfo.class);
		if (infos != null && infos.size() != 0) {
			return infos.get(0);
		}
		return null;
	}

	/**
	 * 删除某个停车场地图
	 */
	public static void deleteMap(String mapDir, String parkcode) {
		List<MapVersionInfo> infos = DataSupport.where("parkcode=?", String.valueOf(parkcode)).find(MapVersionInfo.class);
		if (infos != null && infos.size() != 0) {
			MapVersionInfo mapVersionInfo = infos.get(0);
			// Map files are named parkcode_version under mapDir; for example, park code P1 with
			// version 3 is mapDir/P1_3.
			String filename = mapVersionInfo.getParkcode() + "_" + mapVersionInfo.getVersion();
			File file = new File(mapDir + "/" + filename);
			if (file.exists()) {
				file.delete();
			}
			// The database row is deleted even when no file exists, and only the first matching
			// row is removed.
			mapVersionInfo.delete();
		}
	}

}
