package t1

/** Task queue. */
interface c_2
