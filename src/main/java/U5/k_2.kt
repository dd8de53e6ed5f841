package U5

class k_2(val a: Int) : RuntimeException()
