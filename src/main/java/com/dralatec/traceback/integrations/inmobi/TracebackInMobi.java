/*
 * Declares a final connector whose only behaviour is passing the Android context and agent to the
 * AbstractConnector constructor, plus public version constants.
 */
package com.dralatec.traceback.integrations.inmobi;

import android.content.Context;

import com.dralatec.traceback.IAgent;

@SuppressWarnings("unused")
public final class TracebackInMobi extends AbstractConnector {

    /**
     * Kept as plain dotted strings; nothing in this class reads or compares them.
     */
    public static final String SDK_MIN_SUPPORTED_VERSION = "7.0.0";
    public static final String SDK_MAX_SUPPORTED_VERSION = "7.2.1";
    public static final String CONNECTOR_VERSION = "3.0.2";
    public static final String MIN_AGENT_VERSION = "4.0.0";


    public TracebackInMobi(Context context, IAgent agent) {
        super(context, agent);
    }
}
