/*
 * Connects the Kaixin platform to the share framework. It reads AppKey and RedirectUri from local
 * or network dev info, configures its KaixinApi, and answers the framework's actions.
 * checkAuthorize either loads the stored token into the api or starts login; doAuthorize creates a
 * KaixinAuthListener, which stores the token and calls afterAuthorize. doShare, doUserInfo and
 * doCustomRequest call the api and report onError for a null reply or an error key, and onComplete
 * otherwise. For the current user, doUserInfo also copies profile, birthday, education and career
 * into db. The timeline, friend list and follow actions only get onCancel.
 */
package cn.sharesdk.kaixin;

import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareParams;
import cn.sharesdk.framework.buffer.JsonConverter;
import cn.sharesdk.framework.record.data.ShareRecord;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第三方平台接入层
 * 
 * <ul> 
 *     <li>{@code api_key}<br/>
 *         说明:App Key</li>
 *     <li>{@code redirect_uri}<br/>
 *         说明:授权回调URL</li>
 * </ul>
 */
public class KaixinShare extends Platform {
	
	/**
	 * Markers used to split the birthday text in doUserInfo: the decade form, the full-year form,
	 * and the month boundary.
	 */
	private static final String decadeSuffix = "后";
	private static final String yearSuffix = "年";
	private static final String monthSeparator = "月";
	
	KaixinApi api = new KaixinApi(this);
	public static final String PLATFORM_NAME = KaixinShare.class.getSimpleName();
	
	private String appKey;
	private String redirectUri;

	/** 授权完成后继续执行动作 */
	static void afterAuthorize(KaixinShare platform) {
		// Called by KaixinAuthListener.onComplete after the token is saved; it passes 1 and a null
		// callback to the instance afterAuthorize.
		platform.afterAuthorize(1, null);
	}

	@Override
    protected final ShareRecord toShareRecord(ShareParams shareParams, HashMap response) {
	    // Expects the getLatestRecord reply. The first element of data supplies rid, the first
	    // picture src under main.pics, and the stored response; text comes from the params.
	    KaixinShareParams params = (KaixinShareParams) shareParams;
		ShareRecord spr = new ShareRecord();
		spr.text = params.text;
		if (response != null) {

			ArrayList dataList = (ArrayList) response.get("data");
			if (dataList != null) {
				String rid = String.valueOf(((HashMap) dataList.get(0)).get("rid"));
				spr.id = rid;
		
				ArrayList pics = (ArrayList) ((HashMap) ((HashMap) dataList.get(0)).get("main")).get("pics");
				// Only the first picture is recorded, and only when it has a src.
				if (pics.size() > 0 && pics.get(0) != null && ((HashMap) pics.get(0)).get("src") != null) {
					spr.imageUrls.add(String.valueOf(((HashMap) pics.get(0)).get("src")));
				}
				
				spr.response = (HashMap) dataList.get(0);
			}
		}
		return spr;
	}
	
	@Override
    protected final void initDevInfo() {
		appKey = getDevInfo("AppKey");
		redirectUri = getDevInfo("RedirectUri");
	}
	
	@Override
    protected final boolean checkAuthorize(int action, Object customCallback) {
		// With a valid stored token, the api is configured and true is returned so the action can
		// proceed. Otherwise innerAuthorize gets the action and callback, and false is returned.
		boolean isValid = isAuthValid();
		if (isValid) {
			api.setClientId(appKey);
			api.setRedirectUri(redirectUri);
			String token = db.getToken();
			api.setAccessToken(token);
		} else {
			innerAuthorize(action, customCallback);
		}
		return isValid;
	}
	
	@Override
    protected final void doShare(ShareParams shareParams) {
		KaixinShareParams params;
		// Plain ShareParams are copied into KaixinShareParams, which carries only text and
		// imagePath, so picUrl is null and addRecord can send only a local image.
		if (shareParams instanceof KaixinShareParams) {
			params = (KaixinShareParams) shareParams;
		} else {
			params = new KaixinShareParams(shareParams);
		}
		
		if (TextUtils.isEmpty(params.text)) {
			if (listener != null) {
				Throwable throwable = new Throwable("Share text should not be empty or null!");
				listener.onError(this, 9, throwable);
			}
		} else {
			String text = prepareShareText(params.text, false);
			HashMap<String, Object> response = this.api.addRecord(
					text, params.imagePath, params.picUrl);
			// Null reply, a reply with an error key (sent as its JSON text), or success, where the
			// params are stored under "ShareParams" in the reply before onComplete.
			if (response == null) {
				if (listener != null) {
					Throwable throwable = new Throwable(" response is null");
					listener.onError(this, 9, throwable);
				}
				
			} else if (response.containsKey("error")) {
				if (listener != null) {
					String errorMsg = new JsonConverter().toJson(response);
					Throwable throwable = new Throwable(errorMsg);
					listener.onError(this, 9, throwable);
				}
			} else {
				response.put("ShareParams", params);
				if (listener != null) {
					listener.onComplete(this, 9, response);
				}
			}
		}
	}
	
