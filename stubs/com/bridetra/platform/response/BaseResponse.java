package com.bridetra.platform.response;

/**
 * 替身：SDK 网络应答的基类。
 */
public class BaseResponse {
}
