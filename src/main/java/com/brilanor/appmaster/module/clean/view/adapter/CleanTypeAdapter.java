/*
 * Shows one row per cache category, taken from the CacheType constants in declared order up to
 * INSTALLED_APP_CACHE, so a type's ordinal doubles as its row position. While a row's flag is set
 * it shows a spinning progress drawable; once setChecked clears the flag, the row switches to a
 * selected-checkbox image. bindItem stores each row's ItemData as its tag, and the attach and
 * detach callbacks read that tag to start or stop the spin. As a result, animation runs only on
 * attached rows whose flag is still set.
 */
package com.brilanor.appmaster.module.clean.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.module.clean.model.CleanTypes.CacheType;
import com.brilanor.appmaster.module.common.view.common.LinearItemView;

import java.util.ArrayList;
import java.util.List;

public class CleanTypeAdapter
   extends RecyclerView.Adapter<CleanTypeAdapter.ItemHolder> {

   /**
    * checked starts true for every row and selects the spinning progress icon.
    */
   static class ItemData {
      String title;
      Drawable  icon;
      boolean checked;
   }

   /**
    * iconView is the ImageView installed as the row's custom view in onCreateViewHolder.
    */
   static class ItemHolder
      extends RecyclerView.ViewHolder {

    LinearItemView row;
    ImageView iconView;

      public ItemHolder( LinearItemView itemView, ImageView updateIconView ) {
         super( itemView );
         row = itemView;
         iconView = updateIconView;
      }
   }

   private final Context     context;
   private List<ItemData> items;

   public CleanTypeAdapter( Context context ) {
      this.context = context;
      loadItems();
   }

   // One row per cache type listed before INSTALLED_APP_CACHE.
   private void loadItems() {
      // Capacity covers every constant, but only types declared before INSTALLED_APP_CACHE get a
      // row. setChecked therefore expects one of those types.
      this.items = new ArrayList<CleanTypeAdapter.ItemData>( CacheType.values().length );
      for ( CacheType type : CacheType.values() ) {
         if(type == CacheType.INSTALLED_APP_CACHE){
            break;
         }
         ItemData data = new ItemData();
         data.icon = type.getIcon();
         data.title = type.getName();
         data.checked = true;
         this.items.add( data );
      }
   }

   public void setChecked( CacheType type, boolean checked ) {
      // The type's ordinal is its row position. Only a real change triggers a rebind.
      ItemData data = items.get( type.ordinal() );
      if ( data.checked != checked ) {
         data.checked = checked;
         notifyItemChanged(type.ordinal());
      }
   }


   private void startSpin( View view ) {
      // One full turn about the view's centre every 600 ms, repeated without end; the linear
      // interpolator keeps the speed constant.
      RotateAnimation rotateAnimation = new RotateAnimation( 0, 360, Animation.RELATIVE_TO_SELF,
            0.5f, Animation.RELATIVE_TO_SELF, 0.5f );
      rotateAnimation.setInterpolator( new LinearInterpolator() );
      rotateAnimation.setRepeatCount( Animation.INFINITE );
      rotateAnimation.setDuration( 600 );
      view.startAnimation( rotateAnimation );
   }

   private void stopSpin( View view ) {
      view.clearAnimation();
   }

   @Override
   public int getItemCount() {
      return items.size();
   }

   @Override
   public void onBindViewHolder( ItemHolder holder, int position ) {
      bindItem(holder, position);
   }

   @Override
   public void onViewAttachedToWindow( ItemHolder holder ) {
      startSpinFor( holder );
   }

   @Override
   public void onViewDetachedFromWindow( ItemHolder holder ) {
      stopSpinFor( holder );
   }

   protected void startSpinFor( ItemHolder holder ) {

      // Relies on the ItemData tag that bindItem sets on the row.
      ItemData data = (ItemData) holder.row.getTag();
      if ( data.checked ) {
         startSpin( holder.iconView );
      }
   }

   protected void stopSpinFor( ItemHolder holder ) {
      stopSpin( holder.iconView );
   }

   public void bindItem(ItemHolder holder, int position) {
      ItemData item = items.get( position );
      LinearItemView row = holder.row;
      row.setTitle( item.title );
      row.setDrawable( item.icon );

      // A checked row gets the progress drawable, but its spin starts on attach rather than here.
      // An unchecked row's spin is stopped before the checkbox image replaces it.
      if ( item.checked ) {
         holder.iconView.setImageResource( R.drawable.circle_progressbar );
      } else {
         stopSpin( holder.iconView );
         holder.iconView.setImageResource( R.drawable.checkbox_selected );
      }
      row.setTag( item );
   }

   @Override
   public ItemHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
      // Inflated without a parent. The custom view type is set to None before the ImageView is
      // installed as the custom view, and clicks are disabled on both the row and the icon.
      LinearItemView row = (LinearItemView) LayoutInflater.from( context )
            .inflate( R.layout.common_linearitemview_layout, null );
      row.setCustomViewType( context.getResources().getInteger( R.integer.None ) );
      ImageView iconView = new ImageView(context);
      row.setCustomView(iconView, null);
      row.setClickable(false);
      iconView.setClickable( false );
      return new ItemHolder(row, iconView);
   }

}
