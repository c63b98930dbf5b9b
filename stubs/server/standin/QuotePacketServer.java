// Stand-in for the quote packet server that the app's screens reach through BatchRequest and
// PacketResponse (settings quote_server, 127.0.0.1:17102). It answers 2939, 2940, 2941, 2971, 2990,
// 3214 and 3215 from stubs/data: instruments.csv, cdr_links.csv and a day of ticks derived from each
// instrument's open, high, low, last and volume. Frames: per packet int id, int body length, body;
// the client half-closes after its packets and gets one reply frame per packet, in order.
package standin;

import com.android.dazhihui.cache.Packet;
import com.android.dazhihui.cache.PacketReader;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Serves the app's quote packets from fixed files over loopback, with one daemon thread per
 * connection that reads frames until the client half-closes. Every price, tick and order book is
 * computed from a single row of instruments.csv rather than from live trading, so repeated
 * requests for an instrument get the same day.
 */
public final class QuotePacketServer {
    public static final int PORT = 17102;
    private static final int BUY = 0x80000000;
    private static ServerSocket server;

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
        } catch (IOException e) {
            server = null;
            throw new IllegalStateException("quote packet server on " + PORT, e);
        }
        ServerSocket listening = server;
        daemon(() -> {
            while (!listening.isClosed()) {
                try {
                    Socket socket = listening.accept();
                    daemon(() -> serve(socket));
                } catch (IOException closed) {
                    return;
                }
            }
        });
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work, "quote-packet-server");
        thread.setDaemon(true);
        thread.start();
    }

    private static void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            while (true) {
                int id;
                try {
                    id = in.readInt();
                } catch (EOFException end) {
                    return;
                }
                byte[] body = new byte[in.readInt()];
                in.readFully(body);
                byte[] reply = answer(id, new PacketReader(body)).getData();
                out.writeInt(id);
                out.writeInt(reply.length);
                out.write(reply);
                out.flush();
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    static Packet answer(int id, PacketReader in) {
        Packet out = new Packet(id);
        switch (id) {
            case 2939: {
                String code = in.readString();
                Map<String, String> row = find(code);
                if (row != null) {
                    staticInfo(out, code, row);
                }
                break;
            }
            case 2940: {
                Map<String, String> row = find(in.readString());
                if (row != null) {
                    quote(out, row);
                }
                break;
            }
            case 2971: {
                Map<String, String> row = find(in.readString());
                in.readInt();
                int count = Math.abs(in.readShort());
                if (row != null) {
                    int[][] ticks = ticks(row);
                    out.writeInt(ticks.length);
                    writeTicks(out, ticks, Math.max(0, ticks.length - count), ticks.length);
                }
                break;
            }
            case 2941: {
                Map<String, String> row = find(in.readString());
                int cursor = in.readInt();
                int count = Math.abs(in.readShort());
                if (row != null) {
                    int[][] ticks = ticks(row);
                    int end = cursor < 0 ? ticks.length : Math.min(cursor, ticks.length);
                    int begin = Math.max(0, end - count);
                    out.writeByte(0);
                    out.writeInt(begin > 0 ? begin : -1);
                    writeTicks(out, ticks, begin, end);
                }
                break;
            }
            case 2990: {
                int market = in.readShort();
                int mask = in.readInt();
                in.readByte();
                in.readByte();
                List<Map<String, String>> rows = new ArrayList<>();
                for (Map<String, String> row : Instruments.all()) {
                    String cdr = row.get("cdr");
                    if (market == 64 && !cdr.equals("-") || market == 60 && cdr.equals("sh") || market == 62 && cdr.equals("sz")) {
                        rows.add(row);
                    }
                }
                int start = in.readShort();
                List<Map<String, String>> page = rows.subList(Math.min(start, rows.size()), Math.min(start + in.readShort(), rows.size()));
                out.writeShort(market);
                out.writeInt(mask);
                out.writeShort(rows.size());
                out.writeShort(page.size());
                for (Map<String, String> row : page) {
                    marketRow(out, row, mask);
                }
                break;
            }
            case 3214: {
                String code = in.readString();
                List<Map<String, String>> links = new ArrayList<>();
                for (Map<String, String> link : Instruments.read("cdr_links.csv")) {
                    if (link.get("cdr").equals(bare(code))) {
                        links.add(link);
                    }
                }
                out.writeString(code);
                for (Map<String, String> link : page(out, links, in.readShort(), in.readShort())) {
                    listRow(out, find(link.get("code")));
                    out.writeInt(Math.round(Float.parseFloat(link.get("ldxs")) * 100));
                }
                break;
            }
            case 3215: {
                int type = in.readShort();
                List<Map<String, String>> rows = new ArrayList<>();
                for (Map<String, String> row : Instruments.all()) {
                    // Only type 1 returns rows, and then every Hong Kong instrument; any other
                    // type gets a total of zero and no rows.
                    if (type == 1 && row.get("market").equals("hk")) {
                        rows.add(row);
                    }
                }
                out.writeShort(type);
                for (Map<String, String> row : page(out, rows, in.readShort(), in.readShort())) {
                    listRow(out, row);
                }
                break;
            }
            // Any other packet id gets a reply frame with an empty body rather than an error.
            default:
                break;
        }
        return out;
    }

    /** Writes short total, short start, short count and returns the rows of that page. */
    private static List<Map<String, String>> page(Packet out, List<Map<String, String>> rows, int start, int count) {
        List<Map<String, String>> page = rows.subList(Math.min(start, rows.size()), Math.min(start + count, rows.size()));
        out.writeShort(rows.size());
        out.writeShort(start);
        out.writeShort(page.size());
        return page;
    }

    private static void staticInfo(Packet out, String code, Map<String, String> row) {
        out.writeString(code);
        out.writeString(row.get("name"));
        out.writeByte(Integer.parseInt(row.get("type")));
        out.writeByte(Integer.parseInt(row.get("decimals")));
        // This is a fixed zero, as are the other zero fields and the empty string below, instead
        // of a value from the data files.
        out.writeShort(0);
        out.writeInt(Instruments.scaled(row, "prevClose"));
        out.writeInt(Instruments.scaled(row, "limitUp"));
        out.writeInt(Instruments.scaled(row, "limitDown"));
        out.writeInt(Instruments.scaled(row, "open"));
        out.writeInt(0); // other previous close (used for types 5, 7, 8, 17)
        out.writeByte(0);
        out.writeInt(0);
        out.writeByte(Integer.parseInt(row.get("tier")));
        out.writeShort(row.get("mode").equals("T") ? 1 << 13 : 0);
        out.writeInt(0);
        out.writeString("");
        out.writeShort(0);
        out.writeByte(row.get("mode").charAt(0));
    }

    /** 2940: type byte, then latest, open, high, low, deal count, volume, last deal volume, ask, bid. */
    private static void quote(Packet out, Map<String, String> row) {
        int type = Integer.parseInt(row.get("type"));
        int last = Instruments.scaled(row, "last");
        int[][] ticks = ticks(row);
        out.writeByte(type);
        out.writeInt(last);
        out.writeInt(Instruments.scaled(row, "open"));
        out.writeInt(Instruments.scaled(row, "high"));
        out.writeInt(Instruments.scaled(row, "low"));
        out.writeInt(ticks.length);
        out.writeInt(Integer.parseInt(row.get("volume")));
        out.writeInt(ticks[ticks.length - 1][2]);
        // Ask and bid are always one price step above and below the latest. The ten book levels
        // below are made up the same way, with sizes of level × 1000 for sells and level × 1200
        // for buys.
        out.writeInt(last + 1);
        out.writeInt(last - 1);
        if (type == 1) {
            out.writeInt(0);
            out.writeInt(Instruments.scaled(row, "prevClose"));
            out.writeInt(0);
        }
        out.writeShort(0);
        out.writeShort(10);
        // five sell levels, farthest first, then five buy levels, nearest first; one price step apart
        for (int level = 5; level >= 1; level--) {
            out.writeInt(last + level);
            out.writeInt(level * 1000);
        }
        for (int level = 1; level <= 5; level++) {
            out.writeInt(last - level);
            out.writeInt(level * 1200);
        }
    }

    /** One row of 3215 (and the start of a 3214 row): code, name, decimals, previous close, latest. */
    private static void listRow(Packet out, Map<String, String> row) {
        out.writeString(fullCode(row));
        out.writeString(row.get("name"));
        out.writeByte(Integer.parseInt(row.get("decimals")));
        out.writeInt(Instruments.scaled(row, "prevClose"));
        out.writeInt(Instruments.scaled(row, "last"));
    }

    /**
     * One row of 2990: code, name, decimals, type, previous close, latest, then per bit of the mask:
     * 0x8 5-minute change (0.01%), 0x10 turnover, 0x20 buy amount, 0x40 sell amount (yuan),
     * 0x80 loanable byte, 0x100 turnover rate (0.01%), 0x8000 note byte.
     */
    private static void marketRow(Packet out, Map<String, String> row, int mask) {
        int[][] ticks = ticks(row);
        long bought = 0;
        long sold = 0;
        for (int[] tick : ticks) {
            long amount = (long) (tick[1] & ~BUY) * tick[2];
            if ((tick[1] & BUY) != 0) {
                bought += amount;
            } else {
                sold += amount;
            }
        }
        long scale = (long) Math.pow(10, Integer.parseInt(row.get("decimals")));
        int last = ticks[ticks.length - 1][1] & ~BUY;
        int before = ticks[ticks.length - 6][1] & ~BUY;
        out.writeString(fullCode(row));
        out.writeString(row.get("name"));
        out.writeByte(Integer.parseInt(row.get("decimals")));
        out.writeByte(Integer.parseInt(row.get("type")));
        out.writeInt(Instruments.scaled(row, "prevClose"));
        out.writeInt(Instruments.scaled(row, "last"));
        if ((mask & 0x8) != 0) {
            out.writeInt((int) Math.round((last - before) * 10000.0 / before));
        }
        if ((mask & 0x10) != 0) {
            out.writeInt((int) ((bought + sold) / scale));
        }
        if ((mask & 0x20) != 0) {
            out.writeInt((int) (bought / scale));
        }
        if ((mask & 0x40) != 0) {
            out.writeInt((int) (sold / scale));
        }
        if ((mask & 0x80) != 0) {
            out.writeByte(0);
        }
        if ((mask & 0x100) != 0) {
            out.writeInt(0);
        }
        if ((mask & 0x8000) != 0) {
            out.writeByte(0);
        }
    }

    /** Writes short count, then the ticks from end-1 down to begin (newest first). */
    private static void writeTicks(Packet out, int[][] ticks, int begin, int end) {
        out.writeShort(end - begin);
        for (int i = end - 1; i >= begin; i--) {
            out.writeInt(ticks[i][0]);
            out.writeInt(ticks[i][1]);
            out.writeInt(ticks[i][2]);
        }
    }

    /**
     * The day's ticks, oldest first, one a minute from 09:30 to 11:29 and 13:00 to 14:59: {time
     * HHMMSS, price with the top bit set for a buy, volume}. The price goes in straight lines from
     * open to high, low and last; the volumes add up to the day's volume.
     */
    static int[][] ticks(Map<String, String> row) {
        // The ticks are synthesized, not recorded: 240 of them on straight legs between the row's
        // prices. Volumes are split by the weight 1 + i*37 % 11, and the last tick takes whatever
        // is left, so the sum is exact. For example, tick 1 weighs 1 + 37 % 11 = 5.
        int count = 240;
        int[] path = {Instruments.scaled(row, "open"), Instruments.scaled(row, "high"),
                Instruments.scaled(row, "low"), Instruments.scaled(row, "last")};
        long volume = Long.parseLong(row.get("volume"));
        int weights = 0;
        for (int i = 0; i < count; i++) {
            weights += 1 + i * 37 % 11;
        }
        int[][] ticks = new int[count][];
        int previous = Instruments.scaled(row, "prevClose");
        long left = volume;
        for (int i = 0; i < count; i++) {
            int minute = i < 120 ? 570 + i : 780 + i - 120;
            double at = i * 3.0 / (count - 1);
            int leg = Math.min(2, (int) at);
            int price = (int) Math.round(path[leg] + (path[leg + 1] - path[leg]) * (at - leg));
            boolean buy = price > previous || price == previous && i % 2 == 0;
            int size = i == count - 1 ? (int) left : (int) (volume * (1 + i * 37 % 11) / weights);
            left -= size;
            ticks[i] = new int[]{minute / 60 * 10000 + minute % 60 * 100, buy ? price | BUY : price, size};
            previous = price;
        }
        return ticks;
    }

    /** The instrument of a code with or without a market prefix (SH600000, SO430047) or suffix (600000.sh). */
    private static Map<String, String> find(String code) {
        return Instruments.find(bare(code));
    }

    private static String bare(String code) {
        return code.replaceFirst("^[A-Za-z]+", "").replaceFirst("\\..*$", "");
    }

    /** The code the lists serve: market prefix SH, SZ, HK or SO (NEEQ) and the code. */
    private static String fullCode(Map<String, String> row) {
        String market = row.get("market");
        return (market.equals("nq") ? "SO" : market.toUpperCase()) + row.get("code");
    }
}
