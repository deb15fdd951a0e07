/*
 * Connects the framework's platform hooks to Renren through the shared RenrenApi instance. It
 * loads the app keys, starts authorization, fetches and caches user profiles, and forwards custom
 * API calls. Sharing optionally uploads a photo and then publishes a feed. Keys reach the API
 * object only in doAuthorize and checkAuthorize, and the token only through checkAuthorize or
 * AuthCallback; every other call uses whatever those last set. Results go to listener with an
 * action code, and timeline, follow and friend-list requests get an immediate cancel.
 */
package cn.sharesdk.renren;

import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareParams;
import cn.sharesdk.framework.buffer.JsonConverter;
import cn.sharesdk.framework.buffer.Logger;
import cn.sharesdk.framework.buffer.DateUtils;
import cn.sharesdk.framework.record.data.ShareRecord;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 人人网平台接口类 */
public class RenrenPlatform extends Platform {
	public static final String PLATFORM_NAME = RenrenPlatform.class.getSimpleName();
	/**
	 * Markers searched for in the birthday text: afterMark and yearMark select the parse form, and
	 * monthMark splits month from day.
	 */
	private static final String afterMark = "后";
	private static final String yearMark = "年";
	private static final String monthMark = "月";

	private String apiKey;
	private String secretKey;

	@Override
	public final int getPlatformId() {
		return 7;
	}

	@Override
	public final String getName() {
		return PLATFORM_NAME;
	}

	@Override
	protected final void initNetworkDevInfo() {
		// Both init paths fill the same two fields, which doAuthorize and checkAuthorize copy into
		// RenrenApi.
		apiKey = getNetworkDevInfo("app_key", "ApiKey");
		secretKey = getNetworkDevInfo("secret_key", "SecretKey");
	}

	@Override
	protected final void initDevInfo() {
		apiKey = getDevInfo("ApiKey");
		secretKey = getDevInfo("SecretKey");
	}

	@Override
	protected final void getTimeLine(int count, int page, String account) {
		// No request is made; the listener only sees a cancel.
		if (listener != null) {
			listener.onCancel(this, 7);
		}
	}

