/*
 * Maps Authentication2: auth id, an activation value kept as text, and nested user info, each
 * optional and null when missing.
 */
package ua.bridera.clientandroie.serialized_objects;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Authentication2")
public class RespLoginAuth2 {
    @Element(required = false, name = "AuthId")
    public String authId;

    @Element(required = false, name = "IsActivated")
    public String isActivated;

    @Element(required = false, name = "UserInfo")
    public RespUserInfo respUserInfo;
}
