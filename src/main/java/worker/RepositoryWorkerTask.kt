/*
 * A Thread whose run calls the given lambda once; call start, not run, to leave the caller's
 * thread.
 */
package worker

/**
 * Runs one repository request on its own background thread.
 */
class RepositoryWorkerTask(private val task: () -> Unit) : Thread() {
    override fun run() = task()
}
