/*
 * Two limits and three tariffs held as BigDecimal, so arithmetic on them stays exact in decimal.
 */
package ua.bridera.clientandroie.multyfields;

import java.math.BigDecimal;

public class TariffItem {

    public BigDecimal lim1;
    public BigDecimal lim2;

    public BigDecimal tar1;
    public BigDecimal tar2;
    public BigDecimal tar3;

    /**
     * Values are stored as given; no ordering between the limits is checked.
     */
    public TariffItem(BigDecimal lim1, BigDecimal lim2, BigDecimal tar1, BigDecimal tar2, BigDecimal tar3) {
        this.lim1 = lim1;
        this.lim2 = lim2;
        this.tar1 = tar1;
        this.tar2 = tar2;
        this.tar3 = tar3;
    }
}
