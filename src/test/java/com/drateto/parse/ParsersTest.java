/*
 * Feeds hand-built bodies to each quote parser and checks the formatted fields they produce.
 * Numeric fields are Base93 text made by QuoteFeed.b93, with Delimiters.FIELD between fields and
 * Delimiters.ROW between rows. setUp registers the "sh" and "cff1" price scales in
 * PriceScaleRegistry, which the parsers read to place the decimal point and scale volumes. The
 * last test pins down what each parser returns for empty or malformed input.
 */
package com.drateto.parse;

import android.content.Context;

import com.drateto.core.Bar;
import com.drateto.core.DictionaryCache;
import com.drateto.core.FieldRow;
import com.drateto.core.PriceScaleRegistry;
import com.drateto.core.ScaleEntry;
import com.drateto.model.MarketData;
import com.drateto.model.QuoteData;
import com.drateto.model.StockGroup;
import com.drateto.model.StockKey;
import com.drateto.model.StreamData;
import com.drateto.push.NetMessage;
import com.drateto.quote.QuoteFieldsExtended;
import com.drateto.sdk.AppConfig;
import com.drateto.sdk.Quote;
import com.drateto.util.Base93;
import com.drateto.util.Compress;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

import static org.junit.Assert.*;
import static standin.QuoteFeed.b93;

@RunWith(RobolectricTestRunner.class)
public class ParsersTest {
    /**
     * In this class, R is the row delimiter, not the resource class.
     */
    static final String R = Delimiters.ROW, F = Delimiters.FIELD;

    /**
     * For example, row(1050, 500) gives b93(1050), then FIELD, then b93(500), with no leading
     * separator.
     */
    static String row(long... values) {
        StringBuilder s = new StringBuilder();
        for (long v : values) {
            s.append(s.length() == 0 ? "" : F).append(b93(v));
        }
        return s.toString();
    }

    static void scale(String key, int scale, int unit, int precision) {
        ScaleEntry e = new ScaleEntry();
        e.scale = scale;
        e.unit = unit;
        e.precision = precision;
        // The registry is static, so entries stay in place across tests; setUp registers them
        // again each time.
        PriceScaleRegistry.put(key, e);
    }

    @Before
    public void setUp() {
        AppConfig.appContext = RuntimeEnvironment.getApplication();
        // With "sh" at scale 2, raw 1050 reads as 10.50 and a volume of 500 reads as 5.00.
        scale("sh", 2, 100, 2);
        scale("cff1", 1, 0, 0);
    }

    @Test
    public void cffQuoteListAndSnapshot() throws Exception {
        String list = "{\"date\":\"20240105\",\"time\":\"91613\",\"list\":[[\"IF2401\",\"HS300\",\"1\",3500.24,3510,3520,"
                + "3490,3512.36,3505,12.12,0.346,1200,\"4200000000.5\"]]}";
        Quote q = new CffQuoteParser().parseQuote(list).records.get(0);
        assertEquals("IF2401.cff", q.code);
        // The list's time "91613" is zero-padded to six digits and appended to the date.
        assertEquals("20240105091613", q.timestamp);
        // The "cff1" entry, at scale 1, rounds 3512.36 to 3512.4, 3500.24 to 3500.2 and the change
        // 12.12 to +12.1. The rate 0.346 still comes out with two decimals as 0.35, and the amount
        // loses its fraction.
        assertEquals("3512.4", q.last);
        assertEquals("3500.2", q.prevClose);
        assertEquals("+12.1", q.change);
        assertEquals("+", q.trend);
        assertEquals("0.35", q.changeRate);
        assertEquals("4200000000", q.amount);

        List<String> names = Arrays.asList(QuoteFieldsExtended.FIELDS);
        JSONArray snap = new JSONArray();
        // The snapshot is a positional array ordered by QuoteFieldsExtended.FIELDS. Every slot is
        // filled with "0" first, so only the named positions carry real values.
        for (int i = 0; i < names.size(); i++) {
            snap.put("0");
        }
        snap.put(names.indexOf("code"), "IO2401").put(names.indexOf("type"), "1")
                .put(names.indexOf("last"), "35.5").put(names.indexOf("volume"), "77")
                .put(names.indexOf("bid"), new JSONArray("[35.4,5,35.3,7]"))
                .put(names.indexOf("offer"), new JSONArray("[35.6,2,35.7,4]"));
        String body = new JSONObject().put("date", "20240105").put("snap", snap).toString();
        Quote s = CffQuoteParser.parseSnapshot(body, null).records.get(0);
        assertEquals("IO2401.cff", s.code);
        assertEquals("20240105000000", s.timestamp);
        assertEquals("=", s.trend);
        assertEquals("77", s.volume);
        // Bid pairs are price then volume. The bid side comes out reversed, lowest price first,
        // with volumes following the same order, while the offer side keeps its input order. A
        // body with no time gets 000000.
        assertEquals(Arrays.asList("35.3", "35.4"), s.bidPrices);
        assertEquals(Arrays.asList("7", "5"), s.bidVolumes);
        assertEquals(Arrays.asList("35.6", "35.7"), s.askPrices);
    }

