// ExoPlayer code that stores a player flag and sends its change event; nothing in the app calls it. Not compiled.
// ...
            default:
                {
                    // The casts require target to be a p1.n_2; any other type throws
                    // ClassCastException before the field is read.
                    n1.w_2 holder = ((p1.n_2) target).b;
                    int ignored = j1.v_2.a;
                    n1.z_2 player = holder.a;
                    // The field is written and the notification sent only when the flag actually
                    // changes, so repeated posts of the same value emit nothing.
                    if (player.S != flag) {
                        player.S = flag;
                        // Listeners get event 23 only after the field already holds the new flag.
                        player.l.e(23, new n1.v_2(flag));
                    }
                    return;
                }
