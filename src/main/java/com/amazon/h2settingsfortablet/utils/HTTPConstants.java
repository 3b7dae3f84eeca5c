package com.amazon.h2settingsfortablet.utils;

/**
 * Class containing HTTP-specific constants.
 */
public final class HTTPConstants {
    /**
     * Method GET.
     */
    public static final String GET = "GET";

    /**
     * Method POST.
     */
    public static final String POST = "POST";

    /**
     * Content-Type key.
     */
    public static final String CONTENT_TYPE = "Content-Type";

    /**
     * Accepted key.
     */
    public static final String ACCEPT = "accept";

    /**
     * Request key.
     */
    public static final String REQUEST = "x-requested-with";

    /**
     * Encoding key.
     */
    public static final String ENCODING = "content-encoding";

    /**
     * Property value for Content-Type.
     */
    public static final String CONTENT_TYPE_PROPERTY = "application/json; charset=UTF-8";

    /**
     * Property value for Accepted.
     */
    public static final String ACCEPT_VALUE_JSON = "application/json, text/javascript, */*";

    /**
     * Property value for Request.
     */
    public static final String REQUEST_PROPERTY = "XMLHttpRequest";

    /**
     * Connection key.
     */
    public static final String CONNECTION = "connection";

    /**
     * Property value for Connection.
     */
    public static final String CONNECTION_PROPERTY = "keep-alive";

    /**
     * Property value for Encoding.
     */
    public static final String ENCODING_VALUE_AMAZON = "amz-1.0";

    /**
     * Private Constructor.
     */
    private HTTPConstants() {

    }
}
