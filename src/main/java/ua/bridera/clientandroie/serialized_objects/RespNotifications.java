/*
 * Gathers the Notification children of a Notifications element into a list; no wrapper element
 * sits between them.
 */
package ua.bridera.clientandroie.serialized_objects;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Notifications")
public class RespNotifications {
    @ElementList(inline = true, name = "Notification", required = false )
    public List<RespNotificationItem> respNotificationItems;
}
