// Stand-in for the Firebase Realtime Database client (com.google.firebase:firebase-database), which is
// not served here, and for its server, which can't be reached. It serves a JSON tree in the shape of a
// Realtime Database export, read from the file named by the system property firebase.database.file
// (default stubs/database.json) each time a listener is added, and calls listeners later through the
// main Looper, as the real client does. Only the members that the app and FirebaseUI call.
package com.google.firebase.database

import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import java.io.File
import java.util.Collections
import java.util.IdentityHashMap
import java.util.TreeMap

class FirebaseDatabase private constructor() {
    val reference: DatabaseReference
        get() = DatabaseReference(emptyList())

    companion object {
        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance(): FirebaseDatabase = instance
    }
}

open class Query internal constructor(internal val path: List<String>) {
    val ref: DatabaseReference
        get() = DatabaseReference(path)

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        deliver(listener, listener::onCancelled) { listener.onDataChange(it) }
        return listener
    }

    fun addChildEventListener(listener: ChildEventListener): ChildEventListener {
        deliver(listener, listener::onCancelled) { snapshot ->
            var previousChildName: String? = null
            for (child in snapshot.children) {
                listener.onChildAdded(child, previousChildName)
                previousChildName = child.key
            }
        }
        return listener
    }

    fun removeEventListener(listener: ValueEventListener) {
        attached.remove(listener)
    }

    fun removeEventListener(listener: ChildEventListener) {
        attached.remove(listener)
    }

    private fun deliver(listener: Any, onCancelled: (DatabaseError) -> Unit, onData: (DataSnapshot) -> Unit) {
        attached.add(listener)
        Handler(Looper.getMainLooper()).post {
            if (attached.contains(listener)) {
                val root = try {
                    tree(JSONObject(File(System.getProperty("firebase.database.file", "stubs/database.json")).readText()))
                } catch (e: Exception) {
                    attached.remove(listener)
                    onCancelled(DatabaseError("Can't read the database: $e"))
                    return@post
                }
                onData(DataSnapshot(DatabaseReference(emptyList()), root).child(path.joinToString("/")))
            }
        }
    }

    private companion object {
        // Listeners are told apart by identity: FirebaseUI's arrays are Lists whose equals changes.
        val attached: MutableSet<Any> = Collections.newSetFromMap(IdentityHashMap())

        // The database's key order: keys that are 32-bit integers first, by value, then the others.
        val keyOrder = compareBy<String>({ it.toIntOrNull() == null }, { it.toIntOrNull() }, { it })

        fun tree(json: Any?): Any? = when (json) {
            is JSONObject -> json.keys().asSequence().associateWithTo(TreeMap(keyOrder)) { tree(json.get(it)) }
            JSONObject.NULL -> null
            is Int -> json.toLong()
            else -> json
        }
    }
}

class DatabaseReference internal constructor(path: List<String>) : Query(path) {
    val key: String?
        get() = path.lastOrNull()

    fun child(pathString: String) = DatabaseReference(path + pathString.split('/').filter { it.isNotEmpty() })
}

class DataSnapshot internal constructor(val ref: DatabaseReference, val value: Any?) {
    val key: String?
        get() = ref.key

    val children: Iterable<DataSnapshot>
        get() = (value as? Map<*, *>)?.map { (key, child) -> DataSnapshot(ref.child(key as String), child) } ?: emptyList()

    fun <T> getValue(valueType: Class<T>): T? = valueType.cast(value)

    fun child(path: String): DataSnapshot {
        val reference = ref.child(path)
        return DataSnapshot(reference, reference.path.drop(ref.path.size).fold(value) { node, key -> (node as? Map<*, *>)?.get(key) })
    }
}

class DatabaseError internal constructor(val message: String) {
    fun toException() = DatabaseException(message)
}

class DatabaseException(message: String) : RuntimeException(message)

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)

    fun onCancelled(error: DatabaseError)
}

interface ChildEventListener {
    fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?)

    fun onCancelled(error: DatabaseError)
}
