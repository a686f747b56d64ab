/*
 * Simple XML fills the two public fields by reflection from each Entry element's attributes when
 * an autocomplete response is read.
 */
package ua.bridera.clientandroie.serialized_objects;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * One autocomplete entry, as attributes: <Entry Name="..." Value="..."/>. Each one is optional and
 * stays null when absent.
 */
@Root(name = "Entry")
public class RespEntry {
    @Attribute(name = "Name", required = false)
    public String name;

    @Attribute(name = "Value", required = false)
    public String value;
}
