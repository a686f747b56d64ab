/*
 * Simple XML binding for an OrderPay response, keeping only its optional TransactionId text.
 */
package ua.bridera.clientandroie.serialized_objects;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "OrderPay")
public class RespOPItem {

    @Element(name = "TransactionId", required = false)
    public String transactionId;

}
