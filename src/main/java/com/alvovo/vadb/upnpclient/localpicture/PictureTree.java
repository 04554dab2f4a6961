/*
 * Generic tree of named nodes, each holding data, image and type values, a depth, an ID and a list
 * of children. The root is made in the constructor and every other node through addChildrenNode.
 * Lookups by name or data walk the children depth-first from a given start node. Separately, nodes
 * can be chained into a doubly linked list with addNodeToLink, which keeps the tail in
 * currentLinkPoint until cleanNodeLink resets it.
 */
package com.alvovo.vadb.upnpclient.localpicture;

import java.util.ArrayList;

// 图片树：结点按父子关系组织，也可串成双向链表
public class PictureTree<T> {
    /**
     * Counts the nodes created, starting at 1 for the root, and also supplies each new node's ID.
     */
    private int treeNodeCount;
    private PictureTree<T>.Node currentLinkPoint;
    PictureTree<T>.Node currentParentNode;
    PictureTree<T>.Node nodeLinkHead;
    /**
     * Created with depth -1, so its direct children get depth 0.
     */
    PictureTree<T>.Node root;

    public PictureTree(String name, T data) {
        root = new Node(name, null, -1, data);
        treeNodeCount = 1;
    }

    public String getNodeName(PictureTree<T>.Node node) {
        return node.name;
    }

    public PictureTree<T>.Node addChildrenNode(PictureTree<T>.Node parent, String node_name, T node_data,
                                               T node_image, T node_type) {
        // Depth is the parent's plus one. The ID is the count after the increment, so the root
        // keeps ID 0, the first child gets 2 and the next gets 3. The parent must be non-null.
        PictureTree<T>.Node newNode = new Node(node_name, parent, parent.treeDeep + 1, node_data,
                node_image, node_type);
        parent.childrenNode.add(newNode);
        treeNodeCount += 1;
        newNode.ID = treeNodeCount;
        return newNode;
    }

    /**
     * True when the node has no children, that is, when it is a leaf.
     */
    public boolean isChildNode(PictureTree<T>.Node node) {
        return node.childrenNode.size() <= 0;
    }

    /**
     * Only empties the child list; the node stays under its parent and treeNodeCount is not
     * reduced.
     */
    public void deleteNode(PictureTree<T>.Node node) {
        node.childrenNode.clear();
    }

    /**
     * Depth-first and preorder: each child is compared, then its subtree is searched before the
     * next sibling, so the first match in that order wins. startNode itself is never compared, and
     * a null name returns null.
     */
    public PictureTree<T>.Node SearchNodeByName(String name, PictureTree<T>.Node startNode) {
        if (name == null) {
            return null;
        }

        for (int i = 0; i < startNode.childrenNode.size(); i++) {
            if (name.equals(startNode.childrenNode.get(i).name)) {
                return startNode.childrenNode.get(i);
            }

            PictureTree<T>.Node temp = SearchNodeByName(name, startNode.childrenNode.get(i));
            if (temp != null) {
                if (name.equals(temp.name)) {
                    return temp;
                }
            }
        }
        return null;
    }

    /**
     * Same walk as SearchNodeByName, comparing the given string with each node's data using
     * equals.
     */
    public PictureTree<T>.Node SearchNodeByData(String data, PictureTree<T>.Node startNode) {
        if (data == null) {
            return null;
        }

        for (int i = 0; i < startNode.childrenNode.size(); i++) {
            if (data.equals(startNode.childrenNode.get(i).data)) {
                return startNode.childrenNode.get(i);
            }

            PictureTree<T>.Node temp = SearchNodeByData(data, startNode.childrenNode.get(i));
            if (temp != null) {
                if (data.equals(temp.data)) {
                    return temp;
                }
            }
        }
        return null;
    }

    public PictureTree<T>.Node[] SearchNodeByDeep(int deep) {
        return null;
    }

    public ArrayList<PictureTree<T>.Node> getChildrenNode(PictureTree<T>.Node parent) {
        return parent.childrenNode;
    }

    public int getChildrenCount(PictureTree<T>.Node parent) {
        return parent.childrenNode.size();
    }

    public T getNodeData(PictureTree<T>.Node node) {
        return (T) node.data;
    }

    public T getNodeImage(PictureTree<T>.Node node) {
        return (T) node.image;
    }

    public int getNodeDeep(PictureTree<T>.Node node) {
        return node.treeDeep;
    }

    public T getNodeType(PictureTree<T>.Node node) {
        return (T) node.type;
    }

    public int getNodeID(PictureTree<T>.Node node) {
        return node.ID;
    }

    /**
     * Only drops the tail pointer; links already set on earlier nodes stay, and the next
     * addNodeToLink starts a new chain.
     */
    public void cleanNodeLink() {
        this.currentLinkPoint = null;
    }

    /**
     * Appends addNode after the current tail, links the two in both directions and makes addNode
     * the tail. The first node after a reset has both links cleared, and null is ignored.
     */
    public void addNodeToLink(PictureTree<T>.Node addNode) {
        if (addNode == null)
            return;
        else if (this.currentLinkPoint == null) {
            addNode.perNode = null;
            addNode.nextNode = null;
            this.currentLinkPoint = addNode;
        }
        else {
            this.currentLinkPoint.nextNode = addNode;
            addNode.perNode = this.currentLinkPoint;
            this.currentLinkPoint = addNode;
            this.currentLinkPoint.nextNode = null;
        }
    }

    /**
     * Holds the child list, the data, image and type payload, the depth, the ID and the perNode
     * and nextNode links that addNodeToLink sets.
     */
    public class Node {
        ArrayList<PictureTree<T>.Node> childrenNode = new ArrayList<>();
        private T data;//数据
        private T image;//图片
        private T type;

        private int ID;//序号
        private String name;
        private int treeDeep;
        PictureTree<T>.Node treeParent;

        public PictureTree<T>.Node nextNode;//下一个结点
        public PictureTree<T>.Node perNode; //前一个结点

        public Node() {

        }

        public Node(String name, PictureTree<T>.Node parent) {
            this.name = name;
            this.treeParent = parent;
        }

        public Node(String name, PictureTree<T>.Node parent, int treedeep) {
            this.name = name;
            this.treeParent = parent;
            this.treeDeep = treedeep;
        }

        public Node(String name, PictureTree<T>.Node parent, int treeDeep, T data) {
            this.data = data;
            this.treeParent = parent;
            this.treeDeep = treeDeep;
            this.name = name;
        }

        public Node(String name, PictureTree<T>.Node parent, int treeDeep, T data, T image) {
            this.data = data;
            this.treeParent = parent;
            this.treeDeep = treeDeep;
            this.name = name;
            this.image = image;
        }

        public Node(String name, PictureTree<T>.Node parent, int treeDeep, T data, T image, T type) {
            this.data = data;
            this.treeParent = parent;
            this.treeDeep = treeDeep;
            this.name = name;
            this.image = image;
            this.type = type;
        }

        public void SetData(T newData) {
            this.data = newData;
        }
    }
}
