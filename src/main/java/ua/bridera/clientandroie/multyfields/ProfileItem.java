/*
 * Bag of public string fields for one profile entry: name, value, language and three ids.
 */
package ua.bridera.clientandroie.multyfields;

public class ProfileItem {
    public String Name;
    public String Value;
    public String Language;
    public String CategoryId;
    public String MenuId;
    public String ParentId;

}
