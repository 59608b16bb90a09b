/*
 * Pins down how the Kotlin standard library's sequence builders behave. The block runs lazily up
 * to each yield and restarts for every new iteration. Once exhausted, the iterator throws
 * NoSuchElementException. If the block throws, the exception comes out of hasNext, and later calls
 * fail with IllegalStateException.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class SequenceBuilderTest {
    @Test
    fun sequenceYieldsLazilyAndRerunsForEachIteration() {
        val log = mutableListOf<String>()
        val numbers = sequence {
            log += "start"
            yield(1)
            log += "after 1"
            yield(2)
        }
        val iterator = numbers.iterator()
        assertTrue(log.isEmpty())
        assertEquals(1, iterator.next())
        assertEquals(listOf("start"), log)
        assertEquals(2, iterator.next())
        assertFalse(iterator.hasNext())
        assertEquals(listOf(1, 2), numbers.toList())
        // toList ran the block again from the start, so the log holds two passes.
        assertEquals(listOf("start", "after 1", "start", "after 1"), log)
        assertTrue(runCatching { iterator.next() }.exceptionOrNull() is NoSuchElementException)

        val failing = sequenceIterator<Int> {
            yield(1)
            throw IllegalArgumentException("broken")
        }
        assertEquals(1, failing.next())
        assertEquals("broken", runCatching { failing.hasNext() }.exceptionOrNull()?.message)
        assertTrue(runCatching { failing.hasNext() }.exceptionOrNull() is IllegalStateException)
    }
}
