/*
 * Turns futures quote JSON into MarketData records of Quote objects. parseQuote handles a pushed
 * payload whose "list" holds one array per instrument, with positions named by
 * QuoteFieldsBasic.FIELDS. parseSnapshot handles one flat "snap" array, with positions named by
 * the caller's field order or by QuoteFieldsExtended.FIELDS. Both set a shared date+time timestamp
 * and market "cff", send every position through parseField by field name, and then run
 * normalizeQuote. normalizeQuote derives the trend, fixes signs and rewrites price fields through
 * the inherited decodePrice, which gets the quote's market and type. A failing field is printed
 * and skipped, while a failing payload returns a MarketData whose records this code never
 * assigned.
 */
package com.drateto.parse;

import android.text.TextUtils;

import com.drateto.sdk.Quote;
import com.drateto.log.HciLog;
import com.drateto.model.MarketData;
import com.drateto.quote.QuoteFieldsBasic;
import com.drateto.quote.QuoteFieldsExtended;
import com.drateto.util.NumberUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 期货行情解析
 */
public class CffQuoteParser extends PriceDecoder {
	
	/**
	 * Log tag passed to every HciLog call in this class.
	 */
	private final String tag = CffQuoteParser.class.getSimpleName();
	
	
    /**
     * 期货推送
     * @param data
     * @return
     */
	public final MarketData parseQuote(String data) {
		
		HciLog.info(tag, "QuoteParserCff:parserQuote: [data]="+data);
		
		// Created before the try so that a malformed payload still returns a non-null object.
		MarketData marketData = new MarketData();
		
		try {
			JSONObject obj2 = new JSONObject(data);
			// If "list" is absent, optJSONArray yields null and parseList throws, which lands in
			// the catch below.
			ArrayList<Quote> quotes = parseList(obj2);
			
			marketData.records = quotes;
			
			// Logs the parsed list, so what is printed depends on Quote's toString.
			HciLog.info(tag, "QuoteParserCff:parserQuote: [data]="+quotes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return marketData;
	}

	
	/**
	 * 批量（list）行情解析
	 */
	private static ArrayList<Quote> parseList(JSONObject obj) {
		JSONArray list = obj.optJSONArray("list");
		// Throws when "list" is missing or not an array, and parseQuote catches it.
		final int N = list.length();

		// All quotes in one push share this single timestamp.
		String timestamp = buildTimestamp(obj);
		ArrayList<Quote> quotes = new ArrayList<Quote>();
		
		for (int i = 0; i < N; ++i) {
			JSONArray vec = list.optJSONArray(i);
			final int N2 = vec.length();

			// create quote
			Quote quote = new Quote();
			quote.timestamp = timestamp;
			quote.market = "cff";

			// Each position j is named by QuoteFieldsBasic.FIELDS[j], so an array longer than
			// FIELDS throws inside the try for each extra index and those indices are only
			// printed.
			for (int j = 0; j < N2; ++j) {
				try {
					parseField(vec, quote, j, QuoteFieldsBasic.FIELDS[j]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Runs only after all positions are read, so trend and sign logic see last, prevClose
			// and change together.
			normalizeQuote(quote);
			quotes.add(quote);
		}
		
		return quotes;
	}
	
	
	/**
	 * Stores the element at index j into the Quote field named by key. Keys not listed here are
	 * ignored because the switch has no default. optString gives an empty string for a missing
	 * element, and only getJSONArray in the bid and offer cases can throw JSONException.
	 */
	private static void parseField(JSONArray data, Quote quote, int j, String key) throws JSONException {
		switch(key) {
		case "code": 	// 代码. 60.cff
			quote.code = data.optString(j) + ".cff";
			break;
			
		case "name":     // 名称
			quote.name = data.optString(j);
			break;
		
		case "prev_close":   // 昨收
			quote.prevClose = data.optString(j);
			break;
			
		case "open":     // 开盘
			quote.open = data.optString(j);
			break;
		
		case "high":     // 最高
			quote.high = data.optString(j);
			break;
			
		case "low":      // 最低
			quote.low =  data.optString(j);
			break;
			
		case "last":     // 最新
			quote.last =  data.optString(j);
			break;
			
		case "avg":      // 均价     
			quote.avg =  data.optString(j);
			break;
					
		case "change":    // change
			quote.change =  data.optString(j);
			break;
			
		case "chg_rate":    // change_rate
			// Scale 2 is used for rates and prices here, while the count-like fields further down
			// pass scale 0 to setScale2.
			quote.changeRate = NumberUtils.setScale2(data.optString(j), 2);
			break;
		
		case "volume":     // 总量
			// Volumes go through NumberUtils.formatNonZero by way of formatVolume.
			quote.volume =  formatVolume(data.optString(j), quote);
			break;
		
			
		case "amount":      // 总额
			quote.amount =  data.optString(j);
			break;
			
		case "now_vol":    // 现量
			quote.nowVolume = formatVolume(data.optString(j), quote);
			break;
						
		case "sell_vol":    // 内盘
			quote.sellVolume = formatVolume(data.optString(j), quote);
			break;
			
		case "buy_vol":   // 外盘
			quote.buyVolume = formatVolume(data.optString(j), quote);
			break;

		case "tradingDay":     // tradingDay
			quote.tradingDay = data.optString(j);
			break;
		
		case "settlementGroupID":   // settlementGroupID
			quote.settlementGroupId =  data.optString(j);
			break;
			
		case "settlementID":	  //settlementID
			quote.settlementId =  data.optString(j);
			break;
			
		case "preSettlement":     // preSettlement
			quote.preSettlement =  data.optString(j);
			// The same raw value fills both preSettlement and preSettle, and normalizeQuote
			// formats each one separately.
			quote.preSettle =  data.optString(j);
			break;
			
		case "preOpenInterest":  //preOpenInterest
			quote.preOpenInterest =  NumberUtils.setScale2(data.optString(j), 0);
			break;
			
		case "opt":      // 持仓量 
			quote.option = NumberUtils.setScale2(data.optString(j), 0);
			break;
			
		case "position_chg":     // 持仓量变动
			quote.positionChange = NumberUtils.setScale2(data.optString(j), 0);
			break;
			
		case "close":    // close
			quote.close =  data.optString(j);
			break;
			
		case "settlement":    //settlement
			quote.settlement =  data.optString(j);
			break;
			
		case "upperLimit":     // 涨停价
			quote.upperLimit =  data.optString(j);
			break;
			
		case "downLimit":     // 跌停价
			quote.lowerLimit =  data.optString(j);
			break;

		case "preDelta":     // preDelta
			quote.preDelta =  data.optString(j);
			break;
			
		case "currDelta":   // currDelta
			quote.currDelta =  data.optString(j);
			break;
			
		case "updateMillisec":    //updateMillisec
			quote.updateMillisec =  data.optString(j);
			break;
			
		case "bidpx1":   // 买价一
			// The list is created lazily so that bidpx1 and a later "bid" entry append to the same
			// list. The price is formatted now, using whatever quote.type holds at this moment.
			if (quote.bidPrices == null) {
				quote.bidPrices = new ArrayList<String>();
			}
			quote.bidPrices.add(formatPrice(data.optString(j), quote));
			break;
			
		case "bidvol1":    // 买量一
			if (quote.bidVolumes == null) {
				quote.bidVolumes = new ArrayList<String>();
			}
			quote.bidVolumes.add(formatVolume(data.optString(j), quote));
			break;
			
			
		case "askpx1":   // 卖价一
			if (quote.askPrices == null) {
				quote.askPrices = new ArrayList<String>();
			}
			quote.askPrices.add(formatPrice(data.optString(j), quote));
			break;
			
			
		case "askvol1":   // 卖量一
			if (quote.askVolumes == null) {
				quote.askVolumes = new ArrayList<String>();
			}
			quote.askVolumes.add(formatVolume(data.optString(j), quote));
			break;
			
		case "type":                   // cef/option 类型
			quote.type = data.optString(j);
			break;
			
		case "underlyingLastPx":  // 最新价(标的)
			quote.underlyingLastPrice = NumberUtils.setScale2(data.optString(j), 2);
			break;
			
		case "amp_rate": // 振幅
			quote.ampRate =  data.optString(j);
			break;
			
		case "entrustRatio": // 委比
			quote.entrustRatio = NumberUtils.setScale2(data.optString(j), 2);
			break;
			
		case "entrustDiff": // 委差
			quote.entrustDiff = NumberUtils.setScale2(data.optString(j), 0);
			break;
			
		case "posDiff": // 净持仓.withprecisionOfDB=0
			quote.posDiff = NumberUtils.setScale2(data.optString(j), 0);
			break;
			
		case "currDiff": // 现差.withprecisionOfDB=1
			quote.currDiff = NumberUtils.setScale2(data.optString(j), 1);
			break;
			
		case "underlyingType": //标的类型
			quote.underlyingType = data.optString(j);
			break;
			
		case "bid": // 买盘
			// getJSONArray throws JSONException when the element is not an array, and the caller's
			// per-field catch handles it.
			JSONArray arr = data.getJSONArray(j);
			if (arr != null && arr.length() > 0) {
				ArrayList<String> bidPrices = new ArrayList<String>();
				ArrayList<String> bidVols = new ArrayList<String>();
				final int size = arr.length();
				for (int k = 0; k < size; ++k) {
					String val = arr.optString(k);
					// The flat array alternates price and volume, so [p0,v0,p1,v1] gives prices
					// p0,p1 and volumes v0,v1.
					if (k % 2 == 0) {	// is price
						bidPrices.add(val);
					} else {			// is vol
						bidVols.add(val);
					}
				}
				if (quote.bidPrices == null) {
					quote.bidPrices = new ArrayList<String>();
				}
				if (quote.bidVolumes == null) {
					quote.bidVolumes = new ArrayList<String>();
				}
				
				// must reverse order
				for (int k = bidPrices.size() - 1; k >= 0; --k) {
					quote.bidPrices.add(formatPrice(bidPrices.get(k), quote));
				}
				for (int k = bidVols.size() - 1; k >= 0; --k) {
					quote.bidVolumes.add(formatVolume(bidVols.get(k), quote));
				}
			}
			break;
			
		case "offer": // 卖盘
			JSONArray arr2 = data.getJSONArray(j);
			if (arr2 != null && arr2.length() > 0) {
				ArrayList<String> offerPrices = new ArrayList<String>();
				ArrayList<String> offerVols = new ArrayList<String>();
				final int size = arr2.length();
				for (int k = 0; k < size; ++k) {
					String val = arr2.optString(k);
					if (k % 2 == 0) {	// is price
						// Offer levels keep their arriving order, are formatted while being split,
						// and then replace any askPrices and askVolumes set earlier, including
						// askpx1 entries.
						offerPrices.add(formatPrice(val, quote));
					} else {			// is vol
						offerVols.add(formatVolume(val, quote));
					}
				}
				quote.askPrices = offerPrices;
				quote.askVolumes = offerVols;
			}			
			break;
			
		case "underlyingPreClose":
			quote.underlyingPreClose = NumberUtils.setScale2(data.optString(j), 2);
			break;
			
		case "underlyingchg":
			quote.underlyingChange = NumberUtils.setScale2(data.optString(j), 2);
			break;
			
		case "underlyingSymbol":
			quote.underlyingSymbol = data.optString(j);
			break;
			
		}
	}

	
	/**
	 * 单次(snapshot)行情解析
	 * @param data  含 "snap" 数组及 "date"、"time" 的 JSON
	 * @param fieldIDs 字段顺序, 为空时使用默认字段
	 * @return
	 */
	public static MarketData parseSnapshot(String data, String[] fieldIDs) {
		
		MarketData marketData = new MarketData();
		
		// A null or empty field order falls back to QuoteFieldsExtended.FIELDS.
		if (fieldIDs == null || fieldIDs.length == 0) {
			fieldIDs = QuoteFieldsExtended.FIELDS;
		}	
		
		try{
			JSONObject obj = new JSONObject(data);
			JSONArray list = obj.optJSONArray("snap");
			// "snap" describes one instrument, and its position j is named fieldIDs[j].
			final int N = list.length();

			ArrayList<Quote> quotes = new ArrayList<Quote>();
			// create quote
			Quote quote = new Quote();
			quote.timestamp = buildTimestamp(obj);
			quote.market = "cff";

			for (int j = 0; j < N; ++j) {
				
				try {
					// An index past the end of fieldIDs throws here and is only printed, so a
					// short field order drops the trailing values.
					parseField(list, quote, j, fieldIDs[j]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			normalizeQuote(quote);	
			quotes.add(quote);
			// After a successful parse, records holds exactly one quote.
			marketData.records = quotes;			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return marketData;
	}
	

	/**
	 * Builds the date string followed by a six-digit time. A missing time becomes "000000", and
	 * time "5" becomes "000005". A time longer than six characters gives a negative lacks, so it
	 * is kept as is, and a missing date leaves just the time.
	 */
	private static String buildTimestamp(JSONObject obj) {
		// timestamp: date + 6位 time
		String time = obj.optString("time");
		if (TextUtils.isEmpty(time)) {
			time = "000000";
		} else {
			// 91613 -> 091613
			final int lacks = 6 - time.length();
			for (int i = 0; i < lacks; ++i) {
				time = "0" + time;
			}
		}
		String timestamp = obj.optString("date") + time;
		
		return timestamp;
	}
	
	
	/**
	 * Sets trend to "!" when there is no usable last price, to "=" when prevClose is unusable or
	 * change is zero, and otherwise to "+" or "-" by the sign of change. The trend is decided on
	 * the raw strings before formatPrice rewrites them.
	 */
	private static void normalizeQuote(Quote quote) {
		// change
		if (true == NumberUtils.isZeroOrInvalid(quote.last)) {   // 无最新价
			quote.last = null;
			quote.trend = "!";
			quote.change = null;
		} else if (true == NumberUtils.isZeroOrInvalid(quote.prevClose)) { // null
			quote.prevClose = null;
			quote.trend = "=";
			quote.change = null;
		} else {					
			Float change = NumberUtils.toFloat(quote.change);
			
			if (change.floatValue() == 0) {
				quote.trend = "=";
				quote.change = "0";						
			} else if (change > 0) {
				quote.trend = "+";
			} else {
				quote.trend = "-";
			}
		}
		
		// Cuts amount at its decimal point, so "1234.56" becomes "1234".
		if (!NumberUtils.isZeroOrInvalid(quote.amount) && quote.amount.contains(".")) {
			quote.amount = quote.amount.split("\\.")[0];
		}

		// price float
		quote.prevClose =  formatPrice(quote.prevClose, quote);
		quote.open =  formatPrice(quote.open, quote);
		quote.high =  formatPrice(quote.high, quote);
		quote.low =  formatPrice(quote.low, quote);
		quote.last =  formatPrice(quote.last, quote);
		quote.avg =  formatPrice(quote.avg, quote);
		
		quote.change =  formatPrice(quote.change, quote);
		// The sign of changeRate is removed, leaving the direction to trend and change.
		quote.changeRate = NumberUtils.stripSign(quote.changeRate);   // change_rate.

		// 正数补上加号
		if (!TextUtils.isEmpty(quote.change) && (NumberUtils.toFloat(quote.change) > 0) == true && !quote.change.contains("+")) {
			quote.change = "+" + quote.change;
		}
		
		quote.preSettlement =  formatPrice(quote.preSettlement, quote);
		// quote values:
		quote.close =  formatPrice(quote.close, quote);
		quote.settlement = formatPrice(quote.settlement, quote);
		
		quote.upperLimit =  formatPrice(quote.upperLimit, quote);
		quote.lowerLimit =  formatPrice(quote.lowerLimit, quote);

		quote.preDelta =  formatPrice(quote.preDelta, quote);
		quote.currDelta =  formatPrice(quote.currDelta, quote);
		
		quote.extraPrice1 =  formatPrice(quote.extraPrice1, quote);
		quote.extraPrice2 =  formatPrice(quote.extraPrice2, quote);
		
		quote.preSettle =  formatPrice(quote.preSettle, quote);
	}

	
	/**
	 * Delegates to decodePrice from PriceDecoder, passing the quote's market and type.
	 */
	private static String formatPrice(String price, Quote quote) {
		return decodePrice(price, quote.market, quote.type);
	}
	
	
	/**
	 * Volumes are formatted by NumberUtils.formatNonZero, and the quote argument is not consulted.
	 */
	private static String formatVolume(String volume, Quote quote) {
		return NumberUtils.formatNonZero(volume);
	}
	
	
}
