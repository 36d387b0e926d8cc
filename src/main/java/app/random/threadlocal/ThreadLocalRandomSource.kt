/*
 * Gives each caller the ThreadLocalRandom bound to the current thread, so threads never share one
 * generator.
 */
package app.random.threadlocal

import app.random.RandomSource
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomSource : RandomSource() {
    override fun getRandom(): Random {
        return ThreadLocalRandom.current()
    }

}