	/**
	 * 获取人人网用户信息
	 *
	 * @param userId 用户的ID，为null时获取当前授权用户的信息并保存
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected final void doUserInfo(String userId) {
		boolean isSelf = false;
		// A null or empty id means the authorized user: the stored id is used and the profile is
		// cached in db. Without a stored id, an error is reported and nothing is requested.
		if (userId == null || userId.length() <= 0) {
			userId = db.getUserId();
			isSelf = true;
			if (userId == null || userId.length() <= 0) {
				if (listener != null) {
					listener.onError(this, 8, new RuntimeException("renren id is null"));
				}
				return;
			}
		}
		RenrenApi api = RenrenApi.getInstance(this);
		try {
			// Any throw below, including a ClassCastException from an unexpected response shape,
			// ends in the outer catch as a single onError with action 8.
			HashMap<String, Object> res = api.getUserInfo(userId);
			if (res != null && res.size() > 0) {
				// An "error" key is checked before "response". A map with neither reports
				// "response is empty", and a null or empty map reports a Throwable without a
				// message.
				if (res.containsKey("error")) {
					if (listener != null) {
						String errJson = new JsonConverter().toJson(res);
						listener.onError(this, 8, new Throwable(errJson));
					}
				} else if (res.containsKey("response")) {
					HashMap<String, Object> user = (HashMap<String, Object>) res.get("response");
					// Only the authorized user's own profile is written to db; a profile for any
					// other user is only passed to onComplete.
					if (isSelf) {
						db.put("nickname", String.valueOf(user.get("name")));
						//头像地址集
						ArrayList<HashMap<String, Object>> avatarArray = (ArrayList<HashMap<String, Object>>) user.get("avatar");
						if (avatarArray != null && avatarArray.size() > 0) {
							db.put("icon", String.valueOf(avatarArray.get(0).get("url")));
						}
						//明星类型
						db.put("secretType", String.valueOf(user.get("star")));
						//基本信息
						HashMap<String, Object> basicsMap = (HashMap<String, Object>) user.get("basicInformation");
						if (basicsMap != null) {
							String sex = String.valueOf(basicsMap.get("sex"));
							// Only the exact text "MALE" stores "0"; anything else, including a
							// missing sex, stores "1".
							if ("MALE".equals(sex)) {
								db.put("gender", "0");
							} else {
								db.put("gender", "1");
							}
							// Birthday parsing errors are logged and skipped, so the rest of the
							// profile is still saved.
							try {
								String birthday = String.valueOf(basicsMap.get("birthday"));
								long ltime = 0;
								if (birthday.contains(afterMark)) {
									// In the afterMark form, "19" is prefixed to the text before
									// the marker to make the year. The rest is split on monthMark
									// into month and day, and the day's last character is dropped.
									// For a year part "85", month "3" and day "5" plus one
									// trailing character, this gives "1985-3-5 00:00:00" for
									// parseTime.
									String year = "19" + birthday.substring(0, birthday.indexOf(afterMark));
									String date = birthday.substring(birthday.indexOf(afterMark) + 1);
									String dataArray[] = date.split(monthMark);
									date = year + "-" + dataArray[0] + "-" + dataArray[1].substring(0, dataArray[1].length() - 1) + " 00:00:00";
									ltime = DateUtils.parseTime(date);
								} else if (birthday.contains(yearMark)) {
									// The yearMark form takes the full year as written and builds
									// the same date string.
									String year = birthday.substring(0, birthday.indexOf(yearMark));
									String date = birthday.substring(birthday.indexOf(yearMark) + 1);
									String dataArray[] = date.split(monthMark);
									date = year + "-" + dataArray[0] + "-" + dataArray[1].substring(0, dataArray[1].length() - 1) + " 00:00:00";
									ltime = DateUtils.parseTime(date);
								} else {
									// A missing birthday arrives as "null", not empty, so it still
									// reaches parseTime.
									if (!TextUtils.isEmpty(birthday)) {
										ltime = DateUtils.parseTime(birthday);
									} else {
										ltime = 0;
									}
								}
								if (!TextUtils.isEmpty(birthday)) {
									db.put("birthday", String.valueOf(ltime));
								}
							} catch (Throwable t) {
								Logger.logError(t);
							}
						}
						//个人主页地址
						String url = "http://www.renren.com/" + user.get("id");
						db.put("snsUserUrl", url);
						//教育信息
						ArrayList<HashMap<String, Object>> edu = (ArrayList<HashMap<String, Object>>) user.get("education");
						JSONArray eduArray = new JSONArray();
						if (edu != null) {
							for (int i = 0; i < edu.size(); i++) {
								JSONObject eduObj = new JSONObject();
								try {
									// Each school becomes an object with school_type 0, name,
									// department, a background code and a year. A failure in one
									// field sets that field to 0.
									eduObj.put("school_type", 0);
									eduObj.put("school", String.valueOf(edu.get(i).get("name")));
									eduObj.put("classes", String.valueOf(edu.get(i).get("department")));
									try {
										String educationBackground = String.valueOf(edu.get(i).get("educationBackground"));
										// COLLEGE maps to 4, HIGHSCHOOL to 3, JUNIOR to 2, PRIMARY
										// to 1, and any other value to 0.
										int type = "COLLEGE".equals(educationBackground) ? 4 :
												"PRIMARY".equals(educationBackground) ? 1 :
														"HIGHSCHOOL".equals(educationBackground) ? 3 :
																"JUNIOR".equals(educationBackground) ? 2 : 0;
										eduObj.put("background", type);
									} catch (Throwable t) {
										Logger.logError(t);
										eduObj.put("background", 0);
									}
									try {
										int year = 0;
										year = Integer.parseInt(String.valueOf(edu.get(i).get("year")));
										eduObj.put("year", year);
									} catch (Throwable t) {
										Logger.logError(t);
										eduObj.put("year", 0);
									}
								} catch (JSONException e) {
									Logger.logError(e);
								}
								// The object is added even when a JSONException cut it short, so
								// the array keeps one entry per school.
								eduArray.put(eduObj);
							}
						}
						db.put("educationJSONArrayStr", eduArray.toString());
						//工作信息
						JSONArray workArray = new JSONArray();
						ArrayList<HashMap<String, Object>> work = (ArrayList<HashMap<String, Object>>) user.get("work");
						if (work != null) {
							for (int i = 0; i < work.size(); i++) {
								JSONObject workObj = new JSONObject();
								try {
									workObj.put("company", String.valueOf(work.get(i).get("name")));
									workObj.put("dept", "");
									try {
										int time = 0;
										time = Integer.parseInt(String.valueOf(work.get(i).get("time")));
										// The year is scaled by 100, so "2010" becomes 201000; a
										// non-numeric time stores 0.
										time = time * 100;
										workObj.put("start_date", time);
									} catch (Throwable t) {
										Logger.logError(t);
										workObj.put("start_date", 0);
									}
									//所属行业
									HashMap<String, String> industryMap = (HashMap<String, String>) work.get(i).get("industry");
									// industry and position are set only when their maps carry the
									// category keys, and dept is always empty.
									if (industryMap != null && industryMap.containsKey("industryCategory")) {
										workObj.put("industry", String.valueOf(industryMap.get("industryCategory")));
									}
									//职业
									HashMap<String, String> jobMap = (HashMap<String, String>) work.get(i).get("job");
									if (jobMap != null && jobMap.containsKey("jobCategory")) {
										workObj.put("position", String.valueOf(jobMap.get("jobCategory")));
									}
								} catch (JSONException e) {
									Logger.logError(e);
								}
								workArray.put(workObj);
							}
						}
						db.put("workJSONArrayStr", workArray.toString());
					}
					if (listener != null) {
						listener.onComplete(this, 8, user);
					}
				} else {
					if (listener != null) {
						listener.onError(this, 8, new Throwable("response is empty"));
					}
				}
			} else {
				if (listener != null) {
					listener.onError(this, 8, new Throwable());
				}
			}
		} catch (Throwable t) {
			if (listener != null) {
				listener.onError(this, 8, t);
			}
		}
	}

	@Override
	protected final ShareRecord toShareRecord(ShareParams sp, final HashMap<String, Object> network) {
		// sp must already be a RenrenShareParams. Unlike doShare there is no conversion
		// here, so the cast throws otherwise.
		RenrenShareParams params = (RenrenShareParams) sp;

		ShareRecord sr = new ShareRecord();
		//share content
		sr.text = params.description;
		//image
		if (params.imageUrl != null) {
			sr.imageUrls.add(params.imageUrl);
		}
		//links
		if (params.targetUrl != null) {
			sr.urls.add(params.targetUrl);
		}
		//postId
		if (network != null) {
			// A network map without post_id still sets id, to the text "null".
			sr.id = String.valueOf(network.get("post_id"));
		}

		//key:value pair
		HashMap<String, Object> extra = new HashMap<String, Object>();
		extra.put("name", params.title);
		extra.put("url", params.targetUrl);
		extra.put("message", params.message);
		extra.put("description", params.description);
		extra.put("image", params.imageUrl);
		extra.put("caption", null);
		sr.params = extra;

		return sr;
	}

	/**
	 * 使用授权权限列表发起授权
	 *
	 * @param permissions 授权的权限列表，为null时使用默认权限
	 */
	@Override
	protected final void doAuthorize(String[] permissions) {
		// Keys and scopes are pushed into the shared API object just before authorizing, and
		// AuthCallback ties the result back to this platform.
		RenrenApi api = RenrenApi.getInstance(this);
		api.setAppKeys(apiKey, secretKey);
		api.setScopes(permissions);
		api.authorize(new AuthCallback(this, api), this.isSsoEnabled());
	}

