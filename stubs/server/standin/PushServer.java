// Stand-in for the quote library's push servers (the "tcp..." keys of the echo lists), on
// 127.0.0.1:17104: an embedded MQTT broker (moquette) and a publisher that sends, on the topic of
// each subscribed code of stubs/data/instruments.csv, gzip-compressed "id=value" updates
// (U+0002-separated; numbers in Base93 where the library's QuoteDecoder decodes them).
package standin;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptConnectionLostMessage;
import io.moquette.interception.messages.InterceptDisconnectMessage;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.moquette.interception.messages.InterceptUnsubscribeMessage;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

public final class PushServer {
    public static final int PORT = 17104;
    /** Milliseconds between two rounds of updates. */
    static final long PERIOD = 200;
    /** Each subscribed topic (a code such as "600000.sh") with the clients subscribed to it. */
    static final Map<String, Set<String>> TOPICS = new ConcurrentHashMap<>();
    /** Per code: the last price (scaled by its decimals) and the volume so far (publisher thread only). */
    static final Map<String, long[]> STATE = new ConcurrentHashMap<>();
    static final Random RANDOM = new Random();
    private static Server broker;

    public static synchronized void start() {
        if (broker != null) {
            return;
        }
        Properties config = new Properties();
        config.setProperty("host", "127.0.0.1");
        config.setProperty("port", String.valueOf(PORT));
        config.setProperty("websocket_port", "disabled");
        config.setProperty("allow_anonymous", "true");
        config.setProperty("persistence_enabled", "false");
        config.setProperty("telemetry_enabled", "false");
        broker = new Server();
        try {
            broker.startServer(new MemoryConfig(config), List.of(new Subscriptions()));
        } catch (IOException e) {
            throw new IllegalStateException("port " + PORT, e);
        }
        ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(task -> {
            Thread thread = new Thread(task, "push stand-in");
            thread.setDaemon(true);
            return thread;
        });
        timer.scheduleAtFixedRate(PushServer::publish, PERIOD, PERIOD, TimeUnit.MILLISECONDS);
    }

    /** The running broker (its clients can be listed and dropped). */
    public static Server broker() {
        return broker;
    }

    /** One update on the topic of each subscribed code that is an instrument. */
    static void publish() {
        for (Map.Entry<String, Set<String>> topic : TOPICS.entrySet()) {
            Map<String, String> row = QuoteFeed.find(topic.getKey());
            if (row != null && !topic.getValue().isEmpty()) {
                broker.internalPublish(MqttMessageBuilders.publish().topicName(topic.getKey()).qos(MqttQoS.AT_MOST_ONCE)
                        .retained(false).payload(Unpooled.wrappedBuffer(gzip(update(topic.getKey(), row)))).build(), "standin");
            }
        }
    }

    /**
     * A trade: the last price moves at most one tick, within the day's low and high, and volume
     * grows by some lots. Fields: 0 time, 7 last, 8 volume.
     */
    static String update(String code, Map<String, String> row) {
        long[] state = STATE.computeIfAbsent(code, c -> new long[] {Instruments.scaled(row, "last"), Long.parseLong(row.get("volume"))});
        state[0] = Math.max(Instruments.scaled(row, "low"), Math.min(Instruments.scaled(row, "high"), state[0] + RANDOM.nextInt(3) - 1));
        state[1] += 100 * (1 + RANDOM.nextInt(10));
        return "0=" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + QuoteFeed.FIELD + "7="
                + QuoteFeed.b93(state[0]) + QuoteFeed.FIELD + "8=" + QuoteFeed.b93(state[1]);
    }

    static byte[] gzip(String text) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /** Keeps TOPICS as the clients subscribe, unsubscribe and go away. */
    static final class Subscriptions extends AbstractInterceptHandler {
        @Override
        public String getID() {
            return "standin";
        }

        @Override
        public void onSubscribe(InterceptSubscribeMessage message) {
            TOPICS.computeIfAbsent(message.getTopicFilter(), topic -> ConcurrentHashMap.newKeySet()).add(message.getClientID());
        }

        @Override
        public void onUnsubscribe(InterceptUnsubscribeMessage message) {
            drop(message.getTopicFilter(), message.getClientID());
        }

        @Override
        public void onDisconnect(InterceptDisconnectMessage message) {
            TOPICS.keySet().forEach(topic -> drop(topic, message.getClientID()));
        }

        @Override
        public void onConnectionLost(InterceptConnectionLostMessage message) {
            TOPICS.keySet().forEach(topic -> drop(topic, message.getClientID()));
        }

        @Override
        public void onSessionLoopError(Throwable error) {
            error.printStackTrace();
        }

        static void drop(String topic, String client) {
            Set<String> clients = TOPICS.get(topic);
            if (clients != null) {
                clients.remove(client);
            }
        }
    }
}
