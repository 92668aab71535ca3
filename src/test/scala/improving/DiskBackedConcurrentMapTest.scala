/*
 * Checks the disk-backed map with String keys and Int values, each test opening a fresh temp path;
 * covers plain edits, conditional updates and that only stored state survives reopening.
 */
package improving
import org.junit.Assert._
import org.junit.Test
import scala.tools.nsc.io.File

class DiskBackedConcurrentMapTest {
    // A path that does not exist yet: an existing empty file cannot be loaded.
    private def missing()     = { val f = File.makeTemp() ; f.delete() ; f }
    private def open(f: File) = new DiskBackedConcurrentMap[String, Int](f)

    @Test def openOnMissingFileIsEmpty() {
        assertTrue(open(missing()).isEmpty)
    }

    @Test def entries() {
        val m = open(missing())
        m += "a" -> 1 += "b" -> 2
        m("a") = 3
        m -= "b"
        assertEquals(Some(3), m get "a")
        assertEquals(List("a" -> 3), m.toList)
    }

    @Test def atomicUpdates() {
        val m = open(missing())
        assertEquals(None, m.putIfAbsent("a", 1))
        assertEquals(Some(1), m.putIfAbsent("a", 2))
        // A mismatched expected value leaves the entry at 1.
        assertFalse(m.remove("a", 2))
        assertFalse(m.replace("a", 2, 3))
        assertTrue(m.replace("a", 1, 3))
        // Replacing an absent key returns None and adds nothing.
        assertEquals(None, m.replace("b", 1))
        assertEquals(None, m get "b")
        assertEquals(Some(3), m.replace("a", 4))
        assertTrue(m.remove("a", 4))
        assertTrue(m.isEmpty)
    }

    @Test def storeAndReopen() {
        val f = missing()
        val m = open(f)
        m("a") = 1
        m.store()
        m("b") = 2
        // Reopening sees only what the earlier store() saved, not "b".
        assertEquals(Map("a" -> 1), open(f).toMap)
        m.store()
        assertEquals(Map("a" -> 1, "b" -> 2), open(f).toMap)
    }
}
