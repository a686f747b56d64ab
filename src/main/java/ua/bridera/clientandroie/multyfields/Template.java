/*
 * Saved payment template: account XML, amount, name and notification settings (flag, period, next
 * date, email, phone), all as strings.
 */
package ua.bridera.clientandroie.multyfields;

public class Template {

    public String accountXml;
    public String amount;
    public String templateName;
    public String notify;
    public String notifyPeriod;
    public String nextNotifyDate;
    public String notifyEmail;
    public String notifyPhone;

    /**
     * Every argument is stored unchanged and unvalidated; the eight parameters follow the field
     * order, so positional calls match the declarations above.
     */
    public Template(String accountXml, String amount, String templateName, String notify, String notifyPeriod, String nextNotifyDate, String notifyEmail, String notifyPhone) {
        this.accountXml = accountXml;
        this.amount = amount;
        this.templateName = templateName;
        this.notify = notify;
        this.notifyPeriod = notifyPeriod;
        this.nextNotifyDate = nextNotifyDate;
        this.notifyEmail = notifyEmail;
        this.notifyPhone = notifyPhone;
    }
}
