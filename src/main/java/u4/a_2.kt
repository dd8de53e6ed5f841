package u4

object a_2 {
    /** Class loader used when reading parcels. */
    val a: ClassLoader? = a_2::class.java.classLoader
}
