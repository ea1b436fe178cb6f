/*
 * Callback for an item click, giving its position and an untyped value to cast.
 */
package com.dratatix.tvapp.interfaces;

public interface ItemClickListener {
    public void onClick(int position,Object value);
}
