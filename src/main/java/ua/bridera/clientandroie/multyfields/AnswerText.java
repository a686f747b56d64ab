/*
 * Plain result holder with public fields and no logic; the constructor stores the three values as
 * given.
 */
package ua.bridera.clientandroie.multyfields;

/**
 * Holds a status, a log text and a text result together.
 */
public class AnswerText {
    public String status;
    public String text;
    public String log;

    public AnswerText(String status, String text, String log) {
        this.status = status;
        this.text = text;
        this.log = log;
    }
}
