package com.bridetra.platform.response;

/**
 * 替身：SDK 下单服务器的应答：支付凭证和商户号。
 */
public class GetTokenIdResponse extends BaseResponse {
	private final String mTokenId;
	private final String mBargainorId;

	public GetTokenIdResponse(String tokenId, String bargainorId) {
		mTokenId = tokenId;
		mBargainorId = bargainorId;
	}

	public String getTokenId() {
		return mTokenId;
	}

	public String getBargainorId() {
		return mBargainorId;
	}
}
