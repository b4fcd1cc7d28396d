/*
 * Pins down helpers that need no running sync, each assertion a worked input and output: the
 * string, hex and gzip utilities, locale mapping to the service's language code, the config's
 * content-type maps, the sync queue's order and the ranking of sync reasons. Extending AppTestBase
 * only matters for the config class, which must load after the server's URL is set.
 */
package com.amazon.digital.asset.ownership.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.amazon.digital.asset.ownership.app.config.DigitalAssetOwnershipClientConfig;
import com.amazon.digital.asset.ownership.app.config.KindleWebServiceURLs;
import com.amazon.digital.asset.ownership.app.content.ClientApp;
import com.amazon.digital.asset.ownership.app.content.ContentType;
import com.amazon.digital.asset.ownership.app.sync.SyncAction;
import com.amazon.digital.asset.ownership.app.sync.SyncQueue;
import com.amazon.digital.asset.ownership.app.util.StringUtils;
import com.amazon.digital.asset.ownership.app.util.Utils;
import com.amazon.digital.asset.ownership.app.webservice.AndroidLocaleManager;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

/** Runs on AppTestBase so that DigitalAssetOwnershipClientConfig loads with the stand-in's URL. */
public class HelpersTest extends AppTestBase {
    /**
     * The Reader's six types, in the order the config returns them; the queue test uses the first
     * five.
     */
    private static final List<ContentType> READER_TYPES = Arrays.asList(ContentType.KindleEBook,
            ContentType.KindleEBookSample, ContentType.KindleNewspaper, ContentType.KindleMagazine,
            ContentType.Periodical, ContentType.KindlePDoc);

    @Test
    public void utilsStringRules() {
        // The sign goes before the padding, "-005", and a number longer than the width is not cut.
        assertEquals("-005", Utils.padWithZeros(-5, 3));
        assertEquals("123", Utils.padWithZeros(123, 2));
        // Empty pieces, between or after separators, are dropped.
        assertEquals(Arrays.asList("a", "b"), Utils.splitString("a,,b,", ','));
        // Only the first separator splits, so "v=w" stays whole; an empty key before it is
        // dropped, leaving one element.
        assertEquals(Arrays.asList("k", "v=w"), Utils.splitStringOnFirstOccurence("k=v=w", '='));
        assertEquals(Arrays.asList("v"), Utils.splitStringOnFirstOccurence("=v", '='));
        // Surrounding spaces are trimmed; input with more than one word gives null.
        assertEquals("word", Utils.checkAndGetSingleWord("  word "));
        assertNull(Utils.checkAndGetSingleWord("two words"));
        assertEquals("Hello", Utils.capitalize("hELLO"));
        // The double space yields 3, so the empty word between the two spaces is counted.
        assertEquals(3, Utils.countWordsInString("a  b"));
        // A half rounds up, and -2.7 rounds to -3.
        assertEquals(3, Utils.round(2.5));
        assertEquals(2, Utils.round(2.4));
        assertEquals(-3, Utils.round(-2.7));
        assertEquals("http://h/p?a=1&b=2", Utils.addGetParamaterToURL("http://h/p?a=1", "b", "2"));
        // A blank value leaves the URL unchanged rather than adding an empty parameter.
        assertEquals("http://h/p", Utils.addGetParamaterToURL("http://h/p", "b", " "));
        // Spaces and the percent sign become underscores, while '.', '-', ':', '@' and '/' are
        // kept.
        assertEquals("a_b_20.-:@/", Utils.sanitizeURLParameterForDMSMetricsReporting("a b%20.-:@/"));
        assertEquals("&lt;a href=&apos;x&apos;&gt;&amp;&quot;", Utils.escapeXml("<a href='x'>&\""));
        // The "]]>" is split across two CDATA sections so the section cannot end early.
        assertEquals("a]]]]><![CDATA[>b", Utils.escapeXmlCData("a]]>b"));
        // Letters rotate by 13 with their case kept, and the hyphen passes through.
        assertEquals("Nop-Mno", Utils.rot13("Abc-Zab"));
        assertEquals("a, b", Utils.join(", ", Arrays.asList("a", "b")));
        // An upper-case extension is accepted.
        assertTrue(Utils.isMopBook("Book.AZW4"));
        assertTrue(Utils.areEqual(null, null));
        assertFalse(Utils.areEqual("a", null));
    }

    @Test
    public void utilsHexAndGzip() throws Exception {
        byte[] bytes = {0, -1, 16, 127};
        // Output is lower case, and -1 becomes "ff".
        assertEquals("00ff107f", Utils.toHex(bytes));
        // Input of either case is accepted.
        assertArrayEquals(bytes, Utils.hexToBytes("00FF107f"));
        // An odd length and a non-hex digit in either position must both throw.
        for (String bad : new String[] {"abc", "0g", "z0"}) {
            try {
                Utils.hexToBytes(bad);
                fail(bad);
            } catch (IllegalArgumentException expected) {
                // NumberFormatException is one too
            }
        }

        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(compressed);
        gzip.write("metadata".getBytes("UTF-8"));
        gzip.close();
        assertEquals("metadata", new String(Utils.uncompressGzip(compressed.toByteArray()), "UTF-8"));
        // Input that is not gzip gives null rather than an exception.
        assertNull(Utils.uncompressGzip(new byte[] {1, 2, 3}));
    }

