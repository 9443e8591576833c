// Coil code that runs an image request; nothing in the app calls it. Not compiled.
import coil.RealImageLoader
import coil.request.ImageRequest
import coil.request.ImageResult
import coil.target.GenericViewTarget
import coil.util.requestManager
// ...
internal suspend fun RealImageLoader.runLoad(scope: CoroutineScope, request: ImageRequest): ImageResult {
    // Runs the request on the main thread, then waits for its result.
    val job = scope.async(Dispatchers.Main.immediate) { execute(request) }
    val target = request.target
    // Only view-backed targets reach the request manager; others go straight to waiting on the
    // job.
    if (target is GenericViewTarget<*>) {
        target.view.requestManager.a()
    }
    // await suspends until execute finishes and rethrows anything it threw.
    return job.await()
}