    @Test
    public void klineTextForDayAndMinutePeriods() {
        String day = row(20240104, 0, 1030, 1060, 1020, 1050, 123400, 1040, 99999) + R
                + row(20240105, 0, 1050, 1080, 1040, 1070, 0, 1050, 88888, 7);
        List<Bar> bars = KlineParser.parseKline("dayk ", day, "sh", "1").items;
        assertEquals(2, bars.size());
        Bar b = bars.get(1);
        assertEquals("20240105", b.date);
        assertEquals("10.50", b.open);
        assertEquals("10.80", b.high);
        assertEquals("10.40", b.low);
        assertEquals("10.70", b.close);
        // The second day's volume of 0 becomes the placeholder. Its eighth field stays raw as
        // referencePrice, and its extra tenth field is ignored.
        assertEquals("一", b.volume);
        assertEquals("1050", b.referencePrice);
        assertEquals("88888", b.amount);
        // The first day's volume 123400 on the "sh" scale reads 1234.00.
        assertEquals("1234.00", bars.get(0).volume);

        Bar m = KlineParser.parseKline("m5", row(20240105, 93500, 1050, 1051, 1049, 1050, 500), "sh", "1").items.get(0);
        // The minute time 93500 is zero-padded to six digits.
        assertEquals("093500", m.time);
        assertEquals("5.00", m.volume);
    }

    @Test
    public void cffKlineJson() {
        String json = "{\"code\":\"IF2401\",\"total\":2,\"begin\":1,\"end\":2,\"kline\":"
                + "[[\"202401050930\",3500,3510,3490,3505,100,350000000,3502,3498],[\"20240105\",3505,3506,3500,0,0]]}";
        StreamData data = new KlineJsonParser().parseKline(json, "cff", "1");
        assertEquals("IF2401", data.title);
        assertEquals(2, data.type);
        Bar b = data.items.get(0);
        assertEquals("20240105", b.date);
        // The first entry "202401050930" is split into a date and a four-digit time. Numbers print
        // in Java double form, such as 3500.0.
        assertEquals("0930", b.time);
        assertEquals("3500.0", b.open);
        assertEquals("3502.0", b.average);
        assertEquals("3498.0", b.prevClose);
        assertEquals("350000000", b.amount);
        // A close and volume of 0 both become the placeholder.
        assertEquals("一", data.items.get(1).close);
        assertEquals("一", data.items.get(1).volume);
    }

