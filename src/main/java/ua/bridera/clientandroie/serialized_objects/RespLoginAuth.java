/*
 * Reads an Authentication element's salt, server key and app version as strings; each is optional
 * and stays null when absent.
 */
package ua.bridera.clientandroie.serialized_objects;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Authentication")
public class RespLoginAuth {

    @Element(required = false, name = "Salt")
    public String salt;

    @Element(required = false, name = "ServerKey")
    public String serverKey;

    @Element(required = false, name = "AppVersion")
    public String appVersion;
}
