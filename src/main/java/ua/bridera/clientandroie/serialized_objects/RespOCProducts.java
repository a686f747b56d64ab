/*
 * Simple XML binding for a Products element whose inline Product children go straight into one
 * list, with no wrapper element.
 */
package ua.bridera.clientandroie.serialized_objects;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Products")
public class RespOCProducts {

    @ElementList(inline = true, name = "Product", required = false)
    public List<RespOCProductItem> ocProductItems;

}
