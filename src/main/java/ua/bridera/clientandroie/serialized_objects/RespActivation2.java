/*
 * Simple XML mapping of an Activation2 element into an app id, auth id and nested user info;
 * absent children leave fields null.
 */
package ua.bridera.clientandroie.serialized_objects;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Activation2")
public class RespActivation2 {

    @Element(required = false, name = "AppId")
    public String appId;

    @Element(required = false, name = "AuthId")
    public String authId;

    @Element(required = false, name = "UserInfo")
    public RespUserInfo respUserInfo;
}
