/*
 * Plain result holder with public fields and no logic; whoever receives it reads the response body
 * from reader.
 */
package ua.bridera.clientandroie.multyfields;

import java.io.Reader;

/**
 * Holds a status, a log text and a reader of the response body together.
 */
public class AnswerReader {
    public String status;
    public Reader reader;
    public String log;

    public AnswerReader(String status, Reader reader, String log) {
        this.status = status;
        this.reader = reader;
        this.log = log;
    }
}
