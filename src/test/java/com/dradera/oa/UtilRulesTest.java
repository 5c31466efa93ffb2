/*
 * Pins three helpers that other code relies on. AES256Utils must round-trip text, ignore
 * surrounding whitespace, and answer "" for anything that is not its own whole ciphertext: HTML, a
 * cut-off secret, or null. PinYinKit must give lower-case pinyin without tones and keep
 * non-Chinese characters. CommonUtil.DateDiff must count signed whole days and give 0 when a date
 * is empty.
 */
package com.dradera.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.dradera.oa.common.CommonUtil;
import com.dradera.oa.util.AES256Utils;
import com.dradera.oa.util.PinYinKit;

import org.junit.Test;

/** The text rules the jobs rest on: the shared encryption, pinyin and the day count. */
public class UtilRulesTest extends OaTestSupport {

    @Test
    public void encryptionRoundTripsAndRejectsOtherText() {
        String text = "{\"menuList\":\"no\"} 张三";
        String secret = AES256Utils.encrypt(text);
        assertNotEquals(text, secret);
        assertEquals(text, AES256Utils.decrypt(secret));
        assertEquals(text, AES256Utils.decrypt(" " + secret + "\n"));
        assertEquals("", AES256Utils.decrypt("<html>not found</html>"));
        assertEquals("", AES256Utils.decrypt(secret.substring(0, secret.length() - 4)));
        assertEquals("", AES256Utils.decrypt(null));
    }

    @Test
    public void pinyinHasNoTonesAndKeepsOtherCharacters() throws Exception {
        assertEquals("zhangsan", PinYinKit.getPingYin("张三"));
        // 律 must come out as lv, not with a ü, so the result stays plain ASCII.
        assertEquals("lvshi", PinYinKit.getPingYin("律师"));
        assertEquals("caiwubu2", PinYinKit.getPingYin("财务部2"));
    }

    @Test
    public void dayCountIsWholeDays() {
        assertEquals(8, CommonUtil.DateDiff("2026-01-01", "2026-01-09", "d"));
        assertEquals(-1, CommonUtil.DateDiff("2026-03-02", "2026-03-01", "d"));
        assertEquals(0, CommonUtil.DateDiff("", "2026-03-01", "d"));
    }
}
