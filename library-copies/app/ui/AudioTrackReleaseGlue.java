// Library code that flushes and releases an AudioTrack; nothing in the app calls it. Not compiled.
// ...
            default:
                /**
                 * Each slot of the generic call is cast to the type this branch needs, so a caller
                 * must pass the track, callback, handler, event and condition in exactly these
                 * positions.
                 */
                android.media.AudioTrack audioTrack = (android.media.AudioTrack) resource;
                l.n_2 finishCallback = (l.n_2) owner;
                Handler finishHandler = (Handler) target;
                p1.k0_2 finishEvent = (p1.k0_2) info;
                b2.k0_2 releasedCondition = (b2.k0_2) extra;
                /**
                 * Because the rest sits in finally, the post, the h() call and the counter
                 * decrement still happen when flush or release throws, and the exception then
                 * propagates.
                 */
                try {
                    audioTrack.flush();
                    audioTrack.release();
                } finally {
                    // Posts only to a handler whose thread is still alive. A dead thread's looper
                    // would not run it.
                    if (finishCallback != null && finishHandler.getLooper().getThread().isAlive()) {
                        finishHandler.post(new d0.n_2(finishCallback, 17, finishEvent));
                    }
                    // h() runs whether or not a callback was posted.
                    releasedCondition.h();
                    // The decrement and the zero check share one lock, so only the caller that
                    // reaches zero shuts down and clears the shared field.
                    synchronized (p1.j0_2.l0) {
                        p1.j0_2.n0--;
                        if (p1.j0_2.n0 == 0) {
                            p1.j0_2.m0.shutdown();
                            p1.j0_2.m0 = null;
                        }
                    }
                }
                return;
