/*
 * Card and wallet values from an InstrumentTypes element, read as plain strings, each null if the
 * server omits it.
 */
package ua.bridera.clientandroie.serialized_objects;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "InstrumentTypes")
public class RespOCInstrumTypes {

    @Element(required = false, name = "Card")
    public String card;

    @Element(required = false, name = "Wallet")
    public String wallet;
}
