// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.entity.tree;

public class TreeNode {
    private final String id;

    public TreeNode(String id) { this.id = id; }

    public String getId() { return id; }
}
