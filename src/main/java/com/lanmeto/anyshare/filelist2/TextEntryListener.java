/*
 * Callbacks for entered text: three strings, or the same three plus one more.
 */
package com.lanmeto.anyshare.filelist2;

public interface TextEntryListener {

    void onTextEntered(String textName, String initText, String txt3);

    void onTextEnteredWithExtra(String textName, String initText, String txt3, String txt4);
}
