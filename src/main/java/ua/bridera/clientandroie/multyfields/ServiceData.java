/*
 * Links a service id and caption to a template string and the menu and parent ids that locate it.
 */
package ua.bridera.clientandroie.multyfields;

public class ServiceData {

    public String idTemplateMenuId;
    public String idTemplateParentId;
    public String template;
    public String serviceId;
    public String caption;

    /**
     * Arguments are stored as given with no checks, so null values pass through unchanged.
     */
    public ServiceData(String idTemplateMenuId, String idTemplateParentId, String template, String serviceId, String caption) {
        this.idTemplateMenuId = idTemplateMenuId;
        this.idTemplateParentId = idTemplateParentId;
        this.template = template;
        this.serviceId = serviceId;
        this.caption = caption;
    }
}
