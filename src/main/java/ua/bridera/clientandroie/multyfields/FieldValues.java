/*
 * Mutable description of one service: ids, texts, image name, float amount limits, template and
 * account info.
 */
package ua.bridera.clientandroie.multyfields;

import java.util.ArrayList;

public class FieldValues {
    public String serviceId;
    public String shortName;
    public String describtion;
    public String imgName;
    public float amountMin;
    public float amountMax;
    /**
     * Starts as an empty list, so entries can be added without a null check.
     */
    public ArrayList<String> fieldsNotUnique = new ArrayList<>();
    public String serviceTemplate;
    public String accountInfoDb;
}
