/*
 * Checks which delay a top-level effectiveDelay value picks. On a plain JVM without the
 * kotlinx.coroutines.main.delay system property it is DefaultDelay, and it really waits. Under
 * Robolectric with the property set, it is Dispatchers.Main. The opt-in is needed because the
 * tests call scheduleResumeAfterDelay from the internal Delay API directly.
 */
@file:OptIn(InternalCoroutinesApi::class)

package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The plain JVM loads MainDelayKt without the property. */
class MainDelayTest {
    @Test
    fun defaultDelayWithoutThePropertyReallyDelays() {
        assertSame(DefaultDelay, effectiveDelay)
        val started = System.nanoTime()
        runBlocking { suspendCancellableCoroutine<Unit> { effectiveDelay.scheduleResumeAfterDelay(50, it) } }
        // 50 ms is 50_000_000 ns, so the elapsed time must be at least the requested delay.
        assertTrue(System.nanoTime() - started >= 50_000_000)
    }
}

/** Robolectric's sandbox loads MainDelayKt afresh, here after the property is set. */
@RunWith(RobolectricTestRunner::class)
class MainDelayOnMainTest {
    @Test
    fun mainDispatcherWithTheProperty() {
        System.setProperty("kotlinx.coroutines.main.delay", "true")
        try {
            assertSame(Dispatchers.Main, effectiveDelay)
        } finally {
            // The property is cleared afterwards so it cannot reach other tests in the same JVM.
            System.clearProperty("kotlinx.coroutines.main.delay")
        }
    }
}
