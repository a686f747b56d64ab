/*
 * Flat merge of a template's values with its service data, carrying the menu, parent and service
 * ids and the service short name alongside the template fields in one object.
 */
package ua.bridera.clientandroie.multyfields;

public class TemplateAndServiceData {

    public String accountXml;
    public String amount;
    public String idTemplateMenuId;
    public String idTemplateParentId;
    public String template;
    public String templateName;
    public String shortName;
    public String serviceId;

    public String notify;
    public String notifyPeriod;
    public String nextNotifyDate;
    public String notifyEmail;
    public String notifyPhone;

    /**
     * Thirteen string parameters, stored unchanged; the order runs account, amount, both ids,
     * template, templateName, shortName, serviceId, then the five notification values, so
     * positional calls must match it exactly.
     */
    public TemplateAndServiceData(String accountXml, String amount, String idTemplateMenuId, String idTemplateParentId, String template, String templateName, String shortName, String serviceId, String notify, String notifyPeriod, String nextNotifyDate, String notifyEmail, String notifyPhone) {
        this.accountXml = accountXml;
        this.amount = amount;
        this.idTemplateMenuId = idTemplateMenuId;
        this.idTemplateParentId = idTemplateParentId;
        this.template = template;
        this.templateName = templateName;
        this.shortName = shortName;
        this.serviceId = serviceId;

        this.notify = notify;
        this.notifyPeriod = notifyPeriod;
        this.nextNotifyDate = nextNotifyDate;
        this.notifyEmail = notifyEmail;
        this.notifyPhone = notifyPhone;
    }
}
