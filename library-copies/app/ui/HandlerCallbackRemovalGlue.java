// Library code that removes a posted callback from a handler; nothing in the app calls it. Not compiled.
// ...
            default:
                /**
                 * The Throwable, even a null one, does not change the outcome: the dialog runnable
                 * is removed either way.
                 */
                Throwable it = (Throwable) obj;
                ((x6.c_2) this.owner).h_2.removeCallbacks((a0.e_2) this.dialog);
                return a6.m_2.a;
