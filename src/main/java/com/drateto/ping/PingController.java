/*
 * Runs a round of IP pings across markets and, as results arrive, reorders or prunes each market's
 * IP list in AppConfig before signalling the next step. initPing sets how many results the round
 * expects. Each server or auth result updates the IP lists and counts down, and the result whose
 * countDown returns true ends the round. Server-IP rounds end in connectTcp, which marks every
 * status pingfinish and may post to TcpManager. Auth rounds end in checkServerIp, which either
 * starts polling or posts a PingResult message.
 */
package com.drateto.ping;

import android.text.TextUtils;

import com.drateto.sdk.bean.SiteFilterBean;
import com.drateto.eventbus.DataMessage;
import com.drateto.eventbus.EventBus;
import com.drateto.eventbus.HttpMessage;
import com.drateto.log.HciLog;
import com.drateto.model.BaseModel;
import com.drateto.model.StatusFlag;
import com.drateto.sdk.push.AppConfig;
import com.drateto.push.RequestManager;
import com.drateto.push.TcpManager;
import com.drateto.quote2.PingRequest;
import com.drateto.quote2.SessionInitializer;
import com.drateto.store.TokenStore;
import com.drateto.util.Counter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class PingController {
	final String TAG = PingController.class.getSimpleName();
	/**
	 * Counts the outstanding ping results for the current round; connectTcp sets it to null once a
	 * server-IP round has connected.
	 */
	Counter pingStatus = new Counter();
	/**
	 * 是否使用serverip 初始化连接
	 */
	boolean useServerIp;
	//serverip 轮巡
	boolean polling;

	/**
	 * Optional; invoked only after a server-IP round ends in connectTcp.
	 */
	Callback callback;

	public interface Callback {
		void onComplete();
	}

	/**
	 * Call before the round's pings start, with count matching the number of results the round
	 * will report, because the round ends when the counter's countDown reports true.
	 */
	public final void initPing(int count, boolean useServerIp) {
		HciLog.info(TAG, "PingController:initGetServerPingIp: [count]=" + count);
		this.pingStatus.setCount(count);
		this.useServerIp = useServerIp;
	}

	/**
	 * For example, a plain market name is valid, while null, an empty string or any name
	 * containing tcp is not.
	 */
	public static boolean isMarketValid(String market) {
		return !TextUtils.isEmpty(market) && !market.contains("tcp");
	}

	/**
	 * Excludes names containing tcp and the exact names auth and echo; unlike isMarketValid, it
	 * expects a non-null market.
	 */
	public static boolean isPingableMarket(String market) {
		return !market.contains("tcp") && !market.equals("auth") && !market.equals("echo");
	}

	/**
	 * Adapts a model callback to onAuthPingResult for the SiteFilterBean being pinged: any data
	 * counts as success and any message counts as failure.
	 */
	static final class AuthCallback implements com.drateto.model.Callback {
		final PingController ping;
		final SiteFilterBean siteFilterBean;

		AuthCallback(PingController ping, SiteFilterBean siteFilterBean) {
			this.ping = ping;
			this.siteFilterBean = siteFilterBean;
		}

		@Override
		public final void onData(BaseModel m) {
			ping.onAuthPingResult(this.siteFilterBean, true);
		}

		@Override
		public final void onMessage(int code, String message) {
			ping.onAuthPingResult(this.siteFilterBean, false);
		}
	}

	public final void pingServerIp(final SiteFilterBean siteFilterBean) {
		HciLog.info(TAG, "PingController:pingGetServerIp: [market, ips]=" + siteFilterBean.markets + " " + siteFilterBean.ips);
		// A market with no IPs is counted without pinging; as the last one counted, it ends the
		// round as a result does.
		if (TextUtils.isEmpty(siteFilterBean.ips)) {
			connectTcpAfterSend();
		} else {
			// Results go to the synchronized onServerPingResult, which updates each listed
			// market's IPs and then counts the result.
			new PingRequest().ping(siteFilterBean.ips, new com.drateto.model.Callback() {
				@Override
				public final void onData(BaseModel m) {
					onServerPingResult(siteFilterBean, true);
				}

				@Override
				public final void onMessage(int code, String message) {
					onServerPingResult(siteFilterBean, false);
				}
			});
		}
	}

	/**
	 * ping 计数完成后连接tcp
	 */
	private void connectTcpAfterSend() {
		try {
			HciLog.info(TAG, "PingController:connettcpAfterSendIp: [------]=");
			// Does nothing once the counter is null or at zero, so results arriving after the
			// round ends do not reach connectTcp here.
			if (pingStatus != null && pingStatus.count > 0) {
				if (pingStatus.countDown()) {
					HciLog.info(TAG, "PingController:connettcpAfterSendIp: [*******]=");
					connectTcp();
					if (callback != null) {
						callback.onComplete();
					}
				}
			}
		} catch (Exception e) {
			// On any exception the round is forced to end: connectTcp runs and the counter is
			// dropped.
			e.printStackTrace();
			connectTcp();
			pingStatus = null;
		}
	}

	private void connectTcp() {
		try {
			HciLog.info(TAG, "PingController:connectTcp: []= " + AppConfig.getInstance().statusMap.size());
		} catch (Exception e) {
			e.printStackTrace();
		}
		boolean l2Redirected = false;
		// Every status entry is marked pingfinish. For keys containing l2 while the mode is 2, a
		// market with known IPs has its tcp server reset to the token store's full server IP.
		for (Map.Entry<String, String> entry : AppConfig.getInstance().statusMap.entrySet()) {
			String key = entry.getKey();
			if (key.contains("l2") && "2".equals(com.drateto.sdk.AppConfig.getMode())) {
				HciLog.info(TAG, "PingController:connectTcp: [ggggggg]= " + key);
				// A key such as tcpl2x maps to market l2x, and the ipMap entry for l2x decides
				// whether the redirect happens.
				String marketName = key.replace("tcp", "");
				String[] ips = AppConfig.getInstance().ipMap.get(marketName);
				if (ips != null && ips.length > 0) {
					String originIp = TokenStore.getInstance().getAllServerIp();
					AppConfig.getInstance().setServerIp("tcp" + marketName, originIp);
					l2Redirected = true;
				}
			}
			AppConfig.getInstance().setStatus(key, "pingfinish");
			try {
				HciLog.info(TAG, ": "
						+ "connetTcpAfterSendIp: [quoteffff1111]Ds2="
						+ entry.getValue()
						+ "  "
						+ entry.getKey()
						+ "  "
						+ com.drateto.sdk.AppConfig.getMode());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		HciLog.info(TAG, "PingController:connectTcp: [nnnnnn]= " + l2Redirected + " " + this.useServerIp);
		// TcpManager is told to connect only when an l2 redirect happened or the round was started
		// with useServerIp.
		if (l2Redirected || this.useServerIp) {
			EventBus.getDefault().post(new DataMessage(""), TcpManager.class);
		}
		// Dropping the counter turns later connectTcpAfterSend calls into no-ops.
		pingStatus = null;
	}

	/**
	 * Synchronized with onServerPingResult, so concurrent results update ipMap and the counter one at
	 * a time.
	 */
	private synchronized void onAuthPingResult(SiteFilterBean siteFilterBean, boolean success) {
		HciLog.info(TAG, "PingController:getAuthPingIP2: [SiteFilterBeanping]= " + success + " " + siteFilterBean.markets + " "
				+ siteFilterBean.ips + " " + pingStatus.count);
		// Success moves the pinged IP to the end of each listed market's list; failure removes it,
		// or marks the market pingfail where it is the last IP.
		if (success) {
			for (String m : siteFilterBean.markets) {
				moveIpToEnd(m, AppConfig.getInstance().ipMap.get(m), siteFilterBean.ips);
			}
		} else {
			for (String m : siteFilterBean.markets) {
				removeIp(siteFilterBean.ips, m);
			}
		}
		checkServerIp();
	}

	/**
	 * Not synchronized itself; when called from onAuthPingResult it runs under the controller's
	 * lock. The result that ends the round either starts polling, by posting an enabled flag to
	 * SessionInitializer and registering a PollingTask, or posts an empty HttpMessage to
	 * PingResult. In both cases it then marks every status pingfinish.
	 */
	final void checkServerIp() {
		if (pingStatus.countDown()) {
			if (polling) {
				StatusFlag flag = new StatusFlag();
				flag.enabled = true;
				EventBus.getDefault().post(new HttpMessage(5, flag), SessionInitializer.class);
				GetServerIpController con = GetServerIpController.getInstance();
				RequestManager requestManager = RequestManager.getInstance();
				HciLog.info(con.tag, "GetServerIpController:checkServerIP: []=");
				// The key check stops a repeated round from registering a second polling task.
				if (!requestManager.requests.containsKey("Polling_GetServerIPRequest")) {
					PollingTask task = new PollingTask(con);
					requestManager.requests.put("Polling_GetServerIPRequest", task);
				}
			} else {
				EventBus.getDefault().post(new HttpMessage(), PingResult.class);
			}
			for (Map.Entry<String, String> entry : AppConfig.getInstance().statusMap.entrySet()) {
				AppConfig.getInstance().setStatus(entry.getKey(), "pingfinish");
			}
		}
	}

	/**
	 * 处理serverip ping 结果
	 * @param ping 是否ping 成功
	 */
	final synchronized void onServerPingResult(SiteFilterBean siteFilterBean, boolean ping) {
		HciLog.error(TAG, "PingController:getServerPingIP2: [SiteFilterBeanping]= " + ping + " "
				+ siteFilterBean.markets + " " + siteFilterBean.ips + " " + pingStatus.count);
		try {
			if (ping) {
				for (String m : siteFilterBean.markets) {
					moveIpToEnd(m, AppConfig.getInstance().ipMap.get(m), siteFilterBean.ips);
				}
			} else {
				for (String m : siteFilterBean.markets) {
					removeIp(siteFilterBean.ips, m);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			HciLog.info(TAG, "PingController:getServerPingIP2: [m555555]=" + e);
		} finally {
			HciLog.info(TAG, "PingController:getServerPingIP2: [999999");
			// Runs in finally so that every result counts toward the round, even if updating the
			// IP lists throws.
			connectTcpAfterSend();
		}

	}

	private String[] removeIp(String ip, String market) {
		String[] reOrderingIps = null;
		try {
			String[] ips = AppConfig.getInstance().ipMap.get(market);
			// For a market with no ipMap entry, Arrays.asList throws on the null array; the outer
			// catch then leaves ipMap unchanged and the method returns null.
			List<String> arrayList = new ArrayList<String>(Arrays.asList(ips));
			try {
				HciLog.info(TAG, "PingController:removeIPIndex: []=" + market + " " + ip + " " + arrayList);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// l2 markets simply drop the IP. When none remain, the tcp-prefixed entry is emptied
			// and the market is marked pingfail, while the market's own entry is still written as
			// the empty list.
			if (market.contains("l2")) {
				arrayList.remove(ip);
				reOrderingIps = arrayList.toArray(new String[arrayList.size()]);
				if (arrayList.isEmpty()) {
					AppConfig.getInstance().ipMap.put("tcp" + market, new String[] {});
					AppConfig.getInstance().setStatus(market, "pingfail");
				}
			} else {
				// Other markets are never written back empty. An empty list is refilled through
				// setServerIp, keeping only the first entry ipMap then holds. A sole remaining IP
				// that failed is kept but marked pingfail. For example, [a, b] with b failing
				// becomes [a], while [b] stays [b] and is marked pingfail.
				if (arrayList.size() == 0) {
					String originIp = TokenStore.getInstance().getAllServerIp();
					AppConfig.getInstance().setServerIp(market, originIp);
					String[] ipsTmp = AppConfig.getInstance().ipMap.get(market);
					if (ipsTmp != null && ipsTmp.length > 0) {
						reOrderingIps = new String[1];
						reOrderingIps[0] = ipsTmp[0];
					} else {
						reOrderingIps = new String[] {};
						HciLog.info(TAG, "PingController:removeIPIndex: [nnnnnn]=" + market + " " + ip);
					}
				} else if (arrayList.size() == 1 && arrayList.contains(ip)) {
					HciLog.info(TAG, "PingController:removeIPIndex: [3333333]="
							+ market + " "
							+ ip);
					AppConfig.getInstance().setStatus(market, "pingfail");
					reOrderingIps = arrayList.toArray(new String[arrayList.size()]);
				} else {
					arrayList.remove(ip);
					reOrderingIps = arrayList.toArray(new String[arrayList.size()]);
				}
			}
			AppConfig.getInstance().ipMap.put(market, reOrderingIps);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reOrderingIps;
	}

	/**
	 * Removes the first occurrence of ip and appends it, so [a, b, c] with b gives [a, c, b]. An
	 * absent ip is simply appended, and a null list yields [ip]. The market is then marked
	 * pingsuccess.
	 */
	private void moveIpToEnd(String market, String[] ipsTmp, String ip) {
		List<String> arrayList1 = null;
		String[] reOrderingIps;
		if (ipsTmp == null)
			ipsTmp = new String[] {};
		arrayList1 = new ArrayList<String>(Arrays.asList(ipsTmp));
		arrayList1.remove(ip);
		arrayList1.add(arrayList1.size(), ip);
		reOrderingIps = arrayList1.toArray(new String[arrayList1.size()]);
		HciLog.info(TAG, "PingController:findIPIndex: [market, ip, randomIP]= " + market
				+ " " + arrayList1);
		AppConfig.getInstance().ipMap.put(market, reOrderingIps);
		AppConfig.getInstance().setStatus(market, "pingsuccess");
	}
}
