package j4

interface h_2 {
    fun m(client: Any, completion: Any)
}
