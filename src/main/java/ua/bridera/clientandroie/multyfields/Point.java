/*
 * Map point with double coordinates, a short description and a full address text, set in the
 * constructor but public and mutable.
 */
package ua.bridera.clientandroie.multyfields;

public class Point {
    public double lat;
    public double lng;
    public String  descr;
    public String fullAdres;
    public Point(double lat, double lng, String descr,String fullAdres) {
        this.lat = lat;
        this.lng = lng;
        this.descr = descr;
        this.fullAdres = fullAdres;
    }
}
