/*
 * Checks UrlBuilder under Robolectric. A parsed URL rebuilds to the same text. An added parameter
 * is form-encoded in UTF-8 (space to +, & to %26) and goes before the fragment. A run of leading
 * path slashes becomes one. Fields set by hand are percent-encoded, and an IPv6 host is put in
 * brackets.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlBuilderTest {

    @Test
    public void parsedUrlRebuildsAndTakesEncodedParameters() {
        String url = "http://u@example.com:8080/a%20b/c?x=1&y=a+b&flag#top";
        assertEquals(url, new UrlBuilder(url).buildString("UTF-8"));
        assertEquals("http://u@example.com:8080/a%20b/c?x=1&y=a+b&flag&q=a+b%26%E8%B7%AF#top",
                new UrlBuilder(url).addQueryParam("q", "a b&路").buildString("UTF-8"));
        assertEquals("http://h/a/b?k=v", new UrlBuilder("http://h///a/b").addQueryParam("k", "v").buildString("UTF-8"));
    }

    @Test
    public void partsAreEncodedAndIpv6HostBracketed() {
        UrlBuilder b = new UrlBuilder("http://h/p");
        // Clearing the raw parts makes buildString use the decoded fields set below, so the output
        // shows how each of them is encoded.
        b.rawSchemeSpecificPart = b.rawAuthority = b.rawPath = null;
        b.host = "fe80::1:2";
        b.port = 80;
        b.userInfo = "me:p w";
        b.path = "//a b+c";
        b.fragment = "x y";
        assertEquals("http://me:p%20w@[fe80::1:2]:80/a%20b%2Bc#x%20y", b.buildString("UTF-8"));
    }
}
