/*
 * Simple XML binding for a Wallets element, collecting its inline Wallet children into a list of
 * wallet items.
 */
package ua.bridera.clientandroie.serialized_objects;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Wallets")
public class RespWalletsAll {

    @ElementList(inline = true, name = "Wallet", required = false)
    public List<RespWalletItem> respWalletItem;

}
