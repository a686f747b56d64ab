/*
 * Reads the Body text of a NotificationContent element; null when Body is absent.
 */
package ua.bridera.clientandroie.serialized_objects;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "NotificationContent")
public class RespNotificationContent {

    @Element(required = false, name = "Body")
    public String body;
}
