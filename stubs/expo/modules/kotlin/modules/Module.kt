// Stand-in for Expo's module API. call() plays the JavaScript bridge's part: a JavaScript object
// (a Map) fills a Record argument's @Field properties.
package expo.modules.kotlin.modules

import android.content.Context
import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

class AppContext(val reactContext: Context?)

abstract class Module {
  lateinit var appContext: AppContext

  abstract fun definition(): ModuleDefinitionBuilder
}

fun ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit) = ModuleDefinitionBuilder().apply(block)

class ModuleDefinitionBuilder {
  var name = ""
  val functions = mutableMapOf<String, (List<Any?>) -> Any?>()

  fun Name(name: String) {
    this.name = name
  }

  fun Function(name: String, body: () -> Any?) {
    functions[name] = { body() }
  }

  inline fun <reified R, reified P0> Function(name: String, crossinline body: (P0) -> R) {
    functions[name] = { args -> body(fromJavaScript(args[0], P0::class.java) as P0) }
  }

  fun call(name: String, vararg args: Any?): Any? = functions.getValue(name)(args.toList())

  /** JavaScript numbers arrive as Double; an Int field takes the int value. */
  fun fromJavaScript(value: Any?, type: Class<*>): Any? {
    if (value !is Map<*, *> || !Record::class.java.isAssignableFrom(type)) return value
    val record = type.getDeclaredConstructor().newInstance()
    for (field in type.declaredFields) {
      if (!field.isAnnotationPresent(Field::class.java) || !value.containsKey(field.name)) continue
      val given = value[field.name]
      field.isAccessible = true
      field.set(record, if (given is Double && field.type == Int::class.java) given.toInt() else given)
    }
    return record
  }
}
