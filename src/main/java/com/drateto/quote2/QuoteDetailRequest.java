/*
 * Fetches quote details for one symbol and hands a parsed model to the callback. Markets whose
 * suffix contains cff go to requestSnapshot, which asks /snap for a snapshot with a field list and
 * parses it with CffQuoteParser. Other markets send the app key, symbol, group type and a field
 * key to /quotentrd5 or /quotentrd10, chosen by suffix, group and AppConfig mode. The handler
 * picks QuoteParser.parseQuoteDetail or parseQuoteDetailV2 by the same rules. A Shanghai index
 * result triggers a second request, whose close fills the first record's prevClose.
 */
package com.drateto.quote2;

import android.text.TextUtils;

import com.drateto.sdk.AppConfig;
import com.drateto.sdk.Quote;
import com.drateto.sdk.RequestKeys;
import com.drateto.quote.QuoteFieldsExtended;
import com.drateto.store.FieldCodeUtils;
import com.drateto.push.NetMessage;
import com.drateto.push.ResponseHandler;
import com.drateto.log.HciLog;
import com.drateto.model.BaseModel;
import com.drateto.model.Callback;
import com.drateto.model.MarketData;
import com.drateto.parse.CffQuoteParser;
import com.drateto.parse.QuoteParser;
import com.drateto.sdk.server.ServerManager;
import com.drateto.util.NumberUtils;

public class QuoteDetailRequest extends ProtectedRequest
{

	private final String tag = QuoteDetailRequest.class.getSimpleName();

	/**
	 * Sent with every detail request and passed to the parsers; snapshots use v1 instead.
	 */
	private String version = "v3";

	/**
	 * 获取个股行情信息
	 * @param market
	 * @param sourceCode
	 * @param fields
	 * @param indexs
	 * @param callback
	 */
	public final void requestQuoteDetail(final String market, final String sourceCode, final int[] fields, final int[] indexs, final Callback callback)
	{

		// Only an empty market is refused with -4; a non-empty market without a dot is logged and
		// processing goes on.
		if(TextUtils.isEmpty(market) || !market.contains(".")){
			HciLog.info(tag,
					"QuoteDetailRequest:sendCff: [ffffffff]=" + market);
			if(TextUtils.isEmpty(market)) {
				if (callback != null)
					callback.onMessage(-4, "参数有误");
				return;
			}
		}

		// Takes the text after the first dot, so x.hk gives hk; with no dot, indexOf is -1 and the
		// whole market becomes the suffix.
		String marketSuffix = market.substring(market.indexOf(".") + 1);
		if(marketSuffix.contains("cff")){
			// Snapshots take the default field list, and sourceCode, fields and indexs are
			// dropped.
			requestSnapshot(market, "", callback);
			return;
		}else {
			if (!TextUtils.isEmpty(sourceCode) || fields != null || indexs != null) {
				// For bj, any extra argument is dropped by calling again with all of them null,
				// and that second call cannot recurse further.
				if(marketSuffix.contains("bj")){
					requestQuoteDetail(market, null, null, null, callback);
					return;
				}
			}
		}

		// The requested fields plus the defaults feed both the request's field key and the parser.
		final int[] allFields = FieldCodeUtils.appendDefaultFields(fields);

		ResponseHandler handler = new ResponseHandler()
		{
			@Override
			public void onSuccess(NetMessage response)
			{
				// The group is looked up again for the response; hk10 groups use the V2 parser and
				// others the plain one.
				if(marketSuffix.equalsIgnoreCase("hk")){
					String type = ServerManager.getInstance().lookupGroup(market);
					if(type == null){
						if(callback != null)
							callback.onMessage(-6, "抱歉,您无该股票类型权限");
						return;
					}else{
						if ("hk10".equalsIgnoreCase(type)) {
							MarketData httpData = QuoteParser.parseQuoteDetailV2(allFields, indexs, response.body, version);
							HciLog.info(tag,
									"QuoteDetailRequest:callback: [httpDatahkkkk]= " + response.body + " " + httpData);
							callback.onData(httpData);
						} else {
							MarketData httpData = QuoteParser.parseQuoteDetail(allFields, indexs, response.body, version);
							callback.onData(httpData);
						}
					}
				}else {
					MarketData httpData;
					// API version "2" uses the V2 parser except for bj. A V2 parse failure is
					// reported as -4.
					if(!"2".equals(AppConfig.getMode())){
						httpData = QuoteParser.parseQuoteDetail(allFields, indexs, response.body, version);
					}else{
						if(!marketSuffix.equals("bj")){
							try{
								httpData = QuoteParser.parseQuoteDetailV2(allFields, indexs, response.body, version);
							}catch(Exception ex){
								ex.printStackTrace();
								callback.onMessage(-4, "参数有误");
								return;
							}
						}else {
							httpData = QuoteParser.parseQuoteDetail(allFields, indexs, response.body, version);
						}
					}

					// For a Shanghai index, the same fields are requested again by its sourceCode.
					// That result's close becomes prevClose of the first record.
					if (httpData != null && !httpData.records.isEmpty() && NumberUtils.isShIndexCode(httpData.records.get(0).code)) {
						Quote quote = httpData.records.get(0);
						final MarketData dataCopy = httpData;
						//上证指数需要重新查询
						requestQuoteDetail(quote.sourceCode, sourceCode, fields, indexs, new Callback() {
							@Override
							public void onData(BaseModel data)
							{
								// Expects the second result to hold at least one record.
								dataCopy.records.get(0).prevClose = ((MarketData) data).records.get(0).close;
								callback.onData(dataCopy);
							}

							@Override
							public void onMessage(int code, String message)
							{
								callback.onMessage(code, message);
							}
						});
						return;
					}
					callback.onData(httpData);
				}
			}

			@Override
			public void onError(int code, String message)
			{
				callback.onMessage(code, message);
			}
		};

		// A null key leaves the FIELDS entry out of the parameters.
		String fields1 = FieldCodeUtils.buildCacheKey(allFields, indexs);

		String[][] params = null;

		String type = null;

		String symbol = market;
		// A source code is appended after a comma, so a.sh and b give a.sh,b.
		if (!TextUtils.isEmpty(sourceCode))
			symbol = market + "," + sourceCode;

        // Hong Kong needs a group before anything is sent, and a missing one gives -6; hk10 groups
        // use /quotentrd10 and others /quotentrd5.
        if(marketSuffix.equalsIgnoreCase("hk")){
			type = ServerManager.getInstance().lookupGroup(market);
			if(TextUtils.isEmpty(type)){
				if(callback != null)
					callback.onMessage(-6, "抱歉,您无该股票类型权限");
				return;
			}
			if (fields1 != null)
				params = new String[][] { { RequestKeys.APP_KEY, AppConfig.appId }, { RequestKeys.SYMBOL, symbol },{ RequestKeys.TYPE, type }, { RequestKeys.FIELDS, fields1 } };
			else
				params = new String[][] { { RequestKeys.APP_KEY, AppConfig.appId }, { RequestKeys.SYMBOL, symbol },{ RequestKeys.TYPE, type } };
			if("hk10".equalsIgnoreCase(type)) {
				sendVersionedRequest(ServerManager.getInstance().resolveHost(type), "/quotentrd10", params, handler, version);
			}else{
				sendVersionedRequest(ServerManager.getInstance().resolveHost(type), "/quotentrd5", params, handler, version);
			}

		}else{
			type = ServerManager.getInstance().lookupGroup(market);

			if (fields1 != null)
				params = new String[][] { { RequestKeys.APP_KEY, AppConfig.appId }, { RequestKeys.SYMBOL, symbol }, { RequestKeys.FIELDS, fields1 },{ RequestKeys.TYPE, type } };
			else
				params = new String[][] { { RequestKeys.APP_KEY, AppConfig.appId }, { RequestKeys.SYMBOL, symbol },{ RequestKeys.TYPE, type } };

			// bj and gb always use /quotentrd5, whatever the mode.
			if(marketSuffix.equalsIgnoreCase("bj")){
				sendVersionedRequest(ServerManager.getInstance().resolveHost(type), "/quotentrd5", params, handler, version);
				return;
			}

			if(marketSuffix.equalsIgnoreCase("gb")){
				sendVersionedRequest(ServerManager.getInstance().resolveHost(type), "/quotentrd5", params, handler, version);
				return;
			}

			// Mode 1 uses /quotentrd5 and mode 2 uses /quotentrd10; any other mode sends nothing,
			// so callback is not called.
			switch (AppConfig.getMode()) {
				case "1":
					sendVersionedRequest(ServerManager.getInstance().resolveHost(type), "/quotentrd5", params, handler, version);
					break;
				case "2":
					sendVersionedRequest(ServerManager.getInstance().resolveHost(type), "/quotentrd10", params, handler, version);
					break;
				default:
			}
		}

	}

