package app.chat2

import app.state.JobStates

abstract class JobNode : ListNode(), Incomplete, ListHolder {

    /**
     * This must be assigned before remove or toString is used, or access throws.
     */
    lateinit var job: JobSupport

    final override val isActive: Boolean get() = true
    final override val list: NodeList? get() = null
    /**
     * The loop retries only when the swap fails because the job's state changed meanwhile.
     */
    final override fun remove() {
        while (true) {
            val state = job.state
            if (state !is JobNode) {
                if (state is ListHolder && state.list != null) {
                    // the state keeps a node list: unlink this node from it
                    unlink()
                }
                // else state is not linked w/this node
                return
            }
            if (state != this) return // different node, not us -> return
            // While this node alone is the state, removing it means swapping the state to
            // TRUE_STATE.
            if (JobSupport.stateUpdater.compareAndSet(job, state, JobStates.TRUE_STATE)) return
        }
    }

    final override fun toString(): String =
        "${this::class.java.simpleName}@" + ChatUtils.identityHex(this) +"[job@${ChatUtils.identityHex(job)}]"
}
