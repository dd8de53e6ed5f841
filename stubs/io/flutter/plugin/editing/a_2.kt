// Stand-in for an obfuscated Flutter editing class: only the field this library reads.
package io.flutter.plugin.editing

class a_2(var d: Any?)
