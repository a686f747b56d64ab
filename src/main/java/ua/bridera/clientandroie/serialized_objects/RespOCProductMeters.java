/*
 * Holds the Meter children of a Meters element as a list, which can be null when no Meter is
 * present.
 */
package ua.bridera.clientandroie.serialized_objects;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Meters")
public class RespOCProductMeters {

    @ElementList(inline = true, name = "Meter", required = false )
    public List<RespOCProductMeterItem> ocProductMeterItem;
}
