/*
 * Name text with a lang attribute, whose XML name is taken from the field since none is given.
 */
package ua.bridera.clientandroie.serialized_objects;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "Name")
public class RespOCProductItemName {
    @Attribute(required = false)
    public String lang;

    @Text(required = false)
    public String name;
}
