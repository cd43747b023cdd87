/*
 * Adds a removal to a multi-consumer lock-free task queue that calls removeFirstIf with a
 * PROBABLY_BLOCKING-mode predicate; any result other than REMOVE_FROZEN, including null, is
 * returned.
 */
package kotlinx.coroutines.scheduling

import kotlinx.coroutines.internal.LockFreeTaskQueue
import kotlinx.coroutines.internal.LockFreeTaskQueueCore

internal open class GlobalQueue : LockFreeTaskQueue<Task>(singleConsumer = false)
{
    fun removeFirstBlockingModeOrNull(): Task?
    {
        while (true)
        {
            val cur = _cur.value
            when (val result = cur.removeFirstIf { it.mode == TaskMode.PROBABLY_BLOCKING })
            {
                LockFreeTaskQueueCore.REMOVE_FROZEN ->
                {
                    // The current core is frozen, so move the queue to its successor core and
                    // retry the loop.
                    _cur.compareAndSet(cur, cur.next())
                }
                else -> return result as Task?
            }
        }
    }
}
