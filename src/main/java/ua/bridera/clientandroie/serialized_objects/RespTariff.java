/*
 * Simple XML binding mapping a Tariff element's required text content to one string.
 */
package ua.bridera.clientandroie.serialized_objects;

import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "Tariff")
public class RespTariff {

    @Text(required = true)
    public String tariff;
}
