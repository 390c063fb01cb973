/*
 * Lazily yields a root and everything beneath it, each directory only after all of its entries.
 * The iterator keeps a stack with one node per directory being walked: the top node hands out its
 * next entry, a subdirectory gets its own node pushed, and an exhausted node is popped. Each call
 * to iterator starts a fresh walk.
 */
package app.files

import java.io.File
import kotlin.io.FileWalkDirection as WalkDirection
import java.util.ArrayDeque

/**
 * Walks a file tree bottom-up: the entries of a directory come before the directory itself.
 */
class FileTreeWalk(private val root: File) : Sequence<File> {
    /**
     * Fixed to bottom-up, so directoryState only ever builds BottomUpDirNode here.
     */
    private val order = WalkDirection.BOTTOM_UP
    /**
     * With no practical limit, the depth check in gotoNext does not stop a descent in practice.
     */
    private val maxDepth = Int.MAX_VALUE

    override fun iterator(): Iterator<File> {
        return FileTreeIterator()
    }

    private abstract class WalkNode(root: File) {
        val root: File = root

        abstract fun nextFile(): File?
    }

    private abstract class DirNode(rootDir: File) :
        WalkNode(rootDir)

    private inner class TopDownDirNode(rootDir: File) :
        DirNode(rootDir) {
        private var rootVisited: Boolean = false
        private var children: Array<File>? = null
        private var fileIndex: Int = 0

        override fun nextFile(): File? {
            if (!rootVisited) {
                rootVisited = true
                return root
            } else {
                // Children are listed lazily on the first call after the root; a null or empty
                // listing ends the node at once.
                if (children == null || fileIndex < children!!.size) {
                    if (children == null) {
                        children = root.listFiles()
                        if (children == null) return null
                        if (children!!.isEmpty()) return null
                    }
                    return children!![fileIndex++]
                }
            }
            return null
        }
    }


    private inner class BottomUpDirNode(rootDir: File) :
        DirNode(rootDir) {
        private var rootVisited: Boolean = false
        private var children: Array<File>? = null
        private var fileIndex: Int = 0
        private var failed: Boolean = false

        /**
         * Hands out every child first, then the directory itself, then null. If listFiles returns
         * null, failed keeps the listing from being retried and only the directory is returned.
         */
        override fun nextFile(): File? {
            if (!failed && children == null) {
                children = root.listFiles()
                if (children == null) {
                    failed = true
                }
            }
            if (children != null && fileIndex < children!!.size) {
                return children!![fileIndex++]
            }
            if (!rootVisited) {
                rootVisited = true
                return root
            }
            return null
        }
    }

    private inner class FileNode(rootDir: File) :
        WalkNode(rootDir) {

        private var visited: Boolean = false

        override fun nextFile(): File? {
            if (visited) {
                return null
            }
            visited = true
            return root
        }
    }

    /**
     * For a root a with entries b (a file) and c (a directory holding d), the walk yields b, d, c,
     * a, taking entries in listFiles order.
     */
    private inner class FileTreeIterator : AbstractIterator<File>() {
        private val stack: ArrayDeque<WalkNode> = ArrayDeque()

        init {
            if (root.isDirectory()) {
                stack.push(directoryState(root))
            } else if (root.isFile()) {
                stack.push(FileNode(root))
            } else {
                // A root that is neither a file nor a directory, such as a missing path, yields an
                // empty sequence.
                done()
            }
        }

        private fun directoryState(rootDir: File): DirNode {
            return when (order) {
                WalkDirection.TOP_DOWN -> TopDownDirNode(rootDir)
                WalkDirection.BOTTOM_UP -> BottomUpDirNode(rootDir)
            }
        }

        override fun computeNext() {
            var rootNode: File? = gotoNext()
            if (rootNode != null) {
                setNext(rootNode)
            } else {
                done()
            }
        }

        /**
         * Loops until some node gives a file to return; null means the stack is empty and the walk
         * is over.
         */
        private fun gotoNext(): File? {
            while (true) {
                val topNode = stack.peek() ?: return null
                val file: File? = topNode.nextFile()
                if (file == null) {
                    stack.pop()
                } else if (file == topNode.root || !file.isDirectory || stack.size >= maxDepth) {
                    // A node's own root is returned here rather than pushed again, which keeps a
                    // directory from being descended twice.
                    return file
                } else {
                    stack.push(this.directoryState(file))
                }
            }
        }
    }
}
