/*
 * Collects the Card children of a Cards element into RespCardItem objects; inline means no wrapper
 * element sits between them.
 */
package ua.bridera.clientandroie.serialized_objects;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Cards")
public class RespCardsAll {

    @ElementList(inline = true, name = "Card", required = false)
    public List<RespCardItem> respCardItem;
}
