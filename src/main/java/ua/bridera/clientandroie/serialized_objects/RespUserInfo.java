/*
 * Simple XML binding for a UserInfo element bundling account state: plain text values plus nested
 * Cards, Notifications, Templates and Wallets elements, all optional.
 */
package ua.bridera.clientandroie.serialized_objects;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "UserInfo")
public class RespUserInfo {

    @Element(name = "ActiveServices", required = false)
    public String activeServices;

    @Element(name = "Cards", required = false)
    public RespCardsAll cardsAll;

    /**
     * Error and Message are optional like every other field, so a response may carry them
     * alongside the data fields or instead of them.
     */
    @Element(name = "Error", required = false)
    public String error;

    @Element(name = "Message", required = false)
    public String message;

    @Element(name = "Notifications", required = false)
    public RespNotifications respNotifications;

    @Element(name = "Templates", required = false)
    public RespTemplatesAll templatesAll;

    @Element(name = "Version", required = false)
    public String version;

    @Element(name = "Wallets", required = false)
    public RespWalletsAll walletsAll;

}
