/*
 * Builds a tree of file entries in which each node wraps a FileInfo, links to its parent and holds
 * a list of children. Callers link nodes themselves with addChild and setParent, then call
 * computeTotals on a directory node to roll up the size and file count of the files beneath it.
 * getPath follows parent links upward to form a slash-separated path, and findChild looks up a
 * direct child by name.
 */
package unnamed;

import com.bramerel.filebrowser.filemanagers.filesystem.FileInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件树值信息
 * 
 */
public class FileTreeNode implements Serializable {
    private FileInfo file = null;
    private long fileCount = 0;
    private long totalSize = 0;
    private long lastModified = 0;
    private List<FileTreeNode> children = new ArrayList<>();
    private FileTreeNode parent = null;

    /**
     * 文件数量
     * 
     * @param size 大小
     */
    public void setFileCount(long size) {
        fileCount = size;
    }

    /**
     * 设置最后修改时间
     * 
     * @param time 设置最后时间
     */
    public void setLastModified(long time) {
        lastModified = time;
    }

    /**
     * 添加一个宿主节点
     * 
     * @param n 设置父容器
     */
    public void setParent(FileTreeNode n) {
        parent = n;
    }

    /**
     * 返回文件信息
     * 
     * @return 文件信息
     */
    public FileInfo getFileInfo() {
        return file;
    }

    /**
     * 返回文件最后修改时间
     * 
     * @return 最后修改时间
     */
    public long getLastModified() {
        return lastModified;
    }

    /**
     * 返回文件数量
     * 
     * @return 文件数量
     */
    public long getFileCount() {
        return fileCount;
    }

    /**
     * 返回宿主容器
     * 
     * @return 宿主容器
     */
    public FileTreeNode getParent() {
        return parent;
    }

    /**
     * 返回总大小
     * 
     * @return 总大小
     */
    public long getTotalSize() {
        return totalSize;
    }

    /**
     * 返回节点路径
     * 
     * @return 节点路径
     */
    public String getPath() {
        StringBuilder result = new StringBuilder();
        
        FileTreeNode current = this;
        while (current != null) {
            
            // Each pass prepends the node's name and a slash, so from child "b" of root "a" the
            // result is "a/b/", with a trailing slash; every node up the chain needs a non-null
            // file or a NullPointerException is thrown.
            result.insert(0, "/");
            result.insert(0, current.file.name);
            current = current.parent;
        }

        return result.toString();
    }

    /**
     * 新增一个子节点
     * 
     * @param node 子节点
     */
    public void addChild(FileTreeNode node) {
        children.add(node);
    }

    /**
     * 设置总大小
     * 
     * @param size 总大小
     */
    public void setTotalSize(long size) {
        totalSize = size;
    }

    public void computeTotals() {
        // Totals are reset first, so repeated calls don't double count; a file node ends with zero
        // for both, not its own size.
        totalSize = 0;
        fileCount = 0;

        if (file.isFile) {
            return;
        }

        // Files add their size and count one each, while directories recurse first so their totals
        // are ready to add. A directory holding files of 10 and 20 bytes plus a subdirectory with
        // one 5-byte file ends with 35 bytes and 3 files; a child flagged as neither file nor
        // directory adds nothing.
        for (FileTreeNode child : children) {
            if (child.file.isFile) {
                totalSize += child.file.size;
                fileCount++;
            }

            if (child.file.isDir) {
                child.computeTotals();
                totalSize += child.totalSize;
                fileCount += child.fileCount;
            }
        }
    }

    /**
     * 返回文件列表集合
     * 
     * @return 文件列表集合
     */
    public List<FileTreeNode> getChildren() {
        return children;
    }

    /**
     * 复制一个节点
     * 
     * @param other 被复制的节点
     */
    public FileTreeNode(FileTreeNode other) {
        file = other.file;
        fileCount = other.fileCount;
        totalSize = other.totalSize;
        lastModified = other.lastModified;
        // The new list holds the same child nodes, so adding or removing children here leaves the
        // source's list unchanged, but the child objects themselves are shared.
        children = new ArrayList<>(other.children);
        parent = other.parent;
    }

    /**
     * 按文件名查找子节点
     * 
     * @param name 文件名
     * @return 子节点或 null
     */
    public FileTreeNode findChild(String name) {
        // Returns the first child whose name matches; a null name yields null.
        if (name != null && children != null) {
            for (FileTreeNode child : children) {
                if (name.equals(child.file.name)) {
                    return child;
                }
            }
        }

        return null;
    }

    /**
     * 实例化一个新的文件列表
     */
    public FileTreeNode() {
    }

    /**
     * 实例化一个新的文件列表
     */
    public FileTreeNode(FileInfo file) {
        this.file = file;
        fileCount = 0;
        // Directories start at zero until computeTotals runs, while files take their own size.
        totalSize = this.file.isDir ? 0 : this.file.size;
        lastModified = this.file.lastModified;
        children = new ArrayList<>();
        parent = null;
    }

    /**
     * 移除文件列表
     * 
     * @param list 文件列表
     */
    public void removeChildren(List<FileTreeNode> list) {
        // FileTreeNode does not override equals, so removal matches by identity and the list must
        // hold the same node objects.
        children.removeAll(list);
    }
}
