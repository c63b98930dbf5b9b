/*
 * Times a round trip to a server's ping service. The clock is read before /v1/service/ping is
 * sent, and on success the elapsed milliseconds go to the callback as a Timestamp. Failures are
 * logged and passed on.
 */
package com.drateto.quote2;

import com.drateto.push.NetMessage;
import com.drateto.push.ResponseHandler;
import com.drateto.log.HciLog;
import com.drateto.model.Callback;
import com.drateto.model.Timestamp;

public class PingRequest extends ProtectedRequest
{

	private final String tag = PingRequest.class.getSimpleName();
	/**
	 * 请求ping接口，返回请求耗时
	 * @param serverName 服务名
	 * @param callback   发送结果回调，回调消息为 {@link Timestamp}
	 */
	public final void ping(String serverName, final Callback callback) {

		final long startTime = System.currentTimeMillis();

		sendRequest(serverName, "/v1/service/ping", null, new ResponseHandler() {
			@Override
			public void onSuccess(NetMessage response) {

				Timestamp timestamp = new Timestamp();
				try
				{
					// Any exception thrown by callback.onData is caught and printed here.
					timestamp.timestamp = System.currentTimeMillis() - startTime;
					callback.onData(timestamp);

				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}

			}

			@Override
			public void onError(int code, String message) {
				HciLog.info(tag, "PingRequest: exception: [code, message]=" + message + "  code" + code);
				callback.onMessage(code, message);
			}
		});

	}
		

}
