/*
 * Builds Handlers for a given Looper, preferring ones that post asynchronous messages, which are
 * not held back by sync barriers. createHandler picks its path by SDK level and reaches both
 * non-plain paths through reflection.
 */
package app.mainthread

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

object MainThreadHandler {
    @Volatile
    private var choreographer: Choreographer? = null

    // Creates an asynchronous Handler where the platform allows it, else a plain one
    @JvmStatic
    fun createHandler(looper: Looper): Handler {
        // From API 28 the static createAsync factory exists, so invoke gets null as its receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val handlerClass = Handler::class.java
            val createMethod = handlerClass.getDeclaredMethod("createAsync", Looper::class.java)
            return createMethod.invoke(null, looper) as Handler
        } else {
            try {
                // Below API 28 the three-argument constructor is looked up reflectively: null
                // means no callback and true sets the async flag.
                val constructor = Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.java
                )
                return constructor.newInstance(looper, null, true)
            } catch (e: NoSuchMethodException) {
                // Where that constructor is absent, a normal synchronous Handler is returned.
                return Handler(looper)
            }
        }
    }

    init {
        // Wraps the main looper's handler; null when it cannot be created
        val mainWrapper: BaseHandlerWrapper? = runCatching { HandlerWrapper(createHandler(Looper.getMainLooper())) }
            .getOrNull()
    }
}
