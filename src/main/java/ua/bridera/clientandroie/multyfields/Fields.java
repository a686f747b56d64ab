/*
 * Plain holder of string properties for one input field: heading, mask, value, hint, filter, min
 * and max, autocomplete catalog and format.
 */
package ua.bridera.clientandroie.multyfields;

public class Fields {
    public String propHeading;
    public String propMask;
    public String propValue;
    public String propHint;
    public String propFilter;
    public String propMax;
    public String propMin;
    public String propAutocompleteCatalog;
    public String propFormat;
}