	/**
	 * Same as requestQuoteDetail with no extra fields or indexes.
	 */
	@Deprecated
	public final void requestQuote(String market, String sourceCode, Callback callback) {
		requestQuoteDetail(market, sourceCode, null, null, callback);
	}

	private void requestSnapshot(final String market, String fields, final Callback callback) {

		// Only markets ending in .cff are accepted; others get -4 when a callback is present.
		if (TextUtils.isEmpty(market) || !market.endsWith(".cff")) {
			if (callback != null)
				callback.onMessage(-4, "参数有误");
			return;
		}
		String fields1 = fields;

		final String fieldList  ;

		// With no fields given, the entries of QuoteFieldsExtended.FIELDS are joined with commas
		// and the trailing comma removed, so a and b give a,b.
		if(TextUtils.isEmpty(fields)){
			StringBuilder temp = new StringBuilder();
			for(String f: QuoteFieldsExtended.FIELDS){
				temp.append(f).append(",");
			}

			fields = temp.toString();

			fields1 = fields.substring(0, fields.length() - 1) ;

			fieldList = fields1;
		}else {
			fieldList = fields;
		}

		ResponseHandler handler = new ResponseHandler() {

			@Override
			public void onSuccess(NetMessage response) {

				if (callback != null) {
					// The list that was requested also tells the parser which columns to expect;
					// an empty list passes null.
					String[] items = fieldList != null && !TextUtils.isEmpty(fieldList) ? fieldList.split(",") : null;
					callback.onData(CffQuoteParser.parseSnapshot(response.body, items));
				}
			}

			@Override
			public void onError(int code, String message) {

				if (callback != null) {
					callback.onMessage(code, message);
				}
			}
		};

		RequestParams params = new RequestParams();
		params.path = "/snap";
		params.symbol = market;
		params.fields = fieldList;

		// Sent to the cff host as version v1 with default parameters.
		sendVersionedRequest(ServerManager.getInstance().resolveHost("cff"), params.build(), RequestParams.defaultParams(), handler, "v1");
	}

}
