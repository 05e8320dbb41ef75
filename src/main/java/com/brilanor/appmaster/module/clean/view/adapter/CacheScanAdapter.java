/*
 * Presents a tree of CacheItemInfo scan results in a pinned expandable list. Top-level items are
 * the groups, and each group's children list holds its CHILD rows plus any GRAND_CHILD rows
 * spliced in while their CHILD is expanded. Row taps, checkbox clicks and pinned-header clicks
 * flip an item's selected flag. refreshSelection then pushes the flag down to descendants and up
 * to ancestors, and notifyChanged asks the view to recompute the total, redraw the pinned header
 * and rebind. getTotalSize and getSelectedItems walk the same linked tree (parent and children
 * references) to report checked bytes and the items to clean.
 */
package com.brilanor.appmaster.module.clean.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.module.clean.model.CleanTypes.CacheType;
import com.brilanor.appmaster.module.clean.model.CleanTypes.TreeLevel;
import com.brilanor.appmaster.module.clean.contract.CleanContract;
import com.brilanor.appmaster.module.clean.model.entity.CacheItemInfo;
import com.brilanor.appmaster.module.clean.view.ChildLinearItemView;
import com.brilanor.appmaster.module.clean.view.GroupLinearItemView;
import com.brilanor.appmaster.module.common.view.common.LinearItemView;
import com.brilanor.appmaster.module.common.view.common.PinnedExpListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CacheScanAdapter extends PinnedExpListView.PinnedExpListAdapter<GroupLinearItemView>
   implements LinearItemView.OnCustomViewClickListener<Boolean>, LinearItemView.LinearItemClickCallback {

   /**
    * Top-level groups, linked through each node's parent and children; setData replaces the whole
    * list, and removeInfo and toggleChildren change it in place.
    */
   private List<CacheItemInfo> items = new ArrayList<CacheItemInfo>();

   private Context             context;
   private LayoutInflater      inflater;
   /**
    * Supplies the Context and is told to refresh its total on every change through notifyChanged.
    */
   private final CleanContract.CleanView callback;

   /**
    * Used to redraw the pinned header, to find the pinned group for untagged clicks, and to apply
    * each group's stored expanded state.
    */
   private PinnedExpListView   expList;

   public CacheScanAdapter( CleanContract.CleanView callback, PinnedExpListView expList ) {
      super( );
      this.callback = callback;
      this.expList = expList;
      this.context = callback.getContext();
      inflater = LayoutInflater.from( context );
   }

   /**
    * Counts checked bytes starting at the top level, so a checked node is counted whole and its
    * descendants are not visited.
    */
   public long getTotalSize() {
      return sumSizeAtLevel( this.items, TreeLevel.PARENT );
   }



   /**
    * Prunes parents left empty by the removal, then refreshes the total, the header and the list.
    */
   public void removeInfo( CacheItemInfo item ) {
      removeFromTree( items, item );
      notifyChanged();
   }

   // Sums the sizes of checked items; unchecked items are descended into one level deeper.
   private long sumSizeAtLevel( List<CacheItemInfo> items, TreeLevel level ) {
      // Worked example: an unchecked group whose checked child holds 30 and whose unchecked child
      // holds a checked 5-byte item gives 35, as long as each item's treeLevel equals the level
      // being visited; an item at a mismatched level is never counted at that step.
      long size = 0;
      for ( CacheItemInfo info : items ) {
         if ( info.selected && info.treeLevel == level ) {
            size += info.size;
         } else if ( info.hasChildren() ) {
            size += sumSizeAtLevel( info.children, TreeLevel.values()[level.ordinal() + 1] );
         }
      }
      return size;
   }

   /**
    * The row itself is neither focusable nor clickable, and neither is its checkbox, so the
    * expandable list keeps handling group taps while checkbox changes come through
    * onCustomViewClick.
    */
   private GroupLinearItemView createGroupView( ViewGroup parent ) {
      GroupLinearItemView view = (GroupLinearItemView) LayoutInflater.from( context )
            .inflate( R.layout.clean_group_item_layout, parent, false );
      view.setCustomViewType( context.getResources().getInteger( R.integer.CheckBox ) );
      view.setFocusable( false );
      view.getCustomView().setFocusable( false );
      view.setClickable( false );
      return view;
   }

   /**
    * The layout is picked by level; CHILD rows get ChildLinearItemView. Because getChildType
    * returns the level ordinal, a recycled convertView always has the layout for its level.
    */
   private LinearItemView createChildView( ViewGroup parent, CacheItemInfo iteminfo ) {
      LinearItemView view;
      if ( iteminfo.treeLevel == TreeLevel.CHILD ) {
         view = (ChildLinearItemView) inflater.inflate( R.layout.clean_child_item_layout, parent, false );
      } else {
         view = (LinearItemView) inflater.inflate( R.layout.clean_second_child_item_layout, parent, false );
      }
      // Row taps come back to onItemClick.
      view.setOnLiearItemClickListener( this );
      view.setCustomViewType( context.getResources().getInteger( R.integer.CheckBox ) );
      return view;
   }

   // Down: copies the checked state to all descendants. Up: a parent is checked only when all its children are.
   private void propagateChecked( CacheItemInfo target, boolean isPropagateDown ) {
      CacheItemInfo itemInfo;

      if ( isPropagateDown ) {
         if ( target.hasChildren() ) {
            for ( CacheItemInfo child : target.children ) {
               child.selected = target.selected;
               if ( child.hasChildren() ) {
                  propagateChecked( child, true );
               }
            }
         } else {
            return;
         }
      } else if ( ( itemInfo = target.parent ) != null && itemInfo.hasChildren() ) {
         // The walk climbs further only if this parent's flag actually changed. For example,
         // checking the last unchecked of two children checks the parent, which is then tested
         // against its own siblings; checking the first one leaves the parent unchecked and stops
         // there.
         boolean checkedbefore = itemInfo.selected;
         itemInfo.selected = true;
         for ( CacheItemInfo child : itemInfo.children ) {
            if ( !child.selected ) {
               itemInfo.selected = false;
               break;
            }
         }
         if ( checkedbefore != itemInfo.selected ) {
            propagateChecked( itemInfo, false );
         }
      } else {
         return;
      }

   }

   /**
    * The given list is sorted only when doSort is true, but below it every children list with two
    * or more entries is sorted at any depth. setData passes false, so groups keep the order they
    * were delivered in.
    */
   private void sortRecursively( List<CacheItemInfo> items, Comparator<CacheItemInfo> comparator,
         boolean doSort ) {
      if ( doSort ) {
         Collections.sort( items, comparator );
      }
      for ( CacheItemInfo item : items ) {
         if ( item.hasChildren() && item.children.size() > 1 ) {
            sortRecursively( item.children, comparator, true );
         }
      }
   }

   private void collectSelected( List<CacheItemInfo> items, List<CacheItemInfo> selectedList ) {

      for ( CacheItemInfo child : items ) {
         // A checked node is taken whole unless it is a non-system PARENT group or an APP_CACHE
         // item with an empty packageName. In those cases, as for unchecked nodes, its children
         // are examined instead, so a checked app group contributes its children one by one.
         if ( ( !child.selected )
               || ( child.cacheType != CacheType.SYSTEM_CACHE && child.treeLevel == TreeLevel.PARENT ) || ((child.cacheType == CacheType.APP_CACHE) && TextUtils.isEmpty(child.packageName))) {
            if ( child.hasChildren() ) {
               collectSelected( child.children, selectedList );
            }
         } else
            selectedList.add( child );
      }
   }

   // Removes the item wherever it is in the tree; a parent left without children is removed too.
   private boolean removeFromTree( List<CacheItemInfo> items, CacheItemInfo iteminfo ) {
      // A leaf's null children list simply reports not found.
      if ( items == null ) {
         return false;
      }
      if ( !items.remove( iteminfo ) ) {
         // Iterates a copy because the recursive call can remove an emptied child from this very
         // list.
         for ( CacheItemInfo item : new ArrayList<CacheItemInfo>(items )) {
            if ( item.hasChildren() && removeFromTree( item.children, iteminfo ) ) {
               return true;
            }
         }
      } else {
         Logger.logDebug("ScanResultViewAdapter", " remove iteminfo=" + iteminfo );
         // Once the item is gone, a parent with nothing left is removed from its own parent's
         // list, or from the top-level items, and this cascades upward.
         CacheItemInfo parent = iteminfo.parent;
         if ( parent != null && !parent.hasChildren() ) {
            removeFromTree( parent.parent == null ? this.items : parent.parent.children, parent );
         }
         return true;
      }
      return false;
   }

   /**
    * Down first so the subtree matches the new flag, then up so the ancestors reflect the settled
    * subtree.
    */
   private void refreshSelection( CacheItemInfo target ) {

      propagateChecked( target, true );

      propagateChecked( target, false );

   }

   private void notifyChanged() {
      // Order: total first, then the pinned header, then the list rebind.
      callback.refreshTotal();
      expList.refreshHeader();
      notifyDataSetChanged();
   }

   @Override
   public void onGroupCollapsed(int groupPosition) {
      super.onGroupCollapsed(groupPosition);
      // Stored on the node so that setData and both group bindings can restore the collapsed
      // state. The header is redrawn only when the collapsed group is the one currently pinned.
      CacheItemInfo group = (CacheItemInfo) this.getGroup(groupPosition);
      group.collapsed = true;
      if(expList.getCurrentGroup() == groupPosition){
         expList.refreshHeader();
      }
   }

   @Override
   public void onGroupExpanded(int groupPosition) {
      super.onGroupExpanded(groupPosition);
      CacheItemInfo group = (CacheItemInfo) this.getGroup(groupPosition);
      // Mirrors onGroupCollapsed for the expanded state.
      group.collapsed = false;
      if(expList.getCurrentGroup() == groupPosition){
         expList.refreshHeader();
      }
   }

   @Override
   protected void bindGroupView( GroupLinearItemView pinnedItem, int position ) {
      Logger.logDebug("ScanResultViewAdapter", " groupPosition=" + position + " groupCnt=" + getGroupCount() );
      // Out-of-range positions, such as any position once the data is empty, leave the header
      // untouched.
      if ( position < 0 || position >= getGroupCount() ) {
         return;
      }
      CacheItemInfo group = (CacheItemInfo) this.getGroup( position );
      pinnedItem.setTitle( group.label );
      pinnedItem.setValue( Formatter.formatFileSize( context, group.size ) );
      // The listener is detached while the stored state is applied and reattached afterwards, so
      // any notification raised by that programmatic set does not reach this adapter.
      pinnedItem.setOnCustomViewClickListener( null );
      pinnedItem.setCustomViewValue( group.selected );
      pinnedItem.setCollapsed( group.collapsed );
      pinnedItem.setOnCustomViewClickListener( this );
      Logger.logDebug("ScanResultViewAdapter", "updated pinned ");
   }

   @Override
   public void onItemClick( LinearItemView view ) {

      Logger.logDebug("ScanResultViewAdapter", "");
      Object object = view.getTag();

      // The pinned header carries no tag; it stands for the current group.
      CacheItemInfo item;
      if ( object == null || !( object instanceof CacheItemInfo ) ) {
         item = (CacheItemInfo) this.getGroup( this.expList.getCurrentGroup() );
      } else {
         item = (CacheItemInfo) object;
      }

      // System-cache items ignore taps entirely, so neither selection nor expansion changes and no
      // refresh is sent.
      if ( item.cacheType == CacheType.SYSTEM_CACHE )
         return;
      // A CHILD with children toggles its expansion; a CHILD leaf or a GRAND_CHILD toggles its
      // selection. Any other level changes nothing but still triggers a refresh.
      if ( item.treeLevel == TreeLevel.CHILD ) {
         if ( item.hasChildren() ) {
            // The flag is flipped before toggleChildren, which reads it to decide whether to
            // insert or remove.
            item.collapsed = !item.collapsed;
            toggleChildren(item);
         } else {
                  item.selected = !item.selected;
                  refreshSelection(item);
         }
      } else if ( item.treeLevel == TreeLevel.GRAND_CHILD){
         item.selected = !item.selected;
         refreshSelection(item);
      }
      notifyChanged();
   }



   @Override
   public void onCustomViewClick( LinearItemView item, Boolean value ) {
      Logger.logDebug("ScanResultViewAdapter", "");
      Object object = item.getTag();

      CacheItemInfo itemInfo;
      // Group rows and expandable CHILD rows carry their node as the tag; the untagged pinned
      // header stands for the current group.
      if ( object == null || !( object instanceof CacheItemInfo ) ) {
         itemInfo = (CacheItemInfo) this.getGroup( this.expList.getCurrentGroup() );
      } else {
         itemInfo = (CacheItemInfo) object;
      }
      // value is the checkbox's new state. A repeated report of the same state is a no-op.
      if ( itemInfo.selected != value ) {
         itemInfo.selected = value;
         refreshSelection( itemInfo );
         notifyChanged();
      }
   }

   // Shows or hides the item's children by inserting them into, or removing them from, its parent's list.
   private void toggleChildren( CacheItemInfo item ) {
      // Worked example: a group's children [A, B], with A holding [a1, a2], become [A, a1, a2, B]
      // on expand, and a1 and a2 are removed again on collapse. item.parent must be non-null,
      // which holds for the CHILD items passed in by onItemClick.
      List<CacheItemInfo> insertListOfParent = item.children;
      if ( item.collapsed ) {
         for ( CacheItemInfo tomove : insertListOfParent ) {
            item.parent.children.remove( tomove );
         }
      } else {
         // The children are inserted in their order right after the item. Because toggling flips
         // collapsed first, the branch chosen matches the new state.
         int idx = item.parent.children.indexOf( item ) + 1;
         for ( CacheItemInfo tomove : insertListOfParent ) {
            item.parent.children.add( idx++, tomove );
         }
      }
   }

   public void setData( List<CacheItemInfo> data) {
      // Null or empty input becomes an immutable empty list. Otherwise the caller's list itself is
      // kept, sorted in place and later mutated by removal and expansion.
      if ( data != null && !data.isEmpty() ) {
         this.items = data;
         sortRecursively( this.items, SortComparators.bySize(), false );
      } else {
         this.items = Collections.emptyList();
      }
      // Applies each group's stored collapsed flag to the list before the first refresh.
      for ( int i = 0; i < this.getGroupCount(); ++i ) {
         if ( ( (CacheItemInfo) this.getGroup( i ) ).collapsed ) {
            expList.collapseGroup( i );
         } else {
            expList.expandGroup( i );
         }
      }
      notifyChanged();
   }

   public List<CacheItemInfo> getSelectedItems() {
      // A fresh list on every call, holding the same node objects as the tree.
      List<CacheItemInfo> ret = new ArrayList<CacheItemInfo>();
      collectSelected( this.items, ret );
      return ret;
   }

   @Override
   public Object getChild( int groupPosition, int childPosition ) {
      return this.items.get( groupPosition ).children.get( childPosition );
   }

   @Override
   public long getChildId( int groupPosition, int childPosition ) {
      return childPosition;
   }

   @Override
   public int getChildType( int groupPos, int childPos ) {
      CacheItemInfo child = (CacheItemInfo) this.getChild( groupPos, childPos );
      if(child.treeLevel == null){
         Logger.logDebug("ScanResultViewAdapter", "");
      }
      // The view type is the level ordinal, bounded by getChildTypeCount, so it lines up with
      // createChildView's layout choice.
      return child.treeLevel.ordinal();
   }

   @Override
   public int getChildTypeCount() {
      return TreeLevel.values().length;
   }

   @Override
   public View getChildView( int groupPosition, int childPosition, boolean isLastChild,
         View convertView, ViewGroup parent ) {
      CacheItemInfo child = (CacheItemInfo) this.getChild( groupPosition, childPosition );
      LinearItemView childview;
      if ( convertView == null ) {
         childview = createChildView( parent, child );
      } else {
         childview = (LinearItemView) convertView;
      }
      if(child.cacheType == CacheType.SYSTEM_CACHE){
         // INVISIBLE hides the checkbox for system-cache rows but keeps its space, so the columns
         // stay aligned.
         childview.getCustomView().setVisibility( View.INVISIBLE );
      }else{
         childview.getCustomView().setVisibility( View.VISIBLE );
      }
      childview.setDrawable( child.icon );
      childview.setTitle( child.description );
      childview.setDesc(child.warningType.warning);
      // Only CHILD rows with children get the checkbox listener back. Leaf rows change selection
      // through onItemClick instead.
      childview.setOnCustomViewClickListener( null );
      childview.setCustomViewValue( child.selected );
      childview.setValue( Formatter.formatFileSize( context, child.size ) );
      if ( childview instanceof ChildLinearItemView ) {
         ( (ChildLinearItemView) childview ).setCanShowDetail( child.hasChildren() );
         ( (ChildLinearItemView) childview ).setCollapsed( child.collapsed );
         if ( child.hasChildren() )
            childview.setOnCustomViewClickListener( this );
      } else {
         // Second-level rows hide the divider only for the first item in their parent's children
         // list.
         childview.setDividerVisible( child.parent.children.indexOf( child ) != 0 );
      }
      // The tag is how the click handlers find the node behind a row.
      childview.setTag( child );
      return childview;
   }

   @Override
   public int getChildrenCount( int groupPosition ) {
      return this.items.get( groupPosition ).children.size();
   }

   @Override
   public Object getGroup( int groupPosition ) {
      return this.items.get( groupPosition );
   }

   @Override
   public int getGroupCount() {
      return this.items.size();
   }

   @Override
   public long getGroupId( int groupPosition ) {
      return groupPosition;
   }

   @Override
   public View getGroupView( int groupPosition, boolean isExpanded, View convertView,
         ViewGroup parent ) {
      GroupLinearItemView view;
      if ( convertView == null ) {
         view = createGroupView( parent );
      } else {
         view = (GroupLinearItemView) convertView;
      }
      CacheItemInfo group = (CacheItemInfo) this.getGroup( groupPosition );
      view.setTitle( group.label );
      view.setValue( Formatter.formatFileSize( context, group.size ) );
      view.setOnCustomViewClickListener( null );
      view.setCustomViewValue( group.selected );
      view.setOnCustomViewClickListener( this );
      view.setCollapsed( group.collapsed );
      // Lets onCustomViewClick resolve the group from a group row's checkbox.
      view.setTag( group );
      return view;
   }

   @Override
   public boolean hasStableIds() {
      return true;
   }

   @Override
   public boolean isChildSelectable( int groupPosition, int childPosition ) {
      return true;
   }

}
