package com.renritix.monster.view;

/**
 * Implementers receive both the deleted tag's text and its position.
 */
public interface OnTagDeleteListener {

    /**
     * called to respond when a tag is deleted
     *
     * @param tag is the deleted text.
     */
    public void onTagDeleted(String tag,int position);

}
