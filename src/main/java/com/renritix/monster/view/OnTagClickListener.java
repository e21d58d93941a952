package com.renritix.monster.view;

/**
 * Implementers receive both the clicked tag's text and its position.
 */
public interface OnTagClickListener {

    /**
     * called to respond when a tag is clicked
     *
     * @param tag is the selected text.
     */
    public void onTagClick(String tag,int position);

}
