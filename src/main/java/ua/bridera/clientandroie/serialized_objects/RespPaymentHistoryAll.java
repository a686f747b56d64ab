/*
 * Simple XML binding for a PaymentHistory element; its Payment children are inline, so they sit
 * directly under the root.
 */
package ua.bridera.clientandroie.serialized_objects;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "PaymentHistory")
public class RespPaymentHistoryAll {

    @ElementList(inline = true, name = "Payment", required = false)
    public List<RespPaymentHistoryItem> respPaymentHistoryItem;

}
