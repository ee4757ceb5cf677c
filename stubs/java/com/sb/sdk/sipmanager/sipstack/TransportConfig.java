package com.sb.sdk.sipmanager.sipstack;

/*
 * Stand-in for the native SIP library's Java binding class TransportConfig (a transport's settings: the local port (0 = any free one) and QoS marking).
 * A plain value holder: the replacement (Endpoint, Account, Call) reads what it needs from it.
 */

/**
 * <h2>TransportConfig</h2>
 * <p>A transport's settings: the local port (0 = any free one) and QoS marking.</p>
 */
public class TransportConfig {
    private long port;
    private QosParams qosParams = new QosParams();

    public TransportConfig() {
    }

    public long getPort() {
        return port;
    }

    public void setPort(long port) {
        this.port = port;
    }

    public QosParams getQosParams() {
        return qosParams;
    }

    public void setQosParams(QosParams qosParams) {
        this.qosParams = qosParams;
    }
}
