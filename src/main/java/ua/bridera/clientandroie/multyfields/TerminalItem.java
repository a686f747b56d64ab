/*
 * One terminal's id, coordinates kept as strings, city, region, address and name.
 */
package ua.bridera.clientandroie.multyfields;

public class TerminalItem {
    public String terminalId;
    public String lat;
    public String lng;
    public String cityName;
    public String regionName;
    public String address;
    public String name;

}
