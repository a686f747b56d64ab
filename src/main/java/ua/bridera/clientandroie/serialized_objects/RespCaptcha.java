/*
 * Reads a SignUp.Captcha element into captcha, message and error strings; each child is optional,
 * so any of them can be null.
 */
package ua.bridera.clientandroie.serialized_objects;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "SignUp.Captcha")
public class RespCaptcha {

    @Element(required = false, name = "Captcha")
    public String captcha;

    @Element(required = false, name = "Message")
    public String message;

    @Element(required = false, name = "Error")
    public String error;
}
