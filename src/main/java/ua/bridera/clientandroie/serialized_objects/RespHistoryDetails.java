/*
 * Pulls payment details out of a nested BankingDetails tree: bank name, account and mfo from
 * Payee/Bank, recipient name and id from Payee, narrative and payer names, plus optional payment
 * info.
 */
package ua.bridera.clientandroie.serialized_objects;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "Details")
public class RespHistoryDetails {
    @Element(name = "Name", required = false)
    @Path("BankingDetails/Payee/Bank")
    public String bank;

    @Element(name = "Name", required = false)
    @Path("BankingDetails/Payee")
    public String recipient;

    @Element(name = "Account", required = false)
    @Path("BankingDetails/Payee/Bank")
    public String account;

    @Element(name = "Id", required = false)
    @Path("BankingDetails/Payee")
    public String recipientCode;

    @Element(name = "Mfo", required = false)
    @Path("BankingDetails/Payee/Bank")
    public String mfo;

    @Element(name = "Name", required = false)
    @Path("BankingDetails/Narrative")
    public String paymentDetails;

    @Element(name = "Name", required = false)
    @Path("BankingDetails/Payer")
    public String payerName;

    @Element(name = "PaymentInfo", required = false)
    public RespHistoryPaymentInfo respHistoryPaymentInfo;
}
