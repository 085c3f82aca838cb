/*
 * Shows a tree as a flat, scrollable list of TreeElement rows in display order, where each row's
 * descendants follow it directly with higher levels, and the level sets the row's indent. Tapping
 * a row that has children calls showHiddentreeNode, which either removes the following deeper rows
 * or inserts the element's children right after it. If no child has children of its own or is type
 * 3, the children are first requested through DemoActivity.getNode on a worker thread and inserted
 * later on the UI thread. Tapping a childless row stores its siblings and userInfo in TempValue
 * and opens the video screen.
 */
package com.mirolin.mindeye.android.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirolin.mindeye.android.DemoActivity;
import com.mirolin.mindeye.android.huiyan.R;
import com.mirolin.mindeye.android.store.TempValue;
import com.mirolin.mindeye.android.ui.service.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Array adapter of the tree view
 * <p>
 * Customized Array adapter in order to realize the TreeView func
 */
public class TreeViewAdapter extends ArrayAdapter {

    /**
     * The same list handed to the superclass; showHiddentreeNode edits it in place, so row order
     * here is the order on screen.
     */
    private List<TreeElement> nodeList;

    private LayoutInflater layoutInflater;

    /**
     * The constructor casts the context to Activity, so any other Context throws
     * ClassCastException; fetching children further needs a DemoActivity.
     */
    private Activity activity;

    /**
     * Decoded once in the constructor and shared by every row that getView builds.
     */
    private Bitmap iconCollapse;
    private Bitmap iconExpand;
    private Bitmap nodeImgOn;
    private Bitmap nodeImgOff;
    private Bitmap channelImg;
    private Bitmap channelImgoff;
    /**
     * Null until setUserInfo is called; a leaf tap copies it into TempValue as is.
     */
    private UserInfo userInfo;

