/*
 * Mutable latitude and longitude pair stored as doubles.
 */
package ua.bridera.clientandroie.multyfields;

public class FieldsGeo {
    public double lat;
    public double lng;

    public FieldsGeo(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }
}
