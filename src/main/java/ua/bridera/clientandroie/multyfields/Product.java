/*
 * Holds one product's billing data, all as strings: product id, account, address, user name, name,
 * date, amounts, debt, metersOnly text and paid and payment amounts.
 */
package ua.bridera.clientandroie.multyfields;

public class Product {
    public String productId;
    public String amount;
    public String account;
    public String address;
    public String userName;
    public String nameRu;
    public String date;
    public String amountMin;
    public String payedAmount;
    public String paymentAmount;
    public String debt;


    public String metersOnly;

    /**
     * Parameter order differs from field order: amountMin comes before amount, then debt and
     * metersOnly, with payedAmount and paymentAmount last, so positional calls must follow this
     * list.
     */
    public Product(String productId, String account, String address, String userName, String nameRu, String date,
                   String amountMin,String amount, String debt, String metersOnly, String payedAmount,String paymentAmount) {

        this.productId = productId;
        this.account = account;
        this.address = address;
        this.userName = userName;
        this.nameRu = nameRu;
        this.date = date;
        this.amountMin = amountMin;
        this.amount = amount;
        this.debt = debt;
        this.metersOnly = metersOnly;

        this.payedAmount = payedAmount;
        this.paymentAmount = paymentAmount;
    }
}
