/*
 * Simple XML binding for a WalletStatement element whose inline Movement children form a list of
 * wallet history items.
 */
package ua.bridera.clientandroie.serialized_objects;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "WalletStatement")
public class RespWalletHistoryAll {

    @ElementList(inline = true, name = "Movement", required = false)
    public List<RespWalletHistoryItem> respWalletHistoryItem;

}
