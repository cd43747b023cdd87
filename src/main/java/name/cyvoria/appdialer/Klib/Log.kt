/*
 * Logcat wrappers under one tag. Debug output needs both flags, while error output needs only
 * logEnabled. Each message is prefixed with the caller's class, method and line, read from the
 * current thread's stack trace.
 */
package name.cyvoria.appdialer.Klib

import android.util.Log

private val tag = "AppDialer"
private var debugEnabled = true
private var logEnabled = true
private var threadNameEnabled = false

fun disableDebug()
{
    debugEnabled = false
}

fun debug(msg: String)
{
    if (debugEnabled && logEnabled)
    {
        Log.d(tag, callerPrefix() + msg)
    }
}

fun error(msg: String)
{
    if (logEnabled)
    {
        Log.e(tag, callerPrefix() + msg)
    }
}

// Builds a "[Class:method:line]: " prefix from the stack frame that follows the last frame of this file
private fun callerPrefix(): String
{
    val threadName = Thread.currentThread().name
    val stackTrace = Thread.currentThread().stackTrace
    // Frames from a file named Log.kt are logging frames, so the frame after the last of them is
    // taken as the caller.
    val logCallIndex = stackTrace.indexOfLast { it.fileName == "Log.kt" }
    if (logCallIndex < stackTrace.size)
    {
        val caller = stackTrace[logCallIndex + 1]
        val prefix = "[${outerClassName(Class.forName(caller.className))}:${caller.methodName}:${caller.lineNumber}]: "
        return if (threadNameEnabled) "[$threadName]$prefix" else prefix
    }
    else
    {
        return "[]: "
    }
}

/**
 * Anonymous and local classes have an empty simple name, so this climbs enclosing classes; for
 * example, a lambda class inside BootReceiver is reported as BootReceiver. It returns empty when
 * no class is named.
 */
private fun outerClassName(c: Class<*>?): String
{
    var clazz = c
    while (clazz != null)
    {
        val simpleName = clazz.simpleName
        if (simpleName != null && simpleName.isNotEmpty())
        {
            return simpleName
        }
        clazz = clazz.enclosingClass
    }
    return ""
}