    @Test
    public void exRightsFactorsAdjustPrices() {
        StockGroup g = AdjustFactorParser.parseAdjustFactors(
                "{\"s\":\"600000.sh\",\"fq\":[{\"a\":\"2023-07-01 09:30\",\"b\":\"0.5\",\"c\":\"0.1\",\"d\":\"8\",\"e\":\"0.2\"},{\"a\":\"2022-06-01\"}]}");
        assertEquals("600000.sh", g.name);
        assertEquals(2, g.stocks.size());
        StockKey f = g.stocks.get(0);
        // The first factor's code holds its date and time, which normalizeDate reduces to eight
        // digits. The second factor, with only a date, gets market "0".
        assertEquals("20230701", PriceAdjuster.normalizeDate(f.code));
        assertEquals("0", g.stocks.get(1).market);
        // 10 x (1 + 0.1 + 0.2) + (0.5 - 8 x 0.2) = 11.9, and back
        assertEquals(11.9, Double.parseDouble(PriceAdjuster.adjustForward("10", f)), 1e-9);
        // Going backward undoes the forward step: 11.9 minus (0.5 minus 1.6) is 13, and 13 divided
        // by 1.3 is 10.
        assertEquals(10, Double.parseDouble(PriceAdjuster.adjustBackward("11.9", f)), 1e-9);
    }

    @Test
    public void pushQuoteDecodesAsTheManagerJoinsIt() throws Exception {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
            // The pushed text is gzip-compressed, and the decompressed text after its first "="
            // becomes field 7, as a pushed value joins the stored fields.
            out.write(("7=" + b93(980)).getBytes());
        }
        String pushed = new String(Compress.getDecompressByByteArray(zipped.toByteArray()));

        ConcurrentHashMap<String, String> fields = new ConcurrentHashMap<>();
        fields.put("1", "600000.sh");
        fields.put("5", "sh");
        fields.put("6", "1");
        // Field 11 carries 1000 and field 13 carries 990, which come out as the previous close
        // 10.00 and the open 9.90.
        fields.put("11", b93(1000));
        fields.put("13", b93(990));
        fields.put("8", b93(250000));
        fields.put("7", pushed.split("=", 2)[1]);
        QuoteDecoder.RawQuote raw = new QuoteDecoder.RawQuote();
        raw.fields = fields;
        ConcurrentHashMap<String, QuoteDecoder.RawQuote> map = new ConcurrentHashMap<>();
        map.put("600000.sh", raw);
        QuoteDecoder.RawQuote decoded = QuoteDecoder.decodeQuotes(map).get(0);
        assertEquals("600000.sh", decoded.symbol);

