// Stand-in for the low-code platform API (see README): in memory, only what the plug-ins call.
package kd.bos.entity.tree;

public class TreeModel {
    private final TreeNode root;

    public TreeModel(TreeNode root) { this.root = root; }

    public TreeNode getRoot() { return root; }
}
