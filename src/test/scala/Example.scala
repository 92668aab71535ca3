/*
 * Loads the map from the file named by the first argument, bumps a stored run counter, rotates
 * per-run entries, tries the conditional updates on "last", then saves.
 */
import improving.DiskBackedConcurrentMap
import scala.tools.nsc.io.File

object Example {
    def main(args: Array[String]) {
        val map  = new DiskBackedConcurrentMap[String, Int](File(args(0)))
        println("loaded: " + map)
        val runs = map.getOrElse("runs", 0) + 1
        map("runs") = runs
        map += ("run" + runs) -> runs
        // On the third run, run1 is dropped while run2 and run3 stay.
        map -= "run" + (runs - 2)
        println("replace(last): "     + map.replace("last", runs))
        println("putIfAbsent(last): " + map.putIfAbsent("last", runs))
        println("storing: " + map)
        map.store()
    }
}
