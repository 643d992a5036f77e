package com.elnezo.http;

import java.io.InputStream;
import java.util.Properties;

/**
 * Settings of the SDK's network layer, read from sdk.properties; a system property of the same
 * name overrides each one.
 */
public class HttpConfig {

    public static final boolean DEBUG = false;

    /** The server the SDK talks to, without a trailing "/". */
    public static final String SERVER_URL = setting("sdk.server.url");

    /** The key of the request encoding that the client and its server share. */
    public static final String PROTOCOL_KEY = setting("sdk.protocol.key");

    public static String setting(String name) {
        String value = System.getProperty(name);
        if (value != null) {
            return value;
        }
        Properties properties = new Properties();
        try (InputStream in = HttpConfig.class.getClassLoader().getResourceAsStream("sdk.properties")) {
            if (in != null) {
                properties.load(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return properties.getProperty(name, "");
    }
}
