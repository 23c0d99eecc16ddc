/*
 * A companion of helpers for Parcel reading, null-aware comparison, vector path-data parsing,
 * parenthesis matching, gated logging, reflective platform probes, HTTP cache checks, database
 * wrapper reuse and kotlinx serializer lookup. Path strings flow from createPath to parsePathData,
 * which cuts the text at command letters and hands each segment to parseValues; copyFloatArray
 * then trims the packed float buffer. Every log helper funnels into log, which drops output while
 * the volatile debugLogging flag is false. isTraceEnabled caches a reflected field and method in
 * companion fields, and findSerializer calls itself for type arguments.
 */
package app.events

import android.database.sqlite.SQLiteDatabase
import android.graphics.Path
import android.os.Parcel
import android.os.Parcelable
import android.os.Trace
import android.util.Log
import androidx.sqlite.db.framework.DBRefHolder
import androidx.sqlite.db.framework.FrameworkDatabaseWrapper
import app.graphics.PathNode
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.net.HttpURLConnection
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import kotlin.Pair
import kotlin.Triple
import kotlin.jvm.internal.TypeReference
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ArraySerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapEntrySerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.PairSerializer
import kotlinx.serialization.builtins.SetSerializer
import kotlinx.serialization.builtins.TripleSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.serializer
import okhttp3.Request
import okhttp3.Response

abstract class GeneralUtils {
    abstract fun select(key: String, candidates: List<*>): List<*>

