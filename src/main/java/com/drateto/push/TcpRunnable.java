/*
 * Runs one connect-or-resubscribe step for the TcpClient handed over through setClient. If the
 * client is already connected, execute resubscribes it. Otherwise it only connects, and only when
 * the client has a server address; it does not subscribe in that branch.
 */
package com.drateto.push;

import android.text.TextUtils;

import com.drateto.log.HciLog;

public class TcpRunnable {
    private final String tag;
    TcpClient client;

    public TcpRunnable() {
        tag = TcpRunnable.class.getSimpleName();
    }

    /**
     * Must be called before execute, because execute calls client.isConnected outside any catch
     * and a null client would throw there.
     */
    public final void setClient(TcpClient mTcpClient) {
        client = mTcpClient;
        HciLog.info(tag, "Ds2Runable:Ds2Runable: [00088888]=" + mTcpClient.type + mTcpClient.wantedCodes + " " + mTcpClient.serverAddress);
    }

    public final void execute() {
        try {
            HciLog.info(tag, "Ds2Runable:run: [rrrrrr]=" + client.type + client.wantedCodes + " ccc=  " + client.serverAddress);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Connected case: prepareResubscribe runs first, then subscribe on the same client object;
        // any exception is only printed.
        if (client.isConnected()) {
            try {
                HciLog.error(tag, "Ds2Runablesubscribe:连线存在,重新订阅----" + client.type + client.wantedCodes + " ccc=  " + client.serverAddress);
                TcpClient tmpClient = client;
                client.prepareResubscribe();
                tmpClient.subscribe();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With a null or empty address no connect is attempted, and execute ends after the log
            // line.
            if (!TextUtils.isEmpty(client.serverAddress)) {
                try {
                    client.connect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                HciLog.info(tag, "Ds2Runable:subscriberun: [ttttt00]=" + client.type + client.wantedCodes + " ccc=  " + client.serverAddress);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
