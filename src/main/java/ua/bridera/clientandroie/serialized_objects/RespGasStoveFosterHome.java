/*
 * Parses a GasStoveFosterHome element into two limit attribute strings and its Tariff children as
 * a list. All three are required, so XML lacking any of them fails to deserialize instead of
 * leaving null.
 */
package ua.bridera.clientandroie.serialized_objects;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "GasStoveFosterHome")
public class RespGasStoveFosterHome {

    @Attribute(name = "Limit1", required = true)
    public String lim1;

    @Attribute(name = "Limit2", required = true)
    public String lim2;

    @ElementList(inline = true, name = "Tariff", required = true)
    public List<RespTariff> respTariffs;
}
