package u6

object c_2 {
    /** Stands for null inside a state cell. */
    val b = Any()
}
