/*
 * Simple XML binding for one Template entry, built only from optional XML attributes kept as
 * strings; a missing attribute leaves its field null.
 */
package ua.bridera.clientandroie.serialized_objects;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Template")
public class RespTemplateItem {

    @Attribute(name = "DatePost", required = false)
    public String datePost;

    @Attribute(name = "MenuKey", required = false)
    public String menuKey;

    @Attribute(name = "Name", required = false)
    public String name;

    @Attribute(name = "ServiceName", required = false)
    public String serviceName;

    @Attribute(name = "TemplateId", required = false)
    public String templateId;

    @Attribute(name = "Amount", required = false)
    public String amount;

    @Attribute(name = "MenuId", required = false)
    public String menuId;

    /**
     * Notify, NotifyEmail, NotifyPhone, NotifyPeriod and NextNotifyDate are read as independent
     * attributes; nothing here checks them against each other.
     */
    @Attribute(name = "Notify", required = false)
    public String notify;

    @Attribute(name = "NotifyEmail", required = false)
    public String notifyEmail;

    @Attribute(name = "NotifyPhone", required = false)
    public String notifyPhone;

    @Attribute(name = "NotifyPeriod", required = false)
    public String notifyPeriod;

    @Attribute(name = "NextNotifyDate", required = false)
    public String nextNotifyDate;

    /**
     * Fields arrives as a single attribute string; any inner structure is left for callers to
     * parse.
     */
    @Attribute(name = "Fields", required = false)
    public String fields;


}
