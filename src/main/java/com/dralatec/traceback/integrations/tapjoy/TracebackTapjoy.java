/*
 * Declares a final connector that hands its Android context and agent straight to the
 * AbstractConnector constructor and publishes version strings as constants.
 */
package com.dralatec.traceback.integrations.tapjoy;

import android.content.Context;

import com.dralatec.traceback.IAgent;

@SuppressWarnings("unused")
public final class TracebackTapjoy extends AbstractConnector {

    /**
     * Plain dotted strings; this class itself never reads or compares them.
     */
    public static final String SDK_MIN_SUPPORTED_VERSION = "11.8.0";
    public static final String SDK_MAX_SUPPORTED_VERSION = "12.2.0";
    public static final String CONNECTOR_VERSION = "4.0.2";
    public static final String MIN_AGENT_VERSION = "4.0.0";

    public TracebackTapjoy(Context context, IAgent agent) {
        super(context, agent);
    }
}
