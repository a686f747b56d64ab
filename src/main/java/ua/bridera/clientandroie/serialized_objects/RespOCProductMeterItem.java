/*
 * Maps one Meter into strings: id, old and new values, unit, privileges, tariff and amount, plus
 * repeated Name entries with lang attributes.
 */
package ua.bridera.clientandroie.serialized_objects;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Meter")
public class RespOCProductMeterItem {

    @Element(required = false, name = "Id")
    public String id;

    /**
     * As with product names, this inline list sets no required flag and so is required by the
     * library default.
     */
    @ElementList(entry = "Name", inline = true)
    public ArrayList<RespOCProductItemName> names;

    @Element(required = false, name = "OldValue")
    public String oldValue;

    @Element(required = false, name = "NewValue")
    public String newValue;

    @Element(required = false, name = "Unit")
    public String unit;

    @Element(required = false, name = "Privileges")
    public String privileges;

    @Element(required = false, name = "Tariff")
    public String tariff;

    @Element(required = false, name = "Amount")
    public String amount;
}
