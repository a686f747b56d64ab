/*
 * Plain result holder with public, mutable fields and no logic; the constructor only stores what
 * it is given, so callers check status before touching connection.
 */
package ua.bridera.clientandroie.multyfields;

import java.net.HttpURLConnection;

/**
 * Holds a status, a log text and an open connection together. The connection is null unless the
 * status is "TRUE".
 */
public class AnswerConnection {
    public String status;
    public HttpURLConnection connection;
    public String log;

    public AnswerConnection(String status, HttpURLConnection connection, String log) {
        this.status = status;
        this.connection = connection;
        this.log = log;
    }
}