    @Test
    public void stringUtilsRules() {
        // Whitespace alone counts as empty.
        assertTrue(StringUtils.isNullOrEmpty("  "));
        assertTrue(StringUtils.equals(null, null));
        assertFalse(StringUtils.equals("a", null));
        assertEquals("en", StringUtils.getPrimaryLanguage("en-US"));
        // Leading and trailing punctuation is stripped, but the inner space is kept; nothing left
        // gives "".
        assertEquals("ab c", StringUtils.trim("--ab c!!"));
        assertEquals("", StringUtils.trim("!!"));
        // n counts from 1: the second comma is at index 3; n of 0, or more commas than exist,
        // gives -1.
        assertEquals(3, StringUtils.getNthOccurrenceOf("a,b,c", ',', 2));
        assertEquals(-1, StringUtils.getNthOccurrenceOf("a,b,c", ',', 3));
        assertEquals(-1, StringUtils.getNthOccurrenceOf("a,b,c", ',', 0));
    }

    @Test
    public void localeMapsToTheAcceptLanguageCode() {
        // The default locale is JVM-wide, so it is restored in finally for the tests that follow.
        Locale saved = Locale.getDefault();
        try {
            // An unsupported country falls back to its language's main region, such as de-AT to
            // de-DE; unsupported pairs such as zh-HK and pt-PT fall back to en-US.
            String[][] cases = {{"en", "GB", "en-GB"}, {"en", "US", "en-US"}, {"de", "AT", "de-DE"},
                    {"es", "MX", "es-ES"}, {"zh", "CN", "zh-CN"}, {"zh", "TW", "zh-TW"}, {"zh", "HK", "en-US"},
                    {"ko", "KR", "ko-KR"}, {"pt", "BR", "pt-BR"}, {"pt", "PT", "en-US"}};
            for (String[] c : cases) {
                Locale.setDefault(new Locale(c[0], c[1]));
                assertEquals(c[0] + "_" + c[1], c[2], new AndroidLocaleManager().getAmazonLocaleCode());
            }
            // getLocaleCode does no mapping: the loop left pt_PT as default and it comes back as
            // "pt-PT".
            assertEquals("pt-PT", new AndroidLocaleManager().getLocaleCode());
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void configMapsReaderTypesToTheSyncServiceAndForwardsTheRest() {
        // The order must match as well as the members.
        assertEquals(READER_TYPES, DigitalAssetOwnershipClientConfig.getAllSyncServiceContentTypes());
        assertEquals(READER_TYPES.size(), DigitalAssetOwnershipClientConfig.getContentTypes(ClientApp.Reader).size());
        assertTrue(DigitalAssetOwnershipClientConfig.getContentTypes(ClientApp.Reader).containsAll(READER_TYPES));
        // The server's URL, set in startApp, must serve every Reader type.
        assertTrue(DigitalAssetOwnershipClientConfig.getSupportedContentTypesForUrl(KindleWebServiceURLs.SyncMetaDataUrl)
                .containsAll(READER_TYPES));
        assertEquals(ClientApp.Audible, DigitalAssetOwnershipClientConfig.getAppName(ContentType.AudibleBook));
        assertEquals(ClientApp.Appstore, DigitalAssetOwnershipClientConfig.getAppName(ContentType.MobileInApp));
        // Other apps' types have no sync URL; their pushes are forwarded instead.
        assertNull(DigitalAssetOwnershipClientConfig.getSyncUrl(ContentType.MobileApp));
        // Seven days: 604,800,000 ms.
        assertEquals(7 * 24 * 60 * 60 * 1000L, DigitalAssetOwnershipClientConfig.getForcedSyncIntervalInMillis());
    }

    @Test
    public void syncQueueIsFifoAndReasonsArePrioritised() {
        SyncQueue queue = new SyncQueue();
        for (ContentType type : READER_TYPES.subList(0, 5)) {
            SyncQueue.Entry entry = new SyncQueue.Entry(type, 7);
            entry.setReason(SyncAction.MANUAL_SYNC);
            queue.enqueue(entry);
        }
        SyncQueue.Entry head = queue.peek();
        // The first entry enqueued comes out first, and a new entry starts with a request count of
        // 0.
        assertEquals(ContentType.KindleEBook, head.getContentType());
        assertEquals(0, head.getRequestCount());
        assertEquals(3, queue.dequeueN(3).size());
        // After three of the five are removed, the fourth, the magazine type, is next, leaving
        // one.
        assertEquals(ContentType.KindleMagazine, queue.dequeue().getContentType());
        assertEquals(1, queue.dequeueAll().size());
        assertNull(queue.dequeue());
        // An empty queue gives null from dequeue and an empty list from dequeueN.
        assertTrue(queue.dequeueN(2).isEmpty());

        // DoPendingSync outranks FtueSyncInitial, and PushMessageSync outranks ManualSync,
        // whichever argument each is in.
        assertEquals("DoPendingSync", SyncAction.getHigherPriorityReason("DoPendingSync", "FtueSyncInitial"));
        assertEquals("PushMessageSync", SyncAction.getHigherPriorityReason("ManualSync", "PushMessageSync"));
        // A null reason loses to any other.
        assertEquals("FtueSyncFull", SyncAction.getHigherPriorityReason(null, "FtueSyncFull"));
        assertEquals("ManualSync", SyncAction.getHigherPriorityReason("ManualSync", null));
        // An unrecognised first reason is kept as it is.
        assertEquals("Other", SyncAction.getHigherPriorityReason("Other", "DoPendingSync"));
    }
}
