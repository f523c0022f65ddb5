package com.taldatec.yueta.request;

import java.util.List;

public interface MessageListener {
    void onConnected(String host, int port);

    void onDisconnected(List unsent, List requests);
}
