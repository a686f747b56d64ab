/*
 * Simple XML binding for a ReAuthentication response: optional AppVersion and AuthId text plus a
 * nested UserInfo element, each null when absent.
 */
package ua.bridera.clientandroie.serialized_objects;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "ReAuthentication")
public class RespReAuthentication {

    @Element(name = "AppVersion", required = false)
    public String appVersion;

    @Element(name = "AuthId", required = false)
    public String authId;

    @Element(name = "UserInfo", required = false)
    public RespUserInfo respUserInfo;


}
