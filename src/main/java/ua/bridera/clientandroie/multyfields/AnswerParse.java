/*
 * Generic result holder that pairs a status string and a log text with a payload of any type T.
 */
package ua.bridera.clientandroie.multyfields;

public class AnswerParse <T> {
    public String status;
    public String log;
    public T serializableObject;

    public AnswerParse(String status, T object, String log) {
        this.status = status;
        this.log = log;
        this.serializableObject = object;
    }
}
