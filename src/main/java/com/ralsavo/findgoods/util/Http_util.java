/*
 * Sends POST requests through a single static AsyncHttpClient shared by every instance. Each call
 * reapplies a 10,000 ms timeout, turns redirects off and caps connections at 4 before posting, and
 * the response goes to the caller's handler.
 */
package com.ralsavo.findgoods.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class Http_util {

	// 创建网络请求
	public static AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * 发送POST请求，params为空时不带参数
	 */
	public void httpPost(String urlLocation,
			AsyncHttpResponseHandler asyncHttpResponseHandler,
							RequestParams params
	) {

		client.setTimeout(10000);
		client.setEnableRedirects(false);
		client.setMaxConnections(4);
		if (params != null){
			client.post(urlLocation, params, asyncHttpResponseHandler);
		} else {
			client.post(urlLocation, asyncHttpResponseHandler);
		}

	}
}
