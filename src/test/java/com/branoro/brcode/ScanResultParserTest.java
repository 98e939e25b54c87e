package com.branoro.brcode;

import com.branoro.brcode.result.MideaAddressBookParsedResult;
import com.branoro.brcode.result.MideaCloudResultParser;
import com.branoro.brcode.result.MideaParsedResult;
import com.branoro.brcode.result.MideaWalletParsedResult;
import com.branoro.brcode.result.ParsedResult;
import com.branoro.brcode.result.ParsedResultType;
import com.branoro.brcode.result.ResultParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The rules by which ResultParser tells the kinds of codes apart. */
@RunWith(RobolectricTestRunner.class)
public class ScanResultParserTest {

    /**
     * The result carries only the text and the QR format, with no raw bytes or result points.
     */
    private static ParsedResult parse(String text) {
        return ResultParser.parseResult(ScanTest.qr(text));
    }

    @Test
    public void mcCodesNeedAnOptionAndKeyValuePairs() {
        MideaParsedResult result = (MideaParsedResult) parse("see mc://ow?w_id=app1&title=Hi");
        assertEquals("ow", result.getOption());
        assertEquals("app1", result.getValue().get("w_id"));
        assertEquals("Hi", result.getValue().get("title"));
        // no "?" or a pair without "=": not an mc:// code, only a URI
        assertEquals(ParsedResultType.URI, parse("mc://ow").getType());
        // A bare key with no "=" is enough to drop the whole code down to a plain URI.
        assertEquals(ParsedResultType.URI, parse("mc://ow?w_id").getType());
    }

    @Test
    public void mcValuesKeepTheirEqualsSigns() {
        // Only the first "=" of a pair splits key from value, so trailing "=" signs stay in the
        // value.
        assertEquals("YWJj==", ((MideaParsedResult) parse("mc://ow?w_id=app1&data=YWJj==")).getValue().get("data"));
    }

    @Test
    public void walletPrefixWithoutTheWalletPathIsNoReceipt() {
        // The wallet scheme alone is not enough; the host must be mc_wallet.
        assertFalse(parse("mc_wallet_prefix://pay?money=3") instanceof MideaWalletParsedResult);
    }

    @Test
    public void walletCodesAreReceipts() {
        MideaWalletParsedResult result = (MideaWalletParsedResult) parse("mc_wallet_prefix://mc_wallet?action=pay&money=3&jid=bob");
        assertEquals(MideaWalletParsedResult.MideaWalletQRCodeType.RECEIPT, result.getMideaWalletQRCodeType());
        assertEquals("3", result.getValue().get("money"));
        assertEquals("bob", result.getValue().get("jid"));
    }

    @Test
    public void jsonCodesNeedTargetActionAndValidJsonAndServiceNumberMakesMxp() {
        // Both target and action are required; a missing key or text that is not complete JSON
        // makes plain TEXT.
        assertEquals(ParsedResultType.MIDEA_JSON, parse("{\"target\":\"t\",\"action\":\"open_h5\"}").getType());
        assertEquals(ParsedResultType.TEXT, parse("{\"target\":\"t\"}").getType());
        assertEquals(ParsedResultType.TEXT, parse("{\"target\":\"t\",\"action\":").getType());
        // The target ServiceNumber turns an otherwise ordinary JSON code into MXP.
        assertEquals(ParsedResultType.MXP, parse("{\"target\":\"ServiceNumber\",\"action\":\"open_detail\"}").getType());
    }

    @Test
    public void cloudCodesByHostOrTheSetServer() {
        // The known cloud host is matched as is, but a loopback address counts as cloud only while
        // the property names it.
        assertEquals(ParsedResultType.MIDEA_CLOUD, parse("https://cloud-host.example/s/1").getType());
        assertEquals(ParsedResultType.URI, parse("http://127.0.0.1:18090/s/1").getType());
        System.setProperty(MideaCloudResultParser.CLOUD_SERVER_PROPERTY, "127.0.0.1:18090");
        try {
            assertEquals(ParsedResultType.MIDEA_CLOUD, parse("http://127.0.0.1:18090/s/1").getType());
        } finally {
            System.clearProperty(MideaCloudResultParser.CLOUD_SERVER_PROPERTY);
        }
    }

    @Test
    public void kitCodesCarryCd() {
        assertEquals(ParsedResultType.MIDEA_KIT_QRCODE, parse("https://kit-host.example/q?SSID=a&cd=9").getType());
        // A cd query parameter alone makes a kit code, whatever the host.
        assertEquals(ParsedResultType.MIDEA_KIT_QRCODE, parse("https://www.example.org/q?cd=9").getType());
    }

    @Test
    public void cardsOfTheAppCarryXIdentifyOthersAreZXingKinds() {
        MideaAddressBookParsedResult card = (MideaAddressBookParsedResult) parse(
                "BEGIN:VCARD\nN:Bob\nTEL:555\nX-IDENTIFY:com.yonghui.zsyh#chat#bob\nEND:VCARD");
        // X-IDENTIFY is kept whole, with its parts joined by "#".
        assertEquals("com.yonghui.zsyh#chat#bob", card.getXIdentify());
        assertArrayEquals(new String[]{"Bob"}, card.getNames());
        assertArrayEquals(new String[]{"555"}, card.getPhoneNumbers());
        // Without X-IDENTIFY a vCard stays ZXing's ordinary address book type.
        assertEquals(ParsedResultType.ADDRESSBOOK, parse("BEGIN:VCARD\nN:Bob\nEND:VCARD").getType());
        assertEquals(ParsedResultType.URI, parse("https://www.example.org/").getType());
        assertEquals(ParsedResultType.TEXT, parse("plain words").getType());
    }
}
