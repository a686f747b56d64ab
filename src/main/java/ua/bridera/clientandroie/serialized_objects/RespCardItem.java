/*
 * Maps one Card element whose data lives entirely in attributes: id, expiry, alias, status id and
 * pan. Every attribute is optional, so missing ones leave null strings.
 */
package ua.bridera.clientandroie.serialized_objects;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Card")
public class RespCardItem {
    @Attribute(name = "CardId", required = false)
    public String cardId;

    @Attribute(name = "Expire", required = false)
    public String expire;

    @Attribute(name = "Alias", required = false)
    public String alias;

    @Attribute(name = "StatusId", required = false)
    public String statusId;

    @Attribute(name = "Pan", required = false)
    public String pan;
}
