/*
 * Simple XML binding for a Parameters element, holding its optional MetersOnly child as raw text.
 */
package ua.bridera.clientandroie.serialized_objects;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Parameters")
public class RespOCProductParameters {

    @Element(name = "MetersOnly", required = false)
    public String MetersOnly;

}
