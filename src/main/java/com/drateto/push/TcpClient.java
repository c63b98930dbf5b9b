package com.drateto.push;

import com.drateto.util.Counter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * A push connection as TcpManager keeps it: the subscriber of one market key (or of several that
 * share its address), with the codes it should carry.
 */
final class TcpClient extends TcpSubscriber {
    String market;
    final String port;
    /** Counts connection losses; the failed address is passed on every second one. */
    Counter counter;

    TcpClient(String serverAddress, String port) {
        super(serverAddress, port);
        this.port = port;
    }

    /** Moves the client to another address, rebuilding its connection. */
    void setServerAddress(String address) {
        if (!address.equals(serverAddress)) {
            disconnect();
            serverAddress = address;
            reconnect();
        }
    }

    /** Adds codes to carry; the next subscribe sends them. */
    public void subscribeCodes(String[] codes) {
        wantedCodes.addAllAbsent(Arrays.asList(codes));
    }

    String[] getCodes() {
        return wantedCodes.toArray(new String[0]);
    }

    boolean containsCode(String code) {
        return wantedCodes.contains(code);
    }

    /** Stops carrying codes (the wire unsubscribe is unsubscribe(String[])). */
    void unsubscribe(List<String> codes) {
        wantedCodes.removeAll(codes);
    }

    /** The market key served, with its address. */
    Map<String, String> getCodeMap() {
        return Collections.singletonMap(market, serverAddress);
    }

    void reset() {
        reconnect();
    }

    /** Forgets what was subscribed, so that subscribe sends every code again. */
    void prepareResubscribe() {
        subscribedCodes.clear();
    }
}
