/*
 * A node that a JobSupport holds in its state, and that also serves as its own DisposableHandle.
 * It always reports itself as active with no list. dispose detaches the node in one of two ways.
 * When the node is the job's entire state, it is replaced by the empty active state. When the
 * state is an incomplete with a list, the node unlinks itself. job is lateinit and must be
 * assigned before dispose or toString is called.
 */
package coroutine.core

import shared.UninitializedValue
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

abstract class JobNode : AbstractNode(), DisposableHandle, Incomplete {
    lateinit var job: JobSupport

    final override val isActive: Boolean
        get() = true

    final override val list: NodeList?
        get() = null

    final override fun dispose() {
        val job = this.job
        // The outer loop re-reads the state whenever the compare-and-set below loses to a
        // concurrent change.
        while (true) {
            val state = job.state
            if (state !is JobNode) {
                // not the single state any more: unlink from the job's list, if there is one
                if (state is Incomplete && state.list != null) {
                    remove()
                }
                return
            }
            // A different single node is the state, so this node is not registered there and
            // nothing needs removing.
            if (state !== this) return
            // this node is the whole state: swap it for the empty active state
            val empty = UninitializedValue.EMPTY_ACTIVE
            var swapped: Boolean
            // The compare-and-set is retried only while the state is still this node. Once it
            // changes, swapped is false and the outer loop examines the new state.
            while (true) {
                val updater: AtomicReferenceFieldUpdater<JobSupport, Any?> = JobSupport.stateUpdater
                if (updater.compareAndSet(job, state, empty)) {
                    swapped = true
                    break
                }
                if (updater.get(job) !== state) {
                    swapped = false
                    break
                }
            }
            if (swapped) return
        }
    }

    /**
     * Identity hashes are used so that two different nodes, or jobs, do not print alike even if
     * they override equals.
     */
    final override fun toString(): String = "${this.javaClass.simpleName}@${IdentityUtil.identityHex(this)}[job@" +
        "${IdentityUtil.identityHex(job)}]"
}
