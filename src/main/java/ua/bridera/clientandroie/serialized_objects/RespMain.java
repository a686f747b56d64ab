/*
 * Root mapping for a Response element. Each field matches one child the server may send, from
 * sign-in and sign-up data to orders, payment history, wallets, cards, templates, notifications
 * and commissions. All are optional, so fields for absent children stay null, and which section
 * arrived is told by which field is non-null. The list fields are inline, so repeated
 * Authentication, Authentication2, Activation2 or ReAuthentication elements sit directly under
 * Response with no wrapper.
 */
package ua.bridera.clientandroie.serialized_objects;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(name = "Response")
public class RespMain {
    @Element(required = false, name = "SignOut")
    public String signOut;

    @Element(required = false, name = "Message")
    public String message;

    @ElementList(inline = true, name = "Authentication", required = false)
    public List<RespLoginAuth> respLoginAuth;

    @ElementList(inline = true, name = "Authentication2", required = false)
    public List<RespLoginAuth2> respLoginAuth2;

    @Element(name = "SignUp.InputData", required = false)
    public RespRegistration respRegistration;

    @Element(name = "SignUp.ConfirmCode", required = false)
    public RespRegistrated respRegistrated;

    @ElementList(inline = true, name = "Activation2", required = false)
    public List<RespActivation2> respActivation2;

    @ElementList(inline = true, name = "ReAuthentication", required = false)
    public List<RespReAuthentication> respReAuthentication;

    /**
     * Error text of the response, left null when the server sends none.
     */
    @Element(name = "Error", required = false)
    public String error;

    @Element(name = "AppVersion", required = false)
    public String appVersion;

    @Element(name = "Notifications", required = false)
    public RespNotifications respNotifications;

    @Element(name = "UserInfo", required = false)
    public RespUserInfo respUserInfo;

    @Element(name = "OrderCheck", required = false)
    public RespOCItem respOCItem;

    @Element(name = "OrderPay", required = false)
    public RespOPItem respOPItem;

    @Element(name = "PaymentHistory", required = false)
    public RespPaymentHistoryAll respPaymentHistoryAll;

    @Element(name = "Wallets", required = false)
    public RespWalletsAll walletsAll;

    @Element(name = "WalletStatement", required = false)
    public RespWalletHistoryAll respWalletHistoryAll;

    @Element(name = "WalletWithdraw", required = false)
    public RespWalletWithdrawAll respWalletWithdrawAll;

    @Element(name = "Cards", required = false)
    public RespCardsAll cardsAll;

    @Element(name = "Templates", required = false)
    public RespTemplatesAll templatesAll;

    /**
     * The path steps into a PdfReceipt child, so this reads Response/PdfReceipt/Receipt as a plain
     * string.
     */
    @Element(name = "Receipt", required = false)
    @Path("PdfReceipt")
    public String ticketPDF;

    /**
     * Read as a nested object, unlike the CommissionGetByServiceId values below, which are bare
     * strings reached through a path.
     */
    @Element(name = "CommissionGet", required = false)
    public RespCommission respCommission;

    @Element(name = "OrderCancel", required = false)
    public RespOCancelItem respOCancelItem;

    @Element(name = "OrderConfirm", required = false)
    public RespOConfItem respOConfItem;

    @Element(name = "SignUp.Captcha", required = false)
    public RespCaptcha respCaptcha;

    @Element(name = "NotificationContent", required = false)
    public RespNotificationContent notificationContent;

    /**
     * Reads Response/CommissionGetByServiceId/InstrumentTypes/Card; the next field reads the
     * Wallet sibling under the same path.
     */
    @Element(name = "Card", required = false)
    @Path("CommissionGetByServiceId/InstrumentTypes")
    public String commissionByServiceIdCard;

    @Element(name = "Wallet", required = false)
    @Path("CommissionGetByServiceId/InstrumentTypes")
    public String commissionByServiceIdWallet;

}
