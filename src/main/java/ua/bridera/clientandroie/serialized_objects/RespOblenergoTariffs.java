/*
 * Simple XML binding for an OblenergoTariffs element with four nested tariff elements, one for
 * each stove and home combination.
 */
package ua.bridera.clientandroie.serialized_objects;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "OblenergoTariffs")
public class RespOblenergoTariffs {

    /**
     * Each of the four children is marked required, so a response missing any one fails to
     * deserialize instead of leaving a null field.
     */
    @Element(name = "ElectricStoveFosterHome", required = true)
    public RespElectricStoveFosterHome respElectricStoveFosterHome;

    @Element(name = "ElectricStoveHome", required = true)
    public RespElectricStoveHome respElectricStoveHome;

    @Element(name = "GasStoveFosterHome", required = true)
    public RespGasStoveFosterHome respGasStoveFosterHome;

    @Element(name = "GasStoveHome", required = true)
    public RespGasStoveHome respGasStoveHome;

}
