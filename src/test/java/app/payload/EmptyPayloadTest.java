/*
 * Checks that both payload subclasses return an empty array as their empty payload, whatever bytes
 * they were built with.
 */
package app.payload;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class EmptyPayloadTest {
    @Test
    public void emptyPayloadsAreEmpty() {
        assertArrayEquals(new byte[0], new EmptyPayloadFirst(new byte[] {1}).getEmptyPayload());
        assertArrayEquals(new byte[0], new EmptyPayloadSecond(new byte[] {2}).getEmptyPayload());
    }
}
