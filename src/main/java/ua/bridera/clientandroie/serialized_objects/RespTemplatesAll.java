/*
 * Simple XML binding for a Templates element, collecting its inline Template children into one
 * list of items.
 */
package ua.bridera.clientandroie.serialized_objects;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Templates")
public class RespTemplatesAll {

    @ElementList(inline = true, name = "Template", required = false)
    public List<RespTemplateItem> respTemplateItem;

}
