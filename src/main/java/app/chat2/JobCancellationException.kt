package app.chat2

import java.util.concurrent.CancellationException

/**
 * Job is transient, so a serialized copy keeps only the message and cause.
 */
public class JobCancellationException : CancellationException {
    /**
     * The job that was cancelled.
     */
    @JvmField
    @Transient
    public val job: Job

    /**
     * Creates a cancellation exception with a given message, cause, and the job that was cancelled.
     */
    public constructor(message: String?, cause: Throwable?, job: Job) : super(message) {
        this.job = job
        if (cause != null) initCause(cause)
    }

    override fun equals(other: Any?): Boolean =
        other === this ||
                (other is JobCancellationException && other.message == message
                        && other.job == job && other.cause == cause)

    /**
     * This requires a non-null message. A null message throws here.
     */
    override fun hashCode(): Int =
        ((message!!.hashCode() * 31 + job.hashCode()) * 31 + (cause?.hashCode() ?: 0))

    override fun toString(): String =
        super.toString() + "; job=$job"

    // leaves the stack trace empty instead of capturing it
    override fun fillInStackTrace(): Throwable {
        // Throwable's constructor calls this, so no frames are ever recorded.
        stackTrace = emptyArray()
        return this
    }
}
