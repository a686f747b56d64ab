/*
 * Simple XML binding for a SignUp.ConfirmCode response, giving an optional AppId and the nested
 * UserInfo element.
 */
package ua.bridera.clientandroie.serialized_objects;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "SignUp.ConfirmCode")
public class RespRegistrated {

    @Element(name = "AppId", required = false)
    public String appId;

    @Element(name = "UserInfo", required = false)
    public RespUserInfo respUserInfo;

}
