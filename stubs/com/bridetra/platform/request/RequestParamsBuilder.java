package com.bridetra.platform.request;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 替身：SDK 的请求参数构造，按参数顺序写成 JSON。
 */
public class RequestParamsBuilder {
	private static final RequestParamsBuilder sInstance = new RequestParamsBuilder();

	public static RequestParamsBuilder getInstance() {
		return sInstance;
	}

	public String buildPayOrderParams(String gameid, String buyNum, String productCode, String productID,
			String userID, String reserve1, String reserve2, String submitOpenID, String productType) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("gameid", gameid);
		params.put("buyNum", buyNum);
		params.put("productCode", productCode);
		params.put("productID", productID);
		params.put("userID", userID);
		params.put("reserve1", reserve1);
		params.put("reserve2", reserve2);
		params.put("submitOpenID", submitOpenID);
		params.put("productType", productType);
		return new JSONObject(params).toString();
	}
}
