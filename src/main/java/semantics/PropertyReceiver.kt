/*
 * Semantics properties are written by key: a PropertyKey assigns itself into a PropertyReceiver's
 * map. The shared keys live in Properties and Actions, and SemanticsSetters.setLabel writes the
 * label key.
 */
package semantics

/** Collects semantics properties by key. */
class PropertyReceiver {
    val values = mutableMapOf<PropertyKey, Any?>()

    fun set(key: PropertyKey, v: Any?) {
        // A repeated key overwrites the earlier value; null is stored as a value, not removed.
        values[key] = v
    }
}

class PropertyKey(val name: String) {
    fun assign(r: PropertyReceiver, v: Any?) = r.set(this, v)

    override fun toString() = name
}

object Properties {
    val floatKey = PropertyKey("Float")
    val label = PropertyKey("Label")
}

object Actions {
    val primaryAction = PropertyKey("PrimaryAction")
}

object SemanticsSetters {
    fun setLabel(r: PropertyReceiver, label: String) = Properties.label.assign(r, label)
}

class LabeledAction(val label: String?, val action: Function0<*>?)
