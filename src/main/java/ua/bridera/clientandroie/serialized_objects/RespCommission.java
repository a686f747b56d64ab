/*
 * Unwraps a CommissionGet element to its InstrumentTypes child, giving card and wallet commission
 * strings.
 */
package ua.bridera.clientandroie.serialized_objects;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "CommissionGet")
public class RespCommission {

    @Element(required = false, name = "InstrumentTypes")
    public RespOCInstrumTypes commissions;
}
