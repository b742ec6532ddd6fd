// Stand-in for anko-commons' doAsync (org.jetbrains.anko, not served): runs the task on a
// background thread, as the library does.
package org.jetbrains.anko

import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>

private val executor = Executors.newCachedThreadPool()

fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext<T>()
    return executor.submit<Unit> { context.task() }
}
