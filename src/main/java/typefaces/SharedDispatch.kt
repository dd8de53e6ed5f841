package typefaces

/** Tag object whose caseIndex picks a behaviour; also used as a lock. */
class SharedDispatch(val caseIndex: Int)
