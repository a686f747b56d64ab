/*
 * Maps an OrderCheck reply: instrument commissions, account info text, products, oblenergo tariffs
 * and the min and max amount limits.
 */
package ua.bridera.clientandroie.serialized_objects;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "OrderCheck")
public class RespOCItem {

    @Element(required = false, name = "InstrumentTypes")
    public RespOCInstrumTypes commissions;

    @Element(required = false, name = "AccountInfo")
    public String accountInfo;

    @Element(required = false, name = "Products")
    public RespOCProducts products;

    @Element(required = false, name = "OblenergoTariffs")
    public RespOblenergoTariffs respOblenergoTariffs;

    /**
     * The element names contain a dot, Amount.Min and Amount.Max, so they are given explicitly
     * rather than taken from the field names.
     */
    @Element(required = false, name = "Amount.Min")
    public String amountMin;

    @Element(required = false, name = "Amount.Max")
    public String amountMax;
}
