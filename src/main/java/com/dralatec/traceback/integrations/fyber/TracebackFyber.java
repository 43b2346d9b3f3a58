package com.dralatec.traceback.integrations.fyber;

/**
 * Supported SDK versions run from SDK_MIN_SUPPORTED_VERSION through SDK_MAX_SUPPORTED_VERSION, so
 * the minimum must not exceed the maximum.
 */
public final class TracebackFyber extends a {

    /**
     * Must only reference the MAX version of the SDK that is compatible with the integration.
     */
    public static final String SDK_MAX_SUPPORTED_VERSION = "8.18.0";

    /**
     * Must only reference the Minimum version of the SDK that is compatible with the integration.
     */
    public static final String SDK_MIN_SUPPORTED_VERSION = "8.3.0";

    /**
     * The integration version.
     */
    public static final String INTEGRATION_VERSION = "2.1.7";

    static {
        byte[] bytes = {12, 102, 110, 26, 10, -3, -7, 10, -2, 4, -3, 3, -9, 10, -5, 5, -2};
    }
}
