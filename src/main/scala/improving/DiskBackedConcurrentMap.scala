// vim: set ts=4 sw=4 et:
package improving
import java.io._
import java.util.concurrent.ConcurrentHashMap
import scala.collection.JavaConversions
import scala.collection.concurrent.{Map => ConcurrentMap}
import scala.tools.nsc.io.File

// XXX error handling, resource handling, logging
class DiskBackedConcurrentMap[A,B](val mapFile: File) extends ConcurrentMap[A,B] {
    /**
     * Keeps a concurrent map in memory, loaded at construction from a Java-serialized
     * ConcurrentHashMap in mapFile if that file exists, else empty. Every read and update goes to
     * that in-memory map, and only store() writes the whole map back over the file, so changes
     * made since the last store() are not on disk.
     */
    private val _map: ConcurrentHashMap[A,B] = load()
    private def load() = 
        if (mapFile.exists) {
            val in      = new ObjectInputStream(mapFile.inputStream)
            val map     = in.readObject()
            in.close()
            // The type arguments of this cast are unchecked, so mismatched key or value types only
            // fail later, where entries are used.
            map.asInstanceOf[ConcurrentHashMap[A,B]]
        }
        else new ConcurrentHashMap[A, B]()
        
    def get(key: A)         = Option(_map get key)
    def iterator            = JavaConversions.asScalaIterator(_map.entrySet.iterator) map (x => (x.getKey, x.getValue))
    def +=(kv: (A, B))      = { _map.put(kv._1, kv._2) ; this }
    def -=(key: A)          = { _map remove key ; this }
    
    /**
     * Returns Some of the value already present, or None when the new pair was inserted.
     */
    def putIfAbsent(k: A, v: B)                     = Option(_map putIfAbsent (k, v))
    def remove(k: A, v: B): Boolean                 = _map.remove(k, v)
    def replace(k: A, oldvalue: B, newvalue: B)     = _map.replace(k, oldvalue, newvalue)
    def replace(k: A, v: B): Option[B]              = Option(_map.replace(k, v))
        
    def store() {
        val fstream = mapFile.bufferedOutput()
        val out     = new ObjectOutputStream(fstream)
        // The object stream is closed first so that buffered bytes are flushed to the file.
        try { out writeObject _map ; out.close() } finally fstream.close()
    }
}
