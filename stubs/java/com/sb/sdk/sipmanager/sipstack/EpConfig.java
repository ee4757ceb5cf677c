package com.sb.sdk.sipmanager.sipstack;

/*
 * Stand-in for the native SIP library's Java binding class EpConfig (the endpoint settings given to Endpoint.libInit (logging and user agent)).
 * A plain value holder: the replacement (Endpoint, Account, Call) reads what it needs from it.
 */

/**
 * <h2>EpConfig</h2>
 * <p>The endpoint settings given to Endpoint.libInit (logging and user agent).</p>
 */
public class EpConfig {
    private LogConfig logConfig = new LogConfig();
    private UaConfig uaConfig = new UaConfig();

    public EpConfig() {
    }

    public LogConfig getLogConfig() {
        return logConfig;
    }

    public void setLogConfig(LogConfig logConfig) {
        this.logConfig = logConfig;
    }

    public UaConfig getUaConfig() {
        return uaConfig;
    }

    public void setUaConfig(UaConfig uaConfig) {
        this.uaConfig = uaConfig;
    }
}
