/*
 * Wraps the optional Meters child of a PaymentInfo element, reusing the same meter mapping as
 * order products.
 */
package ua.bridera.clientandroie.serialized_objects;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "PaymentInfo")
public class RespHistoryPaymentInfo {

    @Element(required = false, name = "Meters")
    public RespOCProductMeters respOCProductMeters;
}