    companion object {
        // Filled by isTraceEnabled the first time it has to fall back to reflection, then reused
        // on later calls.
        var traceTagApp: Long = 0
        var isTagEnabledMethod: Method? = null

        // Volatile so that a change made on one thread is seen by log on every other thread.
        @Volatile
        var debugLogging: Boolean = true

        // A non-zero int marks a present value, which the creator then reads; zero yields null and
        // consumes nothing beyond the flag.
        fun readNullableParcelable(parcel: Parcel, creator: Parcelable.Creator<*>): Any? {
            return if (parcel.readInt() != 0) {
                creator.createFromParcel(parcel)
            } else null
        }

        fun emptyRangeMessage(from: Number, until: Number): String {
            return "Random range is empty: [$from, $until)."
        }

        // Nulls order first, and the same reference, including two nulls, counts as equal: (null,
        // x) gives -1 and (x, null) gives 1.
        fun compareNullable(a: Comparable<Any>?, b: Comparable<Any>?): Int {
            if (a === b) return 0
            if (a == null) return -1
            if (b == null) return 1
            return a.compareTo(b)
        }

        // Copies min(newSize, size) elements and zero-fills the rest, so [1, 2, 3] becomes [1, 2,
        // 3, 0, 0] at size 5 and [1, 2] at size 2. A negative size throws
        // IllegalArgumentException.
        fun copyFloatArray(array: FloatArray, newSize: Int): FloatArray {
            if (newSize < 0) throw IllegalArgumentException()
            val originalSize = array.size
            if (originalSize < 0) throw ArrayIndexOutOfBoundsException()

            val result = FloatArray(newSize)
            Math.min(newSize, originalSize).let {
                System.arraycopy(array, 0, result, 0, it)
            }
            return result
        }

        // Each segment runs from one command letter up to the next one. For M1,2L3 4Z the scan
        // stops at L, which yields M with [1, 2], and then at Z, which yields L with [3, 4]. The
        // loop ends with only Z left, and the tail check adds it with no values.
        fun parsePathData(pathData: String): Array<PathNode> {
            var start = 0
            var end = 1
            val nodes = mutableListOf<PathNode>()

            while (end < pathData.length) {
                // Advance to the next command letter; 'e' and 'E' belong to exponents
                while (end < pathData.length) {
                    val char = pathData[end]
                    // Each product is at most zero only when the char lies between the two letters
                    // inclusive, so this tests for an ASCII letter.
                    if (((char - 'Z') * (char - 'A') <= 0 || (char - 'z') * (char - 'a') <= 0) &&
                        char != 'e' && char != 'E'
                    ) break
                    end++
                }

                val segment = pathData.substring(start, end).trim()
                if (segment.isNotEmpty()) {
                    // A close command carries no numbers, so its segment is not parsed.
                    val params = if (segment[0] == 'z' || segment[0] == 'Z') FloatArray(0) else {
                        try {
                            parseValues(segment)
                        } catch (e: NumberFormatException) {
                            throw RuntimeException("error in parsing \"$segment\"", e)
                        }
                    }
                    nodes.add(PathNode(segment[0], params))
                }
                start = end
                end++
            }

            // The loop never turns a letter in the final position into a segment. For M1 2 the
            // last segment already reaches the end, start equals the length, and nothing extra is
            // added. An empty string yields an empty array.
            if (end - start == 1 && start < pathData.length) {
                nodes.add(PathNode(pathData[start], FloatArray(0)))
            }
            return nodes.toTypedArray()
        }

        // Splits the numbers that follow the command letter at index 0. In L3-4.5.6 a minus that
        // is not at the start of a token splits after 3, and a second dot splits after -4.5. The
        // rest reads as .6, giving [3.0, -4.5, 0.6]. In 1e-5 the minus follows the exponent and
        // stays inside the number.
        private fun parseValues(segment: String): FloatArray {
            val buffer = FloatArray(segment.length)
            val length = segment.length
            var parsedIndex = 0
            var index = 1

            while (index < length) {
                var inExponent = false
                var isDecimal = false
                var isNewNumberStart = false
                var forceRestart = false
                var position = index

                while (position < segment.length) {
                    val char = segment[position]
                    when (char) {
                        ' ', ',' -> {
                            inExponent = false
                            isNewNumberStart = true
                        }
                        'e', 'E' -> inExponent = true
                        '-' -> {
                            // A minus sign starts a new number unless it leads or follows an exponent
                            if (position != index && !inExponent) {
                                isNewNumberStart = true
                                forceRestart = true
                            }
                            inExponent = false
                        }
                        '.' -> {
                            // A second decimal point starts a new number
                            if (!isDecimal) {
                                isDecimal = true
                            } else {
                                isNewNumberStart = true
                                forceRestart = true
                            }
                            inExponent = false
                        }
                        else -> inExponent = false
                    }
                    if (isNewNumberStart) break
                    position++
                }

                // An empty token, such as one between a comma and a following space, stores
                // nothing.
                if (index < position) {
                    buffer[parsedIndex++] = segment.substring(index, position).toFloat()
                }
                // A separator is skipped, but a minus or dot that began the next number has to be
                // read again as that number's first char.
                index = if (forceRestart) position else position + 1
            }
            return copyFloatArray(buffer, parsedIndex)
        }

        // A RuntimeException while the nodes are applied is rethrown with the whole path string in
        // its message; errors from parsePathData propagate unchanged.
        fun createPath(pathData: String): Path {
            val path = Path()
            val pathDataNodes = parsePathData(pathData)
            try {
                PathNode.toPath(pathDataNodes, path)
                return path
            } catch (e: RuntimeException) {
                throw RuntimeException("Error in parsing $pathData", e)
            }
        }

        fun copyPathData(nodes: Array<PathNode>): Array<PathNode> {
            // Builds a new array holding a PathNode constructed from each source node, in the same
            // order.
            return Array(nodes.size) { index -> PathNode(nodes[index]) }
        }

        // True when the strings are equal, or when current is a single parenthesized group whose
        // trimmed inside equals s. ( a ) matches a. (a)(b) fails because the balance returns to
        // zero before the last char. ((a)) does not match a, since only one layer is stripped.
        fun matchesParenthesized(current: String, s: String?): Boolean {
            if (current == s) return true
            if (current.isEmpty()) return false

            var balance = 0
            // forEachIndexed is inline, so a return false inside the lambda exits
            // matchesParenthesized itself.
            current.forEachIndexed { index, char ->
                if (index == 0 && char != '(') return false
                if (char == '(') {
                    balance++
                } else if (char == ')' && --balance == 0 && index != current.length - 1) {
                    return false
                }
            }
            return if (balance != 0) false else {
                val inner = current.substring(1, current.length - 1)
                inner.trim() == s
            }
        }

        fun logErrorFormat(format: String?, vararg args: Any?) {
            log(Log.ERROR, null, format, *args)
        }

        // Logs only the throwable; log supplies its message and stack trace.
        fun logError(throwable: Throwable?) {
            log(Log.ERROR, throwable, null)
        }

        @Suppress("UNCHECKED_CAST")
        fun emojiConsistencySet(): Set<Any?> {
            return try {
                val getEmojiConsistencySetMethod = Class.forName("android.text.EmojiConsistency")
                    .getMethod("getEmojiConsistencySet")
                val result = getEmojiConsistencySetMethod.invoke(null) ?: return Collections.emptySet()
                val set = result as Set<Any?>
                // Every entry must be an int array
                if (set.all { it is IntArray }) set else Collections.emptySet()
            } catch (error: Throwable) {
                Collections.emptySet()
            }
        }

        @Suppress("UNCHECKED_CAST")
        fun makeNullableSerializer(serializer: KSerializer<*>): KSerializer<*> {
            // Wraps only a serializer whose descriptor is not already nullable, so a nullable
            // input is returned unchanged.
            return if (!serializer.descriptor.isNullable) (serializer as KSerializer<Any>).nullable else serializer
        }

        fun getWrapperForDatabase(
            refHolder: DBRefHolder,
            sqLiteDatabase: SQLiteDatabase
        ): FrameworkDatabaseWrapper {
            // The holder keeps one wrapper. It is reused while it wraps an equal database and is
            // replaced and stored otherwise, so repeated calls for one database return the same
            // wrapper.
            var currentWrapper = refHolder.db
            if (currentWrapper == null || currentWrapper.database != sqLiteDatabase) {
                currentWrapper = FrameworkDatabaseWrapper(sqLiteDatabase).also {
                    refHolder.db = it
                }
            }
            return currentWrapper
        }

        fun isCacheable(response: Response, request: Request): Boolean {
            // The listed codes pass on status alone, and any code not listed is never cacheable.
            when (response.code) {
                HttpURLConnection.HTTP_OK,
                HttpURLConnection.HTTP_GONE,
                414,
                501,
                203,
                HttpURLConnection.HTTP_NO_CONTENT,
                308,
                404,
                HttpURLConnection.HTTP_BAD_METHOD,
                HttpURLConnection.HTTP_MULT_CHOICE,
                HttpURLConnection.HTTP_MOVED_PERM -> {
                    // Cacheable by status code alone
                }
                302, 307 -> {
                    // Temporary redirects need explicit freshness information
                    if (response.header("Expires") == null && response.cacheControl.maxAgeSeconds == -1 &&
                        !response.cacheControl.isPublic && !response.cacheControl.isPrivate
                    ) return false
                }
                else -> return false
            }
            // A no-store on either side vetoes caching, so a 307 with max-age=60 still returns
            // false if the request says no-store.
            var cacheable = false
            if (!response.cacheControl.noStore) {
                val requestCacheControl = request.cacheControl
                if (!requestCacheControl.noStore) {
                    cacheable = true
                }
            }
            return cacheable
        }

        fun isTraceEnabled(): Boolean {
            // While no reflected method is cached, Trace.isEnabled is tried first. Only a link
            // error showing that call is unavailable leads to the reflective path, which then
            // fills the cache that later calls use.
            try {
                if (isTagEnabledMethod == null) {
                    return Trace.isEnabled()
                }
            } catch (e: NoSuchMethodError) {
                // Ignore exception
            } catch (e: NoClassDefFoundError) {
                // Ignore exception
            }

            return try {
                if (isTagEnabledMethod == null) {
                    val traceTagAppField = Trace::class.java.getField("TRACE_TAG_APP")
                    traceTagApp = traceTagAppField.getLong(null)
                    isTagEnabledMethod = Trace::class.java.getMethod(
                        "isTagEnabled",
                        java.lang.Long.TYPE
                    )
                }
                isTagEnabledMethod!!.invoke(null, traceTagApp) as Boolean
            } catch (e: Exception) {
                // An exception thrown by isTagEnabled itself is rethrown, unwrapped if it is a
                // RuntimeException. Failing to find or call the method only logs and reports
                // false.
                if (e is InvocationTargetException) {
                    when (val cause = e.cause) {
                        is RuntimeException -> throw cause
                        else -> throw RuntimeException(cause)
                    }
                } else {
                    Log.v("Trace", "Unable to call isTagEnabled via reflection", e)
                    false
                }
            }
        }

        fun log(level: Int, throwable: Throwable?, message: String?, vararg args: Any?) {
            if (!debugLogging) return
            var logMessage = message
            // Formatting happens only when arguments are given, and a message is then required.
            if (args.isNotEmpty()) {
                logMessage = String.format(logMessage!!, *args)
            }
            // With a throwable, the text becomes the message, or the throwable's own message if
            // none is given, then a newline and the stack trace.
            if (throwable != null) {
                logMessage = String.format(
                    "%1\$s\n%2\$s",
                    logMessage ?: throwable.message,
                    Log.getStackTraceString(throwable)
                )
            }
            Log.println(level, "d", logMessage!!)
        }

        @Suppress("UNCHECKED_CAST")
        @OptIn(ExperimentalSerializationApi::class)
        fun findSerializer(
            collector: SerializersModule,
            kType: KType,
            altSerializers: Boolean
        ): KSerializer<*>? {
            // Type arguments are read through TypeReference, and a star projection throws
            // IllegalArgumentException rather than being skipped.
            val baseKClass = kType.classifier as KClass<Any>
            val typeArgs = (kType as TypeReference).arguments

            val kTypeArgs = buildList {
                typeArgs.forEach { projection ->
                    this.add(
                        projection.type
                            ?: throw IllegalArgumentException("Star projections in type arguments are not allowed, but had $kType")
                    )
                }
            }

            // A type with no arguments is looked up in order: the class's own, then built-in, then
            // the registry passed in.
            if (kTypeArgs.isEmpty()) {
                return try {
                    collector.serializer(baseKClass, emptyList(), false)
                } catch (e: SerializationException) {
                    null
                }
            }

            // Without altSerializers each argument is resolved recursively, and the non-local
            // return turns the whole result null if any one argument is unresolved. With
            // altSerializers the module's own lookup is called directly.
            val argSerializers = kTypeArgs.map { arg ->
                if (!altSerializers) {
                    findSerializer(collector, arg, false) ?: return null
                } else {
                    collector.serializer(arg)
                }
            }

            // For List<Map<String, Int>>, String and Int are found by module lookup and combined
            // into a MapSerializer, which is then wrapped in a ListSerializer.
            return when {
                baseKClass == Collection::class || baseKClass == List::class || baseKClass == ArrayList::class ->
                    ListSerializer(argSerializers[0])
                baseKClass == HashSet::class -> SetSerializer(argSerializers[0])
                baseKClass == Set::class || baseKClass == LinkedHashSet::class -> SetSerializer(argSerializers[0])
                // Sets and maps decode as LinkedHashSet and LinkedHashMap, which are also a HashSet
                // and a HashMap, so the decoded value keeps the declared kind.
                baseKClass == HashMap::class -> MapSerializer(argSerializers[0], argSerializers[1])
                baseKClass == Map::class || baseKClass == LinkedHashMap::class -> MapSerializer(argSerializers[0], argSerializers[1])
                baseKClass == Map.Entry::class -> MapEntrySerializer(argSerializers[0], argSerializers[1])
                baseKClass == Pair::class -> PairSerializer(argSerializers[0], argSerializers[1])
                baseKClass == Triple::class -> TripleSerializer(argSerializers[0], argSerializers[1], argSerializers[2])
                // Arrays take the element class from the first type argument, alongside that
                // argument's serializer.
                baseKClass.java.isArray -> {
                    val elementClass = ((kTypeArgs[0] as TypeReference).classifier as KClass<Any>)
                    ArraySerializer(elementClass, argSerializers[0])
                }
                else -> try {
                    collector.serializer(baseKClass, argSerializers, false)
                } catch (e: SerializationException) {
                    null
                }
            }
        }

        fun logWarningFormat(format: String?, vararg args: Any?) {
            log(Log.WARN, null, format, *args)
        }
    }
}
