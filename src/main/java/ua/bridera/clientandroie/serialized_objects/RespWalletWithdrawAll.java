/*
 * Simple XML binding for a WalletWithdraw element, listing its inline Instrument children as
 * withdrawal instrument items.
 */
package ua.bridera.clientandroie.serialized_objects;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "WalletWithdraw")
public class RespWalletWithdrawAll {

    @ElementList(inline = true, name = "Instrument", required = false)
    public List<RespWalletWithdrawItem> respWalletItem;

}