	/** 授权完成后的回调通知 */
	final void onAuthorized() {
		afterAuthorize(1, null);
	}

	/**
	 * 人人网平台分享时的执行方法，结果通过listener回调
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected final void doShare(ShareParams sp) {
		RenrenShareParams params;
		// Generic params are converted. Only title, targetUrl, description and imagePath carry
		// over, so message and imageUrl start null.
		if (!(sp instanceof RenrenShareParams)) {
			params = new RenrenShareParams(sp);
		} else {
			params = (RenrenShareParams) sp;
		}
		RenrenApi api = RenrenApi.getInstance(this);

		//如果没有网络图片地址则上传图片
		if (params.imageUrl == null && params.imagePath != null) {
			HashMap<String, Object> returnMap = null;
			try {
				returnMap = api.uploadPhoto(params.imagePath);
			} catch (Throwable t) {
				Logger.logError(t);
			}

			if (returnMap != null && returnMap.size() > 0 && returnMap.containsKey("response")) {
				HashMap<String, Object> reponseMap = (HashMap<String, Object>) returnMap.get("response");
				if (reponseMap.containsKey("images")) {
					ArrayList<HashMap<String, Object>> imagesArr = (ArrayList<HashMap<String, Object>>) reponseMap.get("images");
					HashMap<String, String> images = new HashMap<String, String>();
					for (HashMap<String, Object> imageMap : imagesArr) {
						// Images are keyed by their size label; a repeated label keeps the later
						// url.
						images.put(String.valueOf(imageMap.get("size")), String.valueOf(imageMap.get("url")));
					}
					if (images.size() > 0) {
						// The preference order is LARGE, MAIN, HEAD, then TINY; any other labels
						// leave imageUrl unset.
						if (images.containsKey("LARGE")) {
							params.imageUrl = String.valueOf(images.get("LARGE"));
						} else if (images.containsKey("MAIN")) {
							params.imageUrl = String.valueOf(images.get("MAIN"));
						} else if (images.containsKey("HEAD")) {
							params.imageUrl = String.valueOf(images.get("HEAD"));
						} else if (images.containsKey("TINY")) {
							params.imageUrl = String.valueOf(images.get("TINY"));
						}
					}
				}
			}
		}

		//发布Feed
		HashMap<String, Object> resuleMap = null;
		try {
			// Only the feed call is guarded here: its exception ends the share with onError and
			// action 9.
			String text = prepareShareText(params.description, false);
			resuleMap = api.publishFeed(params.message, params.title, params.imageUrl, text, params.targetUrl);
		} catch (Throwable t) {
			if (listener != null) {
				listener.onError(this, 9, t);
			}
			return;
		}

		// A null map means an empty reply; an error_code key marks a server error, and its JSON
		// becomes the message.
		if (resuleMap == null) {
			if (listener != null) {
				Throwable t = new Throwable();
				listener.onError(this, 9, t);
			}
		} else if (resuleMap.containsKey("error_code")) {
			if (listener != null) {
				String errJson = new JsonConverter().toJson(resuleMap);
				Throwable t = new Throwable(errJson);
				listener.onError(this, 9, t);
			}
		} else {
			// On success, the params used, including any uploaded imageUrl, are added to the
			// result under ShareParams.
			resuleMap.put("ShareParams", params);
			if (listener != null) {
				listener.onComplete(this, 9, resuleMap);
			}
		}
	}

	@Override
	protected final void followFriend(String account) {
		if (listener != null) {
			listener.onCancel(this, 6);
		}
	}

	@Override
	protected final void getFriendList(int count, int page, String account) {
		if (listener != null) {
			listener.onCancel(this, 2);
		}
	}

	/**
	 * 检测验证
	 * @param action 当前操作的标记
	 * @param reqData 操作所需要的额外参数。可以为null，代表无
	 */
	@Override
	protected final boolean checkAuthorize(int action, Object reqData) {
		boolean can = false;
		// If the stored authorization is valid, the shared API gets the keys and stored token and
		// true is returned. Otherwise innerAuthorize starts authorization for this action and
		// false is returned.
		if (isAuthValid()) {
			RenrenApi api = RenrenApi.getInstance(this);
			api.setAppKeys(apiKey, secretKey);
			api.setAccessToken(db.getToken());
			can = true;
		} else {
			innerAuthorize(action, reqData);
		}
		return can;
	}

	@Override
	protected final void doCustomRequest(String url, String method, int action, HashMap<String, Object> source, HashMap<String, String> files) {
		HashMap<String, Object> resuleMap = null;
		resuleMap = RenrenApi.getInstance(this).callApi(url, method, source, files);
		// Errors are recognized by an error_code key only. A null or empty reply reports a
		// Throwable without a message, using the caller's action code.
		if (resuleMap != null && resuleMap.size() > 0) {
			if (resuleMap.containsKey("error_code")) {
				if (listener != null) {
					String errJson = new JsonConverter().toJson(resuleMap);
					listener.onError(this, action, new Throwable(errJson));
				}
			} else {
				if (listener != null) {
					listener.onComplete(this, action, resuleMap);
				}
			}
		} else {
			if (listener != null) {
				listener.onError(this, action, new Throwable());
			}
		}
	}
}
