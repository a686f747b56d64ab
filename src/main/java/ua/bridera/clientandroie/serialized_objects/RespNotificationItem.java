/*
 * One Notification element read from attributes: id, post date, new flag and title, all strings
 * and all optional, so any may be null.
 */
package ua.bridera.clientandroie.serialized_objects;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Notification")
public class RespNotificationItem {
    @Attribute(name = "Id", required = false )
    public String id;
    @Attribute(name = "DatePost", required = false )
    public String datePost;
    @Attribute(name = "IsNew", required = false )
    public String isNew;
    @Attribute(name = "Title", required = false )
    public String title;
}