        Quote q = new Quote();
        for (Map.Entry<String, String> e : decoded.fields.entrySet()) {
            QuoteFields.setField(e.getKey(), q, e.getValue());
        }
        // computeDerived works out the change from the last and previous close: 9.80 minus 10.00
        // is -0.20, and -0.20 divided by 10.00 is -2.00%. Volume 250000 reads 2500.00 on the "sh"
        // scale.
        QuoteParser.computeDerived(q);
        QuoteFields.applyRules(q);
        QuoteFields.applyExtras(q);
        assertEquals("600000.sh", q.code);
        assertEquals("9.80", q.last);
        assertEquals("10.00", q.prevClose);
        assertEquals("9.90", q.open);
        assertEquals("-0.20", q.change);
        assertEquals("-2.00", q.changeRate);
        assertEquals("-", q.trend);
        assertEquals("2500.00", q.volume);
    }

    @Test
    public void snapshotAndDetailBodiesWithOrderBook() {
        String[] rec = new String[QuoteFields.KEYS.length];
        Arrays.fill(rec, "");
        // Positions follow QuoteFields.KEYS. Slots 39 and 40 hold the buy and sell books as
        // bracketed blocks of price=volume pairs.
        rec[0] = "20240105093000";
        rec[1] = "600000.sh";
        rec[5] = "sh";
        rec[6] = "1";
        rec[7] = b93(1050);
        rec[11] = b93(1000);
        rec[39] = "[{1049=500,1048=1200},{1047=300}]";
        rec[40] = "[{1051=100}]";
        String detail = String.join(F, rec);
        MarketData d = QuoteParser.parseQuoteDetail(new int[]{7, 11, 5, 6}, null, detail, "v3");
        Quote q = d.records.get(0);
        assertEquals("10.50", q.last);
        assertEquals("+0.50", q.change);
        // 10.50 against a previous close of 10.00 gives +0.50, and 0.50 divided by 10.00 gives
        // 5.00%.
        assertEquals("5.00", q.changeRate);
        assertEquals("20240105093000", q.timestamp);
        assertEquals(2, d.buyOrders.size());
        FieldRow top = d.buyOrders.get(0);
        assertEquals(Arrays.asList("1049", "1048"), top.keys);
        // Book keys keep the raw price text. The volumes are scaled: 500 becomes 5.00 and 1200
        // becomes 12.00.
        assertEquals(Arrays.asList("5.00", "12.00"), top.values);
        assertEquals(Arrays.asList("1.00"), d.sellOrders.get(0).values);

        // A second row carrying only a code still yields a record, and its trend is "!".
        MarketData two = QuoteParser.parse(null, new int[]{-2}, detail + R + "0" + F + "000001.sz", "v3");
        assertEquals("000001.sz", two.records.get(1).code);
        assertEquals("!", two.records.get(1).trend);
        assertEquals("10.50", QuoteParser.parseQuoteDetailV2(null, null, detail, "v3").records.get(0).last);
    }

    @Test
    public void hkBrokerQueueNamesFromTheParticipantSetting() {
        // The dictionary cache is cleared so that the participant setting is read afresh.
        DictionaryCache.dictionary = null;
        // the setting is still empty: no names, and no failure on this or a later call
        assertEquals(Arrays.asList(""), FieldListParser.parseFields("1234").get(0).values);
        RuntimeEnvironment.getApplication().getSharedPreferences("All_HK_Participant", Context.MODE_PRIVATE).edit()
                .putString("All_HK_Participant", "1234_1234" + F + "Broker A" + R + "5678_5679" + F + "Broker B").commit();
        FieldRow row = FieldListParser.parseFields("1234, 5679,9999").get(0);
        assertEquals(Arrays.asList("1234", "5679", "9999"), row.keys);
        // 5679 falls inside the range 5678 to 5679, and 9999 matches no range, so it gets an empty
        // name. The space after the comma is trimmed. Names found on this later call show that an
        // empty setting is not cached as the final dictionary.
        assertEquals(Arrays.asList("Broker A", "Broker B", ""), row.values);
    }

    @Test
    public void ticksAndTimelines() {
        NetMessage msg = new NetMessage();
        msg.body = row(1050, 500, 20240105, 1049) + R + row(1051, 0, 20240105, 1050);
        // The tick rows hold close, volume, date and average. The "it" value, decoded, becomes the
        // title.
        msg.values.put("it", b93(2));
        QuoteData ticks = TickParser.parseTicks(msg, "sh", "1");
        assertEquals("2", ticks.title);
        assertEquals("1050", ticks.items.get(0).close);
        assertEquals("5.00", ticks.items.get(0).volume);
        // A zero tick volume stays "0" rather than becoming the placeholder.
        assertEquals("0", ticks.items.get(1).volume);
        assertEquals("20240105", ticks.items.get(0).date);
        assertEquals("1049", ticks.items.get(0).average);

        TimelineJsonParser parser = new TimelineJsonParser();
        assertEquals("time,open,high,low,price,avg,volume,amount,openInterest", parser.joinFieldNames());
        String oneDay = "{\"systime\":\"20240105150000\",\"line\":[[\"202401050930\",10,10.2,9.9,10.1,10,500,5050,12.6],"
                + "[\"202401051130\",10.1,10.3,10,10.2,10.1,0,0,0],[\"202401051500\",10.2,10.4,10.1,10.3,10.2,100,1030,13]]}";
        QuoteData day = parser.parseTimeline(oneDay, "0", "cff", "1");
        assertEquals("10.1", day.items.get(0).close);
        // The open interest 12.6 is rounded to 13, and the zero-volume row gets the placeholder.
        assertEquals("13", day.items.get(0).openInterest);
        assertEquals("一", day.items.get(1).volume);
        assertEquals(Arrays.asList("09:30", "11:30", "15:00"), day.labels);

        String fiveDay = "{\"line\":[[\"202401050930\",1],[\"202401040930\",1],[\"202401041500\",1]]}";
        QuoteData five = parser.parseTimeline(fiveDay, "-4", "cff", "1");
        // In the "-4" mode, items are sorted by time even though the input begins with the later
        // day. The labels are the distinct dates in ascending order.
        assertEquals("202401040930", five.items.get(0).date);
        assertEquals(Arrays.asList("20240104", "20240105"), five.labels);
    }

    @Test
    public void aBadPairInAnOrderBlockIsSkippedAndTheOthersKept() {
        for (ArrayList<FieldRow> rows : List.of(BlockParser.parseBlocks("[{10.19=500,10.18,10.17=200}]", "", ""),
                BlockParser.parseBlocksAlt("[{10.19=500,10.18,10.17=200}]", "", ""))) {
            // The pair without "=" is skipped by both parsers, and the others keep their order.
            // Empty market and type leave the volumes unscaled.
            assertEquals(List.of("10.19", "10.17"), rows.get(0).keys);
            assertEquals(List.of("500", "200"), rows.get(0).values);
        }
    }

    @Test
    public void emptyOrMalformedBodiesGiveTheDocumentedResults() {
        // Non-JSON text, and JSON without a list, both give null records rather than an exception.
        assertNull(new CffQuoteParser().parseQuote("not json").records);
        assertNull(new CffQuoteParser().parseQuote("{\"date\":\"20240105\"}").records);
        assertNull(CffQuoteParser.parseSnapshot("{}", new String[0]).records);
        // An empty body gives an empty list, while a row holding only a date gives null items.
        assertTrue(KlineParser.parseKline("dayk ", "", "sh", "1").items.isEmpty());
        assertNull(KlineParser.parseKline("dayk", row(20240105), "sh", "1").items);
        assertNull(new KlineJsonParser().parseKline("{\"kline\":[]}", "cff", "1").items);
        StockGroup noFactors = AdjustFactorParser.parseAdjustFactors("{\"fq\":[{\"a\":\"2023-07-01\"}]}");
        assertNull(noFactors.name);
        assertTrue(noFactors.stocks.isEmpty());
        // A placeholder or null price adjusts to "0".
        assertEquals("0", PriceAdjuster.adjustForward("一", new StockKey()));
        assertEquals("0", PriceAdjuster.adjustBackward(null, new StockKey()));
        assertNull(BlockParser.parseBlocks("", "sh", "1"));
        assertNull(BlockParser.parseBlocksAlt(null, "sh", "1"));
        assertNull(FieldListParser.parseFields(""));
        assertNull(KeyValueParser.parseKeyValues("").map);
        NetMessage empty = new NetMessage();
        QuoteData noTicks = TickParser.parseTicks(empty, "sh", "1");
        assertNull(noTicks.items);
        assertNull(noTicks.title);
        assertNull(new TimelineJsonParser().parseTimeline("{\"line\":[[\"2024\"]]}", "-4", "cff", "1").labels);
        assertTrue(QuoteParser.parse(null, null, "", "v3").records.isEmpty());
        // parseQuoteDetailV2 refuses an empty body with IllegalArgumentException, while parse
        // returns empty records for the same input.
        try {
            QuoteParser.parseQuoteDetailV2(null, null, "", "v3");
            fail("an empty 10-level detail is refused");
        } catch (IllegalArgumentException expected) {
        }
        assertNull(Base93.getDecodeNumber(null));
        assertEquals("一", Base93.getDecodeNumber("一"));
        // Bytes that are not gzip data decompress to null.
        assertNull(Compress.getDecompressByByteArray("plain".getBytes()));
    }
}
