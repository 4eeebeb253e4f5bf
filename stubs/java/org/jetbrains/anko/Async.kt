// Stand-in for Anko's doAsyncResult and onComplete: doAsyncResult runs the task on a background thread and returns
// its Future; onComplete, called inside the task, posts its callback to the main looper with the receiver.
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * Holds the receiver strongly, unlike Anko, which keeps only a weak reference to it.
 */
class AnkoAsyncContext<T>(internal val receiver: T)

private val executor = Executors.newCachedThreadPool { runnable -> Thread(runnable).apply { isDaemon = true } }

fun <T, R> T.doAsyncResult(task: AnkoAsyncContext<T>.() -> R): Future<R> {
    val context = AnkoAsyncContext(this)
    return executor.submit(Callable { context.task() })
}

fun <T> AnkoAsyncContext<T>.onComplete(f: (T) -> Unit) {
    Handler(Looper.getMainLooper()).post { f(receiver) }
}