	@Override
    protected final void followFriend(String url) {
		if (listener != null) {
			listener.onCancel(this, 6);
		}
	}
	
	@Override
    protected final void doAuthorize(String[] permissions) {
		// The permissions become the scopes, and null permissions make getAuthorizeUrl use the
		// defaults.
		api.setClientId(appKey);
		api.setRedirectUri(redirectUri);
		api.setScopes(permissions);
		api.authorize(new KaixinAuthListener(this));
	}
	
	@Override
    protected final void doCustomRequest(String url, String method, int actionType, HashMap params, HashMap files) {
		HashMap map = api.requestApi(url, method, params, files);
		// An empty map counts as no response. A map with error or error_code is reported as its
		// JSON text.
		if (map != null && map.size() > 0) {
			if (map.containsKey("error") || map.containsKey("error_code")) {
				String errorMsg = new JsonConverter().toJson(map);
				if (listener != null) {
					listener.onError(this, actionType, new Throwable(errorMsg));
				}
			} else if (listener != null) {
				listener.onComplete(this, actionType, map);
			}

		} else if (listener != null) {
			listener.onError(this, actionType, new Throwable("response is null"));
		}
	}
	
	@Override
    protected final void doUserInfo(String uid) {
		HashMap<String, Object> userMap = null;
		// A null uid means the authorized user, fetched with getUserInfo, and only that case
		// writes to db. Other uids use showUser, and the result only goes to the listener.
		if (uid == null) {
			userMap = api.getUserInfo();
		} else {
			userMap = api.showUser(uid);
		}
		
		if (userMap == null) {
			if(listener!=null){
				Throwable throwable = new Throwable(" response is null");
				listener.onError(this, 8, throwable);
			}
		} else if (userMap.containsKey("error")) {
			if (listener != null) {
				String errorMsg = new JsonConverter().toJson(userMap);
				Throwable throwable = new Throwable(errorMsg);
				listener.onError(this, 8, throwable);
			}
		} else { //授权成功,查询到用户资料
			cn.sharesdk.framework.buffer.Logger.log("%s get user infor response %s",
	                PLATFORM_NAME, userMap);
			
			if (uid == null) {
				// 保存当前授权用户的资料
				db.putUserId(String.valueOf(userMap.get("uid")));
				db.put("nickname", String.valueOf(userMap.get("name")));
				db.put("icon", String.valueOf(userMap.get("logo120")));
				db.put("gender", String.valueOf(userMap.get("gender")));
				String snsUserUrl = "http://www.kaixin001.com/home/?uid="+userMap.get("uid");
				db.put("snsUserUrl", snsUserUrl);
				db.put("resume", String.valueOf(userMap.get("intro")));
				try {
					long birth = 0;
					String birthYear = "";
					String birthDate = "";
					// Birthday is stored as the value from DateUtils.parseTime, or "0" when the
					// text has neither a decade nor a year suffix. Any parse failure is logged and
					// leaves birthday unsaved.
					String birthStr = String.valueOf(userMap.get("birthday"));
					if (birthStr.contains(decadeSuffix))
					{
						// "19" is prefixed to the text before the decade suffix, and the last
						// character of the day part is dropped. For example, "85后3月15日" becomes
						// "1985-3-15 00:00:00".
						birthYear = "19" + birthStr.substring(0, birthStr.indexOf(decadeSuffix));
						birthDate = birthStr.substring((birthStr.indexOf(decadeSuffix) + 1));
						String[] array = birthDate.split(monthSeparator);
						birthDate = array[0] + "-" + array[1].substring(0, array[1].length() - 1);
						String mBirthday = birthYear + "-" + birthDate + " 00:00:00";
						birth = cn.sharesdk.framework.buffer.DateUtils.parseTime(mBirthday);
					}
					else if(birthStr.contains(yearSuffix))
					{
						// Full-year form: "1985年3月15日" gives year 1985 and date "3-15", with the
						// last day character trimmed in the same way.
						birthYear = birthStr.substring(0, birthStr.indexOf(yearSuffix));
						birthDate = birthStr.substring((birthStr.indexOf(yearSuffix) + 1));
						String[] array = birthDate.split(monthSeparator);
						birthDate = array[0] + "-" + array[1].substring(0, array[1].length() - 1);
						String mBirthday = birthYear + "-" + birthDate + " 00:00:00";
						birth = cn.sharesdk.framework.buffer.DateUtils.parseTime(mBirthday);
					}
					db.put("birthday", String.valueOf(birth));
				} catch (Throwable t) {
					cn.sharesdk.framework.buffer.Logger.logError(t);
				}

				ArrayList<HashMap<String, Object>> eduList = (ArrayList<HashMap<String, Object>>) userMap.get("education");
				// School type and background are always 0, and year falls back to 0 when the value
				// is not an Integer.
				int sType = 0;
				String school;
				String schoolClass;
				int background = 0;

				// The array is saved only when it has entries, so an absent or empty list leaves
				// any earlier db value in place.
				JSONArray jarr = new JSONArray();
				if (eduList != null) {
					for (int i = 0; i < eduList.size(); i++) {
						JSONObject jobj = new JSONObject();
						try {
							jobj.put("school_type", sType);
							school = String.valueOf(eduList.get(i).get("school"));
							jobj.put("school", school);
							schoolClass = String.valueOf(eduList.get(i).get("class"));
							jobj.put("classes", schoolClass);
							jobj.put("background", background);
							try {
								jobj.put("year", (Integer) eduList.get(i).get("year"));
							} catch (Throwable t) {
								jobj.put("year", 0);
							}
						} catch (JSONException e) {
							cn.sharesdk.framework.buffer.Logger.logError(e);
						}
						jarr.put(jobj);
					}
				}
				if (jarr.length() > 0) {
					String educationJSONArrayStr = jarr.toString();
					db.put("educationJSONArrayStr", educationJSONArrayStr);
				}

				jarr = new JSONArray();
				ArrayList<HashMap<String, Object>> careerList = (ArrayList<HashMap<String, Object>>) userMap.get("career");
				if (careerList != null) {
					for (int i = 0; i < careerList.size(); i++) {
						JSONObject jobj = new JSONObject();
						try {
							String company = String.valueOf(careerList.get(i).get("company"));
							jobj.put("company", company);

							// industry and dept are stored as empty strings, and the service's
							// dept field is stored as position.
							String industry = "";
							jobj.put("industry", industry);

							String dept = "";
							jobj.put("dept", dept);

							String position = String.valueOf(careerList.get(i).get("dept"));
							jobj.put("position", position);

							// The year and month are joined as text and parsed. An empty month
							// becomes "00", so 2010 with "" gives 201000, and text that does not
							// parse as an int gives 0.
							String sMonth = String.valueOf(careerList.get(i).get("beginmonth"));
							if (TextUtils.isEmpty(sMonth)) {
								sMonth = "00";
							}
							String startDate = careerList.get(i).get("beginyear") + sMonth;
							try {
								jobj.put("start_date", Integer.parseInt(startDate));
							} catch (Throwable t) {
								jobj.put("start_date", 0);
							}

							String eMonth = String.valueOf(careerList.get(i).get("endmonth"));
							if (TextUtils.isEmpty(eMonth)) {
								eMonth = "00";
							}
							String endDate = careerList.get(i).get("endyear") + eMonth;
							try {
								jobj.put("end_date", Integer.parseInt(endDate));
							} catch (Throwable t) {
								jobj.put("end_date", 0);
							}
						} catch (JSONException e) {
							cn.sharesdk.framework.buffer.Logger.logError(e);
						}
						jarr.put(jobj);
					}
				}
				if (jarr.length() > 0) {
					String workJSONArrayStr = jarr.toString();
					db.put("workJSONArrayStr", workJSONArrayStr);
				}
			}

			// The listener receives the whole userMap in both uid cases.
			if (listener != null) {
				listener.onComplete(this, 8, userMap);
			}
		}
	}
	
	@Override
    protected final void initNetworkDevInfo() {
		// The network keys api_key and redirect_uri fill the same fields as initDevInfo.
		appKey = getNetworkDevInfo("api_key", "AppKey");
		redirectUri = getNetworkDevInfo("redirect_uri", "RedirectUri");
	}

	@Override
    public final int getPlatformId() {
		return 8;
	}

	@Override
    public final String getName() {
		return PLATFORM_NAME;
	}
	
	@Override
    protected final void getTimeLine(int count, int page, String account) {
		if (listener != null) {
			listener.onCancel(this, 7);
		}
	}
	
	@Override
    protected final void getFriendList(int count, int page, String account) {
		if (listener != null) {
			listener.onCancel(this, 2);
		}
	}
}
