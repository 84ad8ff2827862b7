/*
 * Builds absolute page addresses for the app's web views by appending fixed paths and query
 * strings to one base address held per instance. Each builder starts a fresh StringBuilder from
 * that base, so an instance keeps no mutable state and calls may come in any order. Identifiers
 * are appended exactly as given, with no encoding, and query parameters are joined in a fixed
 * order.
 */
package com.melvodor.client.android.util;

import com.melvodor.client.android.data.Config;
import com.melvodor.client.android.entity.HomeCheckInKind;
import com.melvodor.client.android.entity.HomeCheckInKindExt;
import com.melvodor.client.android.entity.HomeServiceKind;

public class URLProvider {

	/**
	 * Created once, when the class loads, from Config.BASE_URL.
	 */
	public static final URLProvider shared = new URLProvider(Config.BASE_URL);

	private final String _baseURL;

	public URLProvider(String baseURL) {
		this._baseURL = baseURL;
	}

	// 在基础地址后拼接路径
	public String appendingString(String urlStr) {
		return new StringBuilder(_baseURL).append(urlStr).toString();
	}

	/**
	 * 返回房间详情页地址
	 * 
	 * @param roomId
	 *            房间ID
	 * @param roomTypeId
	 *            房型ID
	 * @return 房间详情页地址
	 */
	public String getRoomDetailURL(String roomId, String roomTypeId) {
		// With roomId "12" and roomTypeId "3" this yields base +
		// "/fjuser/house/detail?id=12&room_type_id=3&name=HouseDetail"; a null id is appended as
		// the text "null" by StringBuilder.
		return new StringBuilder(_baseURL)
                .append("/fjuser/house/detail?id=")
                .append(roomId)
                .append("&room_type_id=")
                .append(roomTypeId)
                .append("&name=HouseDetail")
                .toString();
	}

	/**
	 * 返回社区详情页地址
	 * 
	 * @param communityId
	 *            社区ID
	 * @return 社区详情页地址
	 */
	public String getCommunityDetailURL(String communityId) {
		return new StringBuilder(_baseURL).append("/fjuser/community?id=")
				.append(communityId).append("&name=Community").toString();
	}

	/**
	 * 获得Home首页物业服务需要打开的Web相关地址
	 * 
	 * @param kind
	 *            服务种类
	 * @return 地址
	 */
	public String getHomeServiceURL(HomeServiceKind kind) {
		String baseStr = null;
		// Switching on a null kind throws NullPointerException, and a constant with no case leaves
		// baseStr null. POWER, SERVICE and PARKING all map to the same utilities path.
		switch (kind) {
         case REPAIR:
             baseStr = new StringBuilder(_baseURL)
                     .append("/fjuser/profile/repair/list")
                     .toString();
             break;
         case LOCK:
             baseStr = new StringBuilder(_baseURL)
                      .append("/fjuser/profile/lock/lockInfo")
                      .toString();
             break;
         case POWER:
             baseStr = new StringBuilder(_baseURL)
                     .append("/fjuser/profile/utilities")
                     .toString();
             break;
         case SERVICE:
             baseStr = new StringBuilder(_baseURL)
                     .append("/fjuser/profile/utilities")
                     .toString();
             break;
         case PARKING:
             baseStr = new StringBuilder(_baseURL)
                     .append("/fjuser/profile/utilities")
                     .toString();
             break;
		}
		return baseStr;
	}

	/**
	 * 个人页地址
	 * 
	 * @return 地址
	 */
	public String getProfileURL() {
		return new StringBuilder(_baseURL).append("/fjuser/profile").toString();
	}

	/**
	 * 房间列表地址
	 * 
	 * @return 地址
	 */
	public String getRoomsURL() {
		return new StringBuilder(_baseURL).append("/fjuser/house/list")
				.toString();
	}

	/**
	 * 社区列表地址
	 * 
	 * @return 地址
	 */
	public String getCommunitiesURL() {
		return new StringBuilder(_baseURL).append("/fjuser/communityList")
				.toString();
	}

	/**
	 * 签约相关地址
	 * 
	 * @return 地址
	 */
	public String getCheckInURL(HomeCheckInKind kind) {
		String baseStr = null;
		// Chooses by runtime subclass. A kind that is none of the three, or is null, returns null,
		// because instanceof is false for null. Welcome takes no id, while Roommate and Dorm
		// append their businessID.
		if (kind instanceof HomeCheckInKindExt.Welcome) {
			baseStr = new StringBuilder(_baseURL).append(
					"/fjuser/profile/contract/welcomeCheckIn").toString();
		} else if (kind instanceof HomeCheckInKindExt.Roommate) {
			baseStr = new StringBuilder(_baseURL)
					.append("/fjuser/profile/contract/roommateCheckIn?id=")
					.append(((HomeCheckInKindExt.Roommate) kind).businessID)
					.toString();
		} else if (kind instanceof HomeCheckInKindExt.Dorm) {
			baseStr = new StringBuilder(_baseURL)
					.append("/fjuser/dorm?id=")
					.append(((HomeCheckInKindExt.Dorm) kind).businessID)
					.toString();
		}
		return baseStr;
	}
}
