/*
 * Simple XML binding for one Payment entry: nine values come from XML attributes as raw strings,
 * and one optional Details child element maps to a nested object.
 */
package ua.bridera.clientandroie.serialized_objects;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Payment")
public class RespPaymentHistoryItem {

    @Attribute(name = "Account", required = false)
    public String account;

    /**
     * Amounts, totals and dates stay unparsed strings, so callers must convert them and handle
     * null when an attribute is missing.
     */
    @Attribute(name = "Amount", required = false)
    public String amount;

    @Attribute(name = "DatePost", required = false)
    public String datePost;

    @Attribute(name = "Description", required = false)
    public String description;

    @Attribute(name = "InstrumentValue", required = false)
    public String instrumentValue;

    @Element(name = "Details", required = false)
    public RespHistoryDetails respHistoryDetails;

    /**
     * The ServiceKey attribute is stored in a field named shortName, so code reading shortName
     * gets the service key text.
     */
    @Attribute(name = "ServiceKey", required = false)
    public String shortName;

    @Attribute(name = "StatusId", required = false)
    public String statusId;

    @Attribute(name = "Total", required = false)
    public String total;

    @Attribute(name = "TransactionId", required = false)
    public String transactionId;



}
