/*
 * Decodes raw per-symbol quotes in place: each map key is copied into its RawQuote's symbol, then
 * fields keyed "0" to "38" are read. A field is passed through Base93.getDecodeNumber when its
 * decodeFlags entry is true. Name, status, last price, previous close, change rate, open and high
 * are then taken from fixed positions, and the same mutated objects are returned in a new list.
 */
package com.drateto.parse;

import android.util.Log;

import com.drateto.util.Base93;
import com.drateto.util.NumberUtils;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 行情解码.
 */
public final class QuoteDecoder {
	
	/**
	 * fields is keyed by decimal index strings, and the package-private members are filled by
	 * decodeQuotes.
	 */
	public static final class RawQuote {
		public String symbol;
		public ConcurrentHashMap<String, String> fields; // fields
		String name;
		String status;
		String lastPrice;
		String prevClose;
		float changeRate;
		
		String openPrice;
		String highPrice;
	}
	
	
	// 行情字段是否需要 Base93 解码(实时行情).
	public static boolean[] decodeFlags = new boolean[] { 
		false, // 0
		false, // 1
		false, // 2
		true, // 3
		
		false, // 4
		false, // 5
		false, // 6
		true, // 7
		
		true, // 8
		true, // 9
		true, // 10
		true, // 11
		
		true, // 12
		true, // 13
		true, // 14
		false, // 15
		
		true,	// 16
		true, // 17
		true,	// 18
		true, // 19

		true,	// 20
		false,	// 21
		true,	// 22
		true, // 23

		true,	// 24
		true, // 25
		true,	// 26
		true, // 27

		false,	// 28
		true, // 29
		true,	// 30
		true, // 31

		true,	// 32
		true, // 33
		true,	// 34
		true, // 35

		true,	// 36
		false, // 37
		false, 	// 38
		true, // 39
	};

	/**
	 * 行情数据解码
	 * @param quotesRaw
	 * @return
	 */
	public static ArrayList<RawQuote> decodeQuotes(ConcurrentHashMap<String, RawQuote> quotesRaw) {
		ArrayList<RawQuote> qoList = new ArrayList<RawQuote>();
		
		ArrayList<RawQuote> quotesDecoded = new ArrayList<RawQuote>();
		for (String symbol : quotesRaw.keySet()) {
			RawQuote q = quotesRaw.get(symbol);
			q.symbol = symbol;
			
			// Added before parsing, so a symbol with empty or failing fields still appears in the
			// result.
			quotesDecoded.add(q);
			
			// parse fields.
			
			if (q.fields != null && q.fields.size() > 0) {
				try {
					// Positions 0 to 38 are read, and a missing key stays null so the checks below
					// skip it.
					String fileds[] = new String[39];
					// init
					for (int i = 0; i < fileds.length; ++i) {
						fileds[i] = q.fields.get(String.valueOf(i));
						
						if (fileds[i] != null && decodeFlags[i]) {
							fileds[i] = Base93.getDecodeNumber(fileds[i]);
						}
					}
					
					
					// set
					// name
					if (fileds[2] != null)
						q.name = fileds[2];
					
					// status
					if (fileds[3] != null)
						q.status = fileds[3];
					
					// Last price and previous close are set only as a pair. changeRate is a
					// percent, so last 10.5 with prev 10 gives 5.0. A zero prev leaves changeRate
					// at its existing value.
					if (fileds[7] != null && fileds[11] != null) {
						// last
						q.lastPrice = fileds[7];
						// prev_close
						q.prevClose = fileds[11];
						
						// chg_rate
						float last = NumberUtils.toFloat(q.lastPrice);
						float prev = NumberUtils.toFloat(q.prevClose);
						if(prev != 0.0f){
							q.changeRate = (last-prev)/prev*100;
						}
						
					}
					
					// open
					if (fileds[13] != null)
						q.openPrice = fileds[13];
					// high
					if (fileds[14] != null)
						q.highPrice = fileds[14];
					
					
				} catch (NumberFormatException e) {
					// An exception is logged under "TCPLog", and for that symbol the assignments
					// after the failing step are skipped while earlier ones remain.
					Log.e("TCPLog", "Could not parse " + e);
				} catch (Exception e) {
					Log.e("TCPLog", "Could not parse2 " + e);
				}
			}
						
			
		}
		
	
		qoList.clear();
		qoList.addAll(quotesDecoded);
			
		return qoList;
	}
	
}
