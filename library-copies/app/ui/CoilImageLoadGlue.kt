// Library code that the decompiler merged into LyricFetchCoroutine (R8 class merging), cut out of the live class:
// nothing in the app calls it. Kept here with the other library copies; not compiled.
// --- lines 4-8 of the first commit's LyricFetchCoroutine.kt
import coil.RealImageLoader
import coil.request.ImageRequest
import coil.request.ImageResult
import coil.target.GenericViewTarget
import coil.util.requestManager
// --- lines 121-129 of the first commit's LyricFetchCoroutine.kt
internal suspend fun RealImageLoader.runLoad(scope: CoroutineScope, request: ImageRequest): ImageResult {
    // Runs the request on the main thread, then waits for its result.
    val job = scope.async(Dispatchers.Main.immediate) { execute(request) }
    val target = request.target
    if (target is GenericViewTarget<*>) {
        target.view.requestManager.a()
    }
    return job.await()
}
