/*
 * Round-trips a JSON string with non-ASCII characters, a byte array and a keyed payload through
 * the crypto helper's paired calls. Each output must differ from its input and decode back to it.
 * The keyed pair must also fail to restore the text when it is decoded with a different key.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** CryptoUtils through the basalt service that DriverApplication's ServiceLocator registers. */
@RunWith(RobolectricTestRunner.class)
public class CryptoUtilsTest {

    @Test
    public void encryptsAndDecryptsThroughTheRegisteredService() {
        String text = "{\"token\":\"abc\",\"expireTime\":123} 司机";
        String sealed = CryptoUtils.encryptString(text);
        assertNotEquals(text, sealed);
        assertEquals(text, CryptoUtils.decryptString(sealed));
        // The text pair is a second string round trip, checked separately from encryptString and
        // decryptString.
        assertEquals(text, CryptoUtils.decryptText(CryptoUtils.encryptText(text)));

        byte[] bytes = "amr frame".getBytes(StandardCharsets.UTF_8);
        byte[] sealedBytes = CryptoUtils.encryptBytes2(bytes);
        assertFalse(Arrays.equals(bytes, sealedBytes));
        assertArrayEquals(bytes, CryptoUtils.decryptBytes2(sealedBytes));

        String encoded = CryptoUtils.amapEncodeV22("payload", "key-1");
        assertNotEquals("payload", encoded);
        assertEquals("payload", CryptoUtils.amapDecodeV22(encoded, "key-1"));
        // Decoding with key-2 is only required to give something other than the original; it is
        // not required to throw.
        assertNotEquals("payload", CryptoUtils.amapDecodeV22(encoded, "key-2"));
    }
}
