/*
 * Plain holder with public fields; the constructor stores number and name without checking them.
 */
package ua.bridera.clientandroie.multyfields;

/**
 * A row of the months table: the month number and its name.
 */
public class Month {

    public int number;
    public String name;

    public Month(int number, String name) {
        this.number = number;
        this.name = name;
    }
}
