/*
 * Checks Util's payment-field code on a bare Activity that shows the act_payment_insert layout.
 * setUp draws two fields into it from a map of Fields: a masked phone limited to certain prefixes,
 * and an account with a length range. The tests then cover three things. isFieldsRightlyFilling
 * refuses bad field or amount values with a toast. The values are written to XML with escaping and
 * read back with completeFields. getAccountInfoPrint fills a template from AccountInfo XML.
 */
package ua.bridera.clientandroie.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import ua.bridera.clientandroie.R;
import ua.bridera.clientandroie.multyfields.Fields;

/**
 * The payment form that ActPayment1Insert and ActTemplateEdit draw with Util: validation, the
 * fields' XML and the account-info text.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilFieldsTest {
    private Activity act;
    private Util util;
    private EditText amount;
    private Map<String, Fields> fields;

    @Before
    public void setUp() {
        // A plain Activity is enough; giving it the payment layout provides the ll_fields
        // container and the amount field that Util uses.
        act = Robolectric.buildActivity(Activity.class).setup().get();
        act.setContentView(R.layout.act_payment_insert);
        amount = (EditText) act.findViewById(R.id.amount);
        util = new Util(act);

        // A LinkedHashMap keeps insertion order, which is why Phone comes before Account in the
        // XML and in the readable text.
        fields = new LinkedHashMap<>();
        Fields phone = new Fields();
        phone.propHeading = "Номер телефона";
        phone.propMask = "+38(___)___-__-__";
        // The allowed phone prefixes; 093 is refused in validation.
        phone.propFilter = "050,067";
        fields.put("Phone", phone);
        Fields account = new Fields();
        account.propHeading = "Лицевой счёт";
        account.propHint = "от 3 до 10 символов";
        // The account must be 3 to 10 characters long, so "12" is refused.
        account.propMin = "3";
        account.propMax = "10";
        fields.put("Account", account);
        util.drawFieldsInActivity(act, fields, false, false, "logo", true);
    }

    private EditText field(String name) {
        // Util tags each drawn EditText with its map key, which is how a field is found here.
        return (EditText) act.findViewById(R.id.ll_fields).findViewWithTag(name);
    }

    private boolean check(String phone, String account, String sum) {
        field("Phone").setText(phone);
        field("Account").setText(account);
        amount.setText(sum);
        // The amount must be between 10 and 1000. A null service with "GenericPayment" means the
        // amount is checked.
        return util.isFieldsRightlyFilling(fields, act, amount, 10f, 1000f, null, "GenericPayment");
    }

    private void assertRejected(String phone, String account, String sum, String toastPart) {
        assertFalse(check(phone, account, sum));
        String toast = ShadowToast.getTextOfLatestToast();
        // The toast is passed as the message so a failed match shows what was said.
        assertTrue(toast, toast.contains(toastPart));
    }

    @Test
    public void validation() {
        assertTrue(check("0501234567", "12345", "50"));
        // the masked field shows the number in its mask
        assertEquals("+38(050)123-45-67", field("Phone").getText().toString());

        assertRejected("0501234567", "", "50", "Лицевой счёт");            // empty required field
        assertRejected("0501234567", "12", "50", "Лицевой счёт");          // shorter than Min
        assertRejected("050", "12345", "50", "не полностью");              // incomplete mask
        assertRejected("0931234567", "12345", "50", "050");                // prefix outside the filter
        assertRejected("0501234567", "12345", "", "Введите сумму");        // no amount
        assertRejected("0501234567", "12345", "5", "не меньше 10.00");     // under the minimum
        // The limits appear with two decimals: 10f becomes "10.00".
        assertRejected("0501234567", "12345", "5000", "не больше 1000.00"); // over the maximum

        // a hidden amount (communal template) is not checked
        field("Phone").setText("0671234567");
        amount.setText("");
        // Only the service and type arguments differ from check(), yet the empty amount refused
        // earlier now passes.
        assertTrue(util.isFieldsRightlyFilling(fields, act, amount, 10f, 1000f, "any-service", "GenericCommunal"));
    }

    @Test
    public void fieldsXmlWrittenAndReadBack() {
        // results 14 / 24 find the field by the id they were given
        ((EditText) act.findViewById(field("Phone").getId())).setText("0671234567");
        field("Account").setText("A&B<'1>");

        String xml = util.getXMLValuesForFilling(fields, act);
        // The phone is stored as bare digits without its mask. The account is escaped: & becomes
        // &amp;, < becomes &lt;, ' becomes &#39; and > becomes &gt;.
        assertEquals("<Fields><Phone>0671234567</Phone><Account>A&amp;B&lt;&#39;1&gt;</Account></Fields>", xml);
        // The light form is the same elements without the Fields wrapper.
        assertEquals("<Phone>0671234567</Phone><Account>A&amp;B&lt;&#39;1&gt;</Account>",
                util.getXMLValuesLight(fields, act));
        // The readable form joins the raw, unescaped values with ", ".
        assertEquals("0671234567, A&B<'1>", util.getAccountReadable(fields, act));
        // For the "mobile" service the full Fields XML is returned.
        assertEquals(xml, util.getAccountLightOrXML(fields, act, "mobile"));

        // a fresh form, filled from the XML
        util.drawFieldsInActivity(act, fields, true, false, "logo", false);
        // Redrawn, the phone shows only its empty mask and the account is blank.
        assertEquals("+38(___)___-__-__", field("Phone").getText().toString());
        assertEquals("", field("Account").getText().toString());
        util.completeFields(fields, xml, act);
        // Filling from the XML re-applies the mask and unescapes the account.
        assertEquals("+38(067)123-45-67", field("Phone").getText().toString());
        assertEquals("A&B<'1>", field("Account").getText().toString());
        util.completeFields(fields, "", act);
        // Empty XML leaves the fields as they were.
        assertEquals("A&B<'1>", field("Account").getText().toString());
    }

    @Test
    public void accountInfoPrint() {
        // Each {Name} takes the text of the AccountInfo element of that name, and "|" becomes
        // <br/>.
        assertEquals("ФИО: Иванов И.И.<br/>Адрес: Киев, ул. Шевченко 1",
                util.getAccountInfoPrint("ФИО: {UserName}|Адрес: {Address}",
                        "<AccountInfo><UserName>Иванов И.И.</UserName><Address>Киев, ул. Шевченко 1</Address></AccountInfo>"));
        // A placeholder with no matching element becomes an empty string.
        assertEquals("Долг: ", util.getAccountInfoPrint("Долг: {Debt}", "<AccountInfo></AccountInfo>"));
    }
}
