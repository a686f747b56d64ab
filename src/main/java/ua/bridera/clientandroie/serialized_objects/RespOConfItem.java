/*
 * Simple XML binding for an OrderConfirm response: an optional Status text and an optional nested
 * Wallets list.
 */
package ua.bridera.clientandroie.serialized_objects;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "OrderConfirm")
public class RespOConfItem {

    @Element(name = "Status", required = false)
    public String status;

    @Element(name = "Wallets", required = false)
    public RespWalletsAll walletsAll;


}
