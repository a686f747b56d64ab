/*
 * Simple XML binding for an OrderCancel response, keeping only its optional Status text.
 */
package ua.bridera.clientandroie.serialized_objects;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "OrderCancel")
public class RespOCancelItem {

    @Element(name = "Status", required = false)
    public String status;

}
