// Library code that the decompiler merged into DispatchRunnable (R8 class merging), cut out of the live class:
// nothing in the app calls it. Kept here with the other library copies; not compiled.
// --- lines 30-42 of the first commit's DispatchRunnable.java
            default:
                {
                    n1.w_2 holder = ((p1.n_2) target).b;
                    int ignored = j1.v_2.a;
                    n1.z_2 player = holder.a;
                    // The field is written and the notification sent only when the flag actually
                    // changes, so repeated posts of the same value emit nothing.
                    if (player.S != flag) {
                        player.S = flag;
                        player.l.e(23, new n1.v_2(flag));
                    }
                    return;
                }
