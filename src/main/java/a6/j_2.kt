package a6

/** Continuation token passed through data-store updates. */
interface j_2
