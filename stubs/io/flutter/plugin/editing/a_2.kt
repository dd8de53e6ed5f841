// Stand-in for a Flutter engine text-editing holder: only the field this library reads.
package io.flutter.plugin.editing

class a_2(var d: Any?)
