/*
 * Holds one path command as a letter and its float parameters. toPath rebuilds path-data text from
 * the nodes, so M with 1 and 2 becomes "M1.0,2.0". It then lets PathParser parse that text and
 * draw it into path.
 */
package app.graphics

import android.graphics.Path
import androidx.core.graphics.PathParser

/**
 * One command of vector path data: its letter and its numbers.
 */
class PathNode(val type: Char, val params: FloatArray) {
    constructor(node: PathNode) : this(node.type, node.params.copyOf())

    companion object {
        /**
         * Adds the nodes' commands to [path], starting from the origin. androidx's PathParser
         * draws them from the same path data.
         */
        fun toPath(nodes: Array<PathNode>, path: Path) {
            val pathData = nodes.joinToString(" ") { node -> "${node.type}${node.params.joinToString(",")}" }
            PathParser.PathDataNode.nodesToPath(PathParser.createNodesFromPathData(pathData), path)
        }
    }
}
