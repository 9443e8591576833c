// Library code that the decompiler merged into AddSharedSongHandler (R8 class merging), cut out of the live class:
// nothing in the app calls it. Kept here with the other library copies; not compiled.
// --- lines 59-62 of the first commit's AddSharedSongHandler.java
            default:
                Throwable it = (Throwable) obj;
                ((x6.c_2) this.owner).h_2.removeCallbacks((a0.e_2) this.dialog);
                return a6.m_2.a;
