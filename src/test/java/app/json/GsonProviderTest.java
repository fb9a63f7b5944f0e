/*
 * Checks that the shared Gson reads int, long, double and boolean fields leniently from numeric
 * strings, empty strings, nulls and numbers, falling back to zero or false when a value cannot be
 * read.
 */
package app.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

/** The lenient reading of the server's numbers and flags that every bean relies on. */
public class GsonProviderTest {

    static class Bean {
        int count;
        long time;
        double score;
        boolean on;
        Boolean off;
    }

    private final Gson gson = GsonProvider.createGson();

    @Test
    public void numbersAndFlagsReadFromStringsNullsAndEmpties() {
        // The expected readings are: "12" gives 12, "" gives 0, null gives 0.0, the number 2
        // counts as true, and "TRUE" sets the boxed field true.
        Bean bean = gson.fromJson("{\"count\":\"12\",\"time\":\"\",\"score\":null,\"on\":2,\"off\":\"TRUE\"}", Bean.class);
        assertEquals(12, bean.count);
        assertEquals(0L, bean.time);
        assertEquals(0.0, bean.score, 0);
        assertTrue(bean.on);
        assertTrue(bean.off);
    }

    @Test
    public void unreadableValuesFallBackToZeroAndFalse() {
        // The string "abc" gives 0. The string "1" reads as false, unlike the number 2 above, and
        // null on the boxed Boolean gives false rather than null.
        Bean bean = gson.fromJson("{\"count\":\"abc\",\"on\":\"1\",\"off\":null}", Bean.class);
        assertEquals(0, bean.count);
        assertFalse(bean.on);
        assertFalse(bean.off);
    }
}