    /**
     * Constructor
     *
     * @param context            Context
     * @param textViewResourceId resource id
     * @param objects            list
     */
    public TreeViewAdapter(Context context, int textViewResourceId,
                           List<TreeElement> objects) {
        super(context, textViewResourceId, objects);
        layoutInflater = LayoutInflater.from(context);
        nodeList = objects;
        activity = (Activity) context;
        iconCollapse = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.icon_add);
        iconExpand = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.list_icon_minus);
        nodeImgOn = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.monline);
        nodeImgOff = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.moffine);
        channelImg = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.list_camera);
        channelImgoff = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.offline);
    }

    /**
     * Count of the datum
     *
     * @return size
     */
    @Override
    public int getCount() {
        // Follows nodeList, so the row count changes as rows are inserted or removed.
        return nodeList.size();
    }

    /**
     * Returns the position itself
     *
     * @param position position
     * @return the position
     */
    @Override
    public Object getItem(int position) {
        // Returns the boxed position, not the TreeElement; callers must index nodeList to get the
        // element.
        return position;
    }

    /**
     * Returns the position as the item id
     *
     * @param position position
     * @return Id
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Add/Remove the tree node of the tree view
     *
     * @param position Position
     */
    public void showHiddentreeNode(int position) {
        // Stays false when no child has children and none is type 3; a non-root element then has
        // its children fetched before they are inserted.
        boolean ishasChild = false;

        // If has child node or channel
        if (nodeList.get(position).isMhasChild() == true) {

            // if the node is expanded
            if (nodeList.get(position).isExpanded() == true) {
                nodeList.get(position).setExpanded(false);

                TreeElement element = nodeList.get(position);

                ArrayList<TreeElement> recordList = new ArrayList<TreeElement>();

                // Check for all subtree node
                for (int i = position + 1; i < nodeList.size(); i++) {

                    // Stop at the first node on the same or a higher level
                    if (element.getLevel() >= nodeList.get(i).getLevel())
                        break;

                    recordList.add(nodeList.get(i));
                }

                nodeList.removeAll(recordList);
                notifyDataSetChanged();

            } else {
                final TreeElement element = nodeList.get(position);
                element.setExpanded(true);

                int curLevel = element.getLevel();
                final int nextLevel = curLevel + 1;

                for (TreeElement child : element.getChildList()) {
                    if (child.isMhasChild() == true) {
                        ishasChild = true;
                    }
                    if (child.getNodeInfo().getType() == 3) {
                        ishasChild = true;
                    }
                }

                // Inserts each child at position+1, walking the list backwards so the final order
                // matches: for children A,B,C it inserts C, then B before it, then A, giving
                // A,B,C.
                final Runnable insert = new Runnable() {
                    @Override
                    public void run() {
                        // The row may have been collapsed, or the tree rebuilt, while its children
                        // were fetched.
                        int position = nodeList.indexOf(element);
                        if (position < 0 || !element.isExpanded()) {
                            return;
                        }
                        for (int i = element.getChildList().size(); i > 0; i--) {
                            TreeElement nodeInfoChild = element.getChildList().get(i - 1);

                            // The level comes from the parent rather than the child data, and the
                            // stored index is what a leaf tap later puts in TempValue as
                            // "position".
                            nodeInfoChild.setLevel(nextLevel);
                            nodeInfoChild.setExpanded(false);
                            nodeInfoChild.setPositionInChildList(i - 1);
                            nodeList.add(position + 1, nodeInfoChild);
                        }

                        notifyDataSetChanged();
                    }
                };
                // Children not loaded yet: request them for non-root nodes
                if (!ishasChild) {
                    // Level-0 rows never request children. getNode waits for the server's answer,
                    // so it runs on a worker thread and the children are inserted on the UI thread.
                    if (element.getLevel() != 0) {
                        new Thread() {
                            @Override
                            public void run() {
                                ((DemoActivity) activity).getNode(((DemoActivity) activity).getUserInfo().getClientConnection(), element.getNodeInfo(), element);
                                // Runs after getNode returns, so insert shows whatever child list
                                // the element holds at that point.
                                activity.runOnUiThread(insert);
                            }
                        }.start();
                        // The row is already marked expanded, so a second tap before the insert
                        // collapses it, and insert then returns without adding rows.
                        return;
                    }
                }
                // Children that are already known are inserted straight away on the calling
                // thread.
                insert.run();
            }
        }
    }

    /**
     * Get the view of the tree view
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Builds a fresh holder and inflates a new row on every call; convertView is never reused.
        ViewHolder holder = new ViewHolder();
        convertView = layoutInflater.inflate(R.layout.treeview, null);
        holder.text = (TextView) convertView.findViewById(R.id.text);
        holder.icon = (ImageView) convertView.findViewById(R.id.icon);

        convertView.setTag(holder);

        // The listener keeps the element and its position from when the row was bound;
        // notifyDataSetChanged rebinds rows after each change.
        final TreeElement element = nodeList.get(position);
        holder.text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("TreeView", "obj.id:" + element.getId());
                // Leaf rows need a non-null parent. The parent's child list, its title, this row's
                // index and userInfo go into TempValue before VideoCtrlActivity starts.
                if (!element.isMhasChild()) {

                    if (element.getParent().getChildList().size() > 0) {
                        TempValue.getTempMap().put("nodeList", element.getParent().getChildList());
                        TempValue.getTempMap().put("parentNodeName", element.getParent().getOutlineTitle());
                        TempValue.getTempMap().put("position", element.getPositionInChildList());
                        TempValue.getTempMap().put("userInfo", userInfo);
                        new ViewCtlUtils().showVideo(activity);
                    }

                } else {
                    showHiddentreeNode(position);
                }

            }
        });

        int level = element.getLevel();
        // The left padding is 25 pixels per level plus one: level 0 gets 25 and level 2 gets 75.
        holder.icon.setPadding(25 * (level + 1), holder.icon.getPaddingTop(),
                0, holder.icon.getPaddingBottom());

        holder.text.setText(element.getOutlineTitle());

        // Whether collapsed or expanded, a parent row gets nodeImgOff only when it is type 2 with
        // getOnline() 0, and nodeImgOn otherwise. A type 3 leaf gets channelImg or channelImgoff
        // for getOnline() 1 or 0. Other rows keep the layout's own image.
        if (element.isMhasChild() && !element.isExpanded()) {
            if (element.getNodeInfo().getType() == 2 && element.getNodeInfo().getOnline() == 1) {
                holder.icon.setImageBitmap(nodeImgOn);
            } else if (element.getNodeInfo().getType() == 2 && element.getNodeInfo().getOnline() == 0) {
                holder.icon.setImageBitmap(nodeImgOff);
            } else holder.icon.setImageBitmap(nodeImgOn);
        } else if (element.isMhasChild() && element.isExpanded()) {
            if (element.getNodeInfo().getType() == 2 && element.getNodeInfo().getOnline() == 1) {
                holder.icon.setImageBitmap(nodeImgOn);
            } else if (element.getNodeInfo().getType() == 2 && element.getNodeInfo().getOnline() == 0) {
                holder.icon.setImageBitmap(nodeImgOff);
            } else holder.icon.setImageBitmap(nodeImgOn);
        } else if (!element.isMhasChild() && element.getNodeInfo().getType() == 3) {
            if (element.getNodeInfo().getOnline() == 1) {
                holder.icon.setImageBitmap(channelImg);
            } else if (element.getNodeInfo().getOnline() == 0) {
                holder.icon.setImageBitmap(channelImgoff);
            }
        }

        // Level 0 rows always show nodeImgOn, overriding the choice above.
        if (level == 0) {
            holder.icon.setImageBitmap(nodeImgOn);
        }

        return convertView;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    class ViewHolder {
        TextView text;
        ImageView icon;
    }
}
