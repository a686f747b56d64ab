/*
 * Simple XML binding for one Instrument entry of a wallet withdrawal, with its name, commission
 * and commission details as optional attribute strings.
 */
package ua.bridera.clientandroie.serialized_objects;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "Instrument")
public class RespWalletWithdrawItem {

    @Attribute(name = "Name", required = false)
    public String name;

    @Attribute(name = "Commission", required = false)
    public String commission;

    @Attribute(name = "CommissionDetails", required = false)
    public String commissionDetails;

}
