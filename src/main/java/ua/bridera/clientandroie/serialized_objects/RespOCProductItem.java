/*
 * Maps one Product element of an order check into mostly optional strings: ids, amounts, account,
 * address, user name, date, debt and service id, plus nested meters and parameters. Names come as
 * repeated Name entries, each carrying a lang attribute.
 */
package ua.bridera.clientandroie.serialized_objects;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Product")
public class RespOCProductItem {
    @Element(required = false, name = "ProductId")
    public String productId;

    @Element(required = false, name = "Amount")
    public String amount;

    @Element(required = false, name = "Account")
    public String account;

    @Element(required = false, name = "Address")
    public String address;

    @Element(required = false, name = "UserName")
    public String userName;

    /**
     * No required flag is set, so the library default of true applies; the Name entries sit inline
     * among the product's other children.
     */
    @ElementList(entry = "Name", inline = true)
    public ArrayList<RespOCProductItemName> names;

    @Element(required = false, name = "Date")
    public String date;

    @Element(required = false, name = "Amount.Min")
    public String amountMin;

    @Element(required = false, name = "Meters")
    public RespOCProductMeters respOCProductMeters;

    @Element(required = false, name = "Debt")
    public String debt;

    @Element(required = false, name = "Parameters")
    public RespOCProductParameters respOCProductParameters;

    @Element(required = false, name = "PaymentAmount")
    public String paymentAmount;

    @Element(required = false, name = "ServiceId")
    public String serviceId;
}
