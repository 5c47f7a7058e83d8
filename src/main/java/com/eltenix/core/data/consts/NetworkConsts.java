package com.eltenix.core.data.consts;

public class NetworkConsts {
    /** System property naming the main server, e.g. http://127.0.0.1:8080 for a stand-in. */
    public static final String MAIN_SERVER_PROPERTY = "eltenix.main.server";

    /** Read again at every SDK start (see readMainServer). */
    public static String MAIN_SERVER = readMainServer();

    public static String readMainServer() {
        return System.getProperty(MAIN_SERVER_PROPERTY, "https://api.eltenix.com");
    }
}
