/*
 * Loads K-line history for a quote and merges into it a bar built from the quote's latest prices.
 * Codes ending in cff take a separate route through CffRequest and CffCallback, with a mapped path
 * and period. All other codes pick a path from the period and adjust value, and a service from the
 * symbol's group. Their ResponseHandler parses the history and builds the bar. It then either
 * merges the bar with mergeBars or, for adjust 1 on day-or-longer periods, first fetches
 * adjustment factors through PbRequest and PbCallback so that KLineCallback adjusts and merges it.
 * mergeBars and its helpers are static and shared with KLineCallback.
 */
package com.drateto.quote2;

import android.text.TextUtils;

import com.drateto.sdk.AppConfig;
import com.drateto.core.Bar;
import com.drateto.sdk.Quote;
import com.drateto.sdk.RequestKeys;
import com.drateto.push.NetMessage;
import com.drateto.push.ResponseHandler;
import com.drateto.log.HciLog;
import com.drateto.model.Callback;
import com.drateto.model.StreamData;
import com.drateto.parse.KlineJsonParser;
import com.drateto.parse.KlineParser;
import com.drateto.sdk.server.ServerManager;
import com.drateto.util.NumberUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public final class KLineRequest extends ProtectedRequest
{
	public final void requestKLine(final Quote quote, final String period, final int adjust, final Callback callback)
	{

		// A null quote, an empty code or period, or a code without a dot gets -4 before any
		// request; callback must be non-null since it is called here.
		if(quote == null || TextUtils.isEmpty(quote.code) || TextUtils.isEmpty(period) || !quote.code.contains("."))
		{
			callback.onMessage(-4, "参数有误");
			return;
		}else if(quote.code.endsWith("cff")){

			CffRequest request = new CffRequest();
			try {
				HciLog.info("KLineRequestCff", "KLineRequestCff:sendCff: = " + quote.code + " " + period);
			}catch(Exception ex){
				ex.printStackTrace();
			}

			KlineJsonParser parser = new KlineJsonParser();
			CffCallback cb = new CffCallback(request,parser, quote, period, callback);

			String path = "";
			String pd = "";
			// Minute periods map to /mink with their minute count, and day, week, month and year
			// map to /dayk with a word; for example m15 gives /mink with 15. Any other period
			// leaves path empty and is rejected below.
			switch(period)
			{
				case "m1":
					path = "/mink";
					pd = "1";
					break;
				case "m5":
					path = "/mink";
					pd = "5";
					break;
				case "m15":
					path = "/mink";
					pd = "15";
					break;
				case "m30":
					path = "/mink";
					pd = "30";
					break;
				case "m60":
					path = "/mink";
					pd = "60";
					break;
				case "m120":
					path = "/mink";
					pd = "120";
					break;
				case "dayk ":
					path = "/dayk";
					pd = "day";
					break;
				case "weekk":
					path = "/dayk";
					pd = "week";
					break;
				case "monthk":
					path = "/dayk";
					pd = "month";
					break;
				case "yeark":
					path = "/dayk";
					pd = "year";
					break;
			}
			if(TextUtils.isEmpty(path))
			{
				callback.onMessage(-4, "参数有误");
				return;
			}
			StringBuilder temp = new StringBuilder();
			// The field names are joined with commas and the trailing one is dropped, so a and b
			// give "a,b"; klineFields needs at least one entry, since with none substring(0, -1)
			// throws.
			for(String f: parser.klineFields){
				temp.append(f).append(",");
			}
			String f = temp.toString();
			f = f.substring(0, f.length() - 1);

			RequestParams paramss = new RequestParams();
			paramss.path = path;
			paramss.symbol = quote.code;
			paramss.period = pd;


			paramss.fields = f;

			if (TextUtils.isEmpty(null))
			{
				paramss.startOffset = "-" + "301"; //表示从昨天往前301天
				paramss.endOffset = "-1";
			}else{//根据日期查询历史
				paramss.startOffset = null;
				paramss.endOffset   = "9999999";
			}

			// The cff branch ends here; its response is handled by cb, not by the handler below.
			request.sendVersionedRequest(ServerManager.getInstance().resolveHost("cff"), paramss.build(), RequestParams.defaultParams(), cb, "v1");

			return ;
		}

		// Captured for the handler's Hong Kong volume check.
		final String symbol = quote.code;
		final String marketCode = quote.marketCode;

		ResponseHandler handler = new ResponseHandler()
		{
			@Override
			public void onSuccess(NetMessage response)
			{
				StreamData streamData = KlineParser.parseKline(period, response.body, quote.market, quote.marketCode);
				// Guarantees a list, so the size checks and mergeBars below also work on empty
				// history.
				if (streamData.items == null)
				{
					streamData.items = new CopyOnWriteArrayList<Bar>();
				}
				Bar bar = new Bar();
				// Any failure here, such as a null or short quote.timestamp, falls back to the last
				// historical bar. With no history the bar is null, and mergeBars then leaves the
				// list unchanged.
				try
				{
					// The first eight characters of the timestamp become the bar date, which is
					// later compared as a number with history dates.
					bar.date = quote.timestamp.substring(0, 8);
					bar.open = quote.open;
					bar.high = quote.high;
					bar.low = quote.low;
					bar.close = quote.close;
					// Placeholder volumes "", "--" and "-" become "0", and an empty amount also
					// becomes "0", so later numeric parsing and summing get a number.
					if(quote.volume == null || quote.volume.equals("") || quote.volume.equals("--") || quote.volume.equals("-")){
						bar.volume="0";
					}else{
						bar.volume = quote.volume;
					}

					if(quote.amount == null || quote.amount.equals("")){
						bar.amount="0";
					}else{
						bar.amount = quote.amount;
					}
					// If any price is the placeholder 一 and history exists, the last history bar
					// is used instead; with no history the placeholder bar stays, and on the
					// direct merge path mergeBars ignores it.
					if((bar.open.equals("一") || 
							bar.low.equals("一") || 
							bar.high.equals("一") || 
							bar.close.equals("一")) && 
						streamData.items != null && streamData.items.size() > 0){
						bar = streamData.items.get(streamData.items.size()-1);
					}
				}
				catch (Exception e)
				{
					if (streamData.items.size() > 0)
					{
						bar = streamData.items.get(streamData.items.size() - 1);
					}
					else
					{
						bar = null;
					}
				}
				// For forward adjustment of day-or-longer periods, the factors are fetched first
				// and KLineCallback adjusts and merges the bar. With no bar, the history goes to
				// callback as it is.
				if (adjust == 1 && (period.equals("dayk ") || period.equals("weekk") || period.equals("monthk") || period.equals("yeark")))
				{
					if (bar != null)
					{
						String symbol = quote.code;

						String marketCode = quote.marketCode;

						PbRequest pbRequest = new PbRequest();
						KLineCallback cb = new KLineCallback(adjust,bar,quote,symbol,marketCode,streamData, period,callback);

						PbCallback pb = new PbCallback(pbRequest,cb);

						// Factors come from the pb service, queried with the app key and symbol;
						// PbCallback parses them into a StockGroup for KLineCallback.
						String pbPath = "/service/xrStock";
						String[][] params = new String[][]
								{
										{ RequestKeys.APP_KEY, AppConfig.appId },
										{ RequestKeys.SYMBOL, symbol }
								};
						pbRequest.sendRequest("pb", pbPath, params, pb);
					}
					else
					{
						callback.onData(streamData);
					}
				}
				else
				{
					// Here the bar is merged unadjusted; Hong Kong zeroing runs after the merge,
					// so an appended bar is zeroed as well.
					streamData.items = mergeBars(streamData.items, period, quote, bar);
					//港股vol忽略
					if(symbol != null && symbol.contains("hk") &&
							marketCode != null && !marketCode.equals("") && marketCode.equals("1400")){
						if(streamData != null && streamData.items != null && streamData.items.size()>0){
							for(int i = 0;i<streamData.items.size();i++){
								Bar bar1 = streamData.items.get(i);
								bar1.volume = "0";
							}
						}

					}
					callback.onData(streamData);
				}

			}

			@Override
			public void onError(int code, String message)
			{
				callback.onMessage(code, message);
			}
		};
		// adjust 0 selects the fk paths, 1 the bk paths and any other value the plain ones; for
		// example adjust 1 with weekk gives weekbk.
		String path = null;
		String type = null;
		if(adjust == 0)
		{
			if(period.equals("dayk "))
				path = "dayfk";
			else if(period.equals("weekk"))
				path = "weekfk";
			else if(period.equals("monthk"))
				path = "monthfk";
			else if(period.equals("yeark"))
				path = "yearfk";
		}
		else if(adjust == 1)
		{
			if(period.equals("dayk "))
				path = "daybk";
			else if(period.equals("weekk"))
				path = "weekbk";
			else if(period.equals("monthk"))
				path = "monthbk";
			else if(period.equals("yeark"))
				path = "yearbk";
		}
		else
        {
			if(period.equals("dayk "))
				path = "dayk";
			else if(period.equals("weekk"))
				path = "weekk";
			else if(period.equals("monthk"))
				path = "monthk";
			else if(period.equals("yeark"))
				path = "yeark";
		}

		// Minute periods override the choice above, so adjust does not change their path.
		if(period.equals("m1"))
			path = "m1";
		else if(period.equals("m5"))
			path = "m5";
		else if(period.equals("m15"))
			path = "m15";
		else if(period.equals("m30"))
			path = "m30";
		else if(period.equals("m60"))
			path = "m60";
		else if(period.equals("m120"))
			path = "m120";

		String service = null;
		try
		{
			// A code with no group is refused with -6 and no request is sent. sh and sz symbols go
			// to the pb service and others to the host of their group. Any exception in this block
			// is reported as -4.
			type = ServerManager.getInstance().lookupGroup(quote.code);

			if(type == null){
				callback.onMessage(-6, "抱歉,您无该股票类型权限");
				return;
			}
			if(symbol.endsWith("sh") || symbol.endsWith("sz"))
				service = "pb";
			else
				service = ServerManager.getInstance().resolveHost(type);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			callback.onMessage(-4, "参数有误");
			return;
		}
		path = "/" + path;
		String[][] params = new String[][] { { RequestKeys.APP_KEY, AppConfig.appId }, { RequestKeys.SYMBOL, symbol }, { RequestKeys.TYPE, type } };

		// The response reaches the handler above; the request is sent as version v3 with the group
		// as type.
		sendVersionedRequest(service, path, params, handler, "v3");
	}

	// 把由最新行情生成的K线合并到列表末尾
	static CopyOnWriteArrayList<Bar> mergeBars(CopyOnWriteArrayList<Bar> items, final String period, Quote quote, Bar bar)
	{
		// Returns the list unchanged when the quote has no code or timestamp, when there is no
		// list, bar or bar date, or when any bar price is the placeholder 一.
		if (quote == null || quote.code == null || quote.code.length() == 0 || quote.timestamp == null || items == null || bar == null || bar.date == null
				|| bar.open.equals("一") || 
				bar.low.equals("一") || 
				bar.high.equals("一") || 
				bar.close.equals("一"))
			return items;

		// Empty history takes the bar as its first element, whatever the period.
		if (items.size() > 0)
		{
			Bar item = items.get(items.size() - 1);

			// Both dates are read as numbers, so later dates compare larger.
			long date = NumberUtils.toLong(bar.date);
			long lastDate = NumberUtils.toLong(item.date);

			// For day bars, a later date appends, the same date replaces the last bar only under
			// the volume test below, and an earlier date changes nothing. Minute periods match no
			// branch, so existing history stays as it is.
			if (period.equals("dayk "))
			{
				if (date == lastDate && bar.volume != null && item.volume != null && !bar.volume.equalsIgnoreCase("一") && item.volume.equalsIgnoreCase("一"))
				{
					if (NumberUtils.toFloat(bar.volume) > NumberUtils.toFloat(item.volume))
					{
						// Replacement keeps the new bar's own volume and amount, since mergeVolume
						// is false.
						Bar result = mergeBar(bar, item, false);
						items.set(items.size() - 1, result);
					}
				}
				else if (date > lastDate)
				{
					items.add(bar);
				}
			}
			else if (period.equals("weekk"))
			{
				try
				{
					// A later date in the same week merges with volumes summed, and a later week
					// appends, in the next year too. A parse failure leaves the list as it was.
					if (date > lastDate)
					{
						// Week starts are yyyyMMdd values too, so comparing them orders weeks
						// across years.
						int thisWeek = getWeekStart(date);
						int lastWeek = getWeekStart(lastDate);

						if (thisWeek == lastWeek)
						{
							Bar result = mergeBar(bar, item, true);
							items.set(items.size() - 1, result);
						}
						else if (thisWeek > lastWeek)
						{
							items.add(bar);
						}
					}
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
			}
			else if (period.equals("monthk"))
			{
				// An earlier or equal date leaves the list unchanged.
				if (date > lastDate)
				{
					// yyyyMMdd / 100 gives yyyyMM, so the months of different years stay apart.
					lastDate = lastDate / 100;
					date = date / 100;
					long thisMonth = date;
					long lastMonth = lastDate;

					if (thisMonth == lastMonth)
					{
						Bar result = mergeBar(bar, item, true);
						items.set(items.size() - 1, result);
					}
					else if (thisMonth > lastMonth)
					{
						items.add(bar);
					}
				}
			}
			else if (period.equals("yeark"))
			{
				if (date > lastDate)
				{
					// Dividing by 10000 leaves the four-digit year, and % 100 keeps its last two
					// digits, which decide between merge and append.
					lastDate = lastDate / 10000L;
					date = date / 10000L;
					long thisYear = date % 100;
					long lastYear = lastDate % 100;

					if (thisYear == lastYear)
					{
						Bar result = mergeBar(bar, item, true);
						items.set(items.size() - 1, result);
					}
					else if (thisYear > lastYear)
					{
						items.add(bar);
					}
				}
			}
		}
		else
		{
			items.add(bar);
		}

		return items;
	}

	private static Bar mergeBar(Bar bar, Bar item, boolean mergeVolume)
	{

		// Mutates and returns the newer bar, which keeps the earlier open, the higher high, the
		// lower low and its own close; for example an item high of 10.5 beats a bar high of 10.2.
		bar.open = item.open;
		if (NumberUtils.toFloat(item.high) > NumberUtils.toFloat(bar.high))
			bar.high = item.high;
		if (NumberUtils.toFloat(item.low) < NumberUtils.toFloat(bar.low))
			bar.low = item.low;

		// Volumes are summed as decimals and written without exponent, while amounts are summed as
		// longs.
		if (mergeVolume)
		{
			bar.volume = BigDecimal.valueOf(NumberUtils.toDouble(item.volume)).add(BigDecimal.valueOf(NumberUtils.toDouble(bar.volume))).toPlainString();
			bar.amount = ""+(NumberUtils.toLong(item.amount) + NumberUtils.toLong(bar.amount));
		}

		return bar;
	}

	/**
	 * Expects a yyyyMMdd value and gives the first day of its week, as yyyyMMdd. Weeks start as in a
	 * Locale.CHINA calendar.
	 */
	private static int getWeekStart(long day) throws ParseException
	{
		// Parsing and formatting use the same pattern and default time zone, so the round trip
		// gives back a calendar day; an unparsable value throws ParseException, which mergeBars
		// catches.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Date date = sdf.parse(Long.toString(day));

		Calendar cal = Calendar.getInstance(Locale.CHINA);
		cal.setTime(date);
		// Steps back (DAY_OF_WEEK - firstDayOfWeek + 7) % 7 days; for example day 4 with first day
		// 2 goes back 2 days, and day 1 with first day 2 goes back 6.
		cal.add(Calendar.DAY_OF_MONTH, -((cal.get(Calendar.DAY_OF_WEEK) - cal.getFirstDayOfWeek() + 7) % 7));

		String week = sdf.format(cal.getTime());

		// yyyyMMdd values fit in an int.
		return Integer.valueOf(week);
	}

}
