// Stand-in servers: starts every stand-in of stubs/server on 127.0.0.1 (see the README).
package standin;

public final class StandIns {
    /** Starts each stand-in once; later calls do nothing. */
    public static synchronized void startAll() {
        QuoteLibraryServer.start();
        PushServer.start();
        QuotePacketServer.start();
        TradeServer.start();
    }
}
