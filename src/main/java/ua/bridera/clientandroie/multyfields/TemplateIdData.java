/*
 * Pairs the menu id and parent id of a template, without the template itself.
 */
package ua.bridera.clientandroie.multyfields;

public class TemplateIdData {
    public String idTemplateMenuId;
    public String idTemplateParentId;

    public TemplateIdData(String idTemplateMenuId, String idTemplateParentId) {
        this.idTemplateMenuId = idTemplateMenuId;
        this.idTemplateParentId = idTemplateParentId;
    }
}
