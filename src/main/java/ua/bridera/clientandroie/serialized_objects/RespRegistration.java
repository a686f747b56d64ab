/*
 * Simple XML binding for a SignUp.InputData response, carrying only optional Error and Message
 * texts.
 */
package ua.bridera.clientandroie.serialized_objects;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "SignUp.InputData")
public class RespRegistration {

    @Element(name = "Error", required = false)
    public String error;

    @Element(name = "Message", required = false)
    public String message;
}
