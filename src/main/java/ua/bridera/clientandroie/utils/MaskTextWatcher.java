/*
 * Keeps an EditText shaped by a fixed mask, where each "_" is an editable slot and every other
 * character stays fixed. The constructor records where the fixed characters sit. beforeTextChanged
 * saves the prior text, and onTextChanged works out newText and cursorPosition from Android's
 * start/before/count values. afterTextChanged then writes both back to the field with the watcher
 * detached. Only a single typed character or a single deleted character changes the stored result.
 * Any other edit, such as a paste, leaves the previous newText and cursor, which afterTextChanged
 * puts back.
 */
package ua.bridera.clientandroie.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/*
Реализует взаимодействие с конкретным, заранее определенным маскированным EditText.
При создании в конструкторе передаются маска и сам EditText. Внутри класс самостоятельно выводит
неизменные символы, изменяемые (_) оставляет пустыми.

Что умеет: автоматически определить курсор при вводе и удалении, подставить и заменить маску

Внутри используются строки.
 */

public class MaskTextWatcher implements TextWatcher {

    /**
     * Template text: "_" positions accept input, all other characters are shown as-is.
     */
    private final String maskTest;
    private EditText editText;
    private UtilLog utilLog;
    private Context context;
    String oldText;
    String newText;
    int cursorPosition;
    /**
     * Indices of the fixed (non-"_") mask characters in ascending order; for mask "(__)" this is
     * [0, 3].
     */
    private final int[] arrayAdditionalSymbolsPositions;
    private final String specialEmptySymbolForTyping;

    public MaskTextWatcher(String maskTest, EditText editText, Context context) {
        this.maskTest = maskTest;
        this.editText = editText;
        this.context = context;
        utilLog = new UtilLog(this.context);
        oldText = "";
        cursorPosition = 0;
        specialEmptySymbolForTyping = "_";
        newText = maskTest;
        // Removing every "_" leaves exactly the fixed characters, so the array length matches the
        // number of slots the loop below fills.
        arrayAdditionalSymbolsPositions = new int[maskTest.replace(specialEmptySymbolForTyping,"").length()];
        int ctr=0;
        for (int i = 0; i < maskTest.length(); i++) {
            if(!Character.toString(maskTest.charAt(i)).equals(specialEmptySymbolForTyping)) {
                arrayAdditionalSymbolsPositions[ctr] = i;
                ctr++;
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        utilLog.myLog("BEFORE: " + s + " Start: " + start + " Count: " + count + " After: " + after);
        // The snapshot from before the edit is the base for splicing, because the raw text passed
        // to onTextChanged already has the typed character shifted in.
        oldText = s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        utilLog.myLog("ON: " + s + " Start: " + start + " Before: " + before + " Count: " + count);
        setNewTextAndPosition(s.toString(), start, before, count);
    }

    @Override
    public void afterTextChanged(Editable edt) {
        utilLog.myLog("AFTER: " + edt);
        // The watcher is removed so that setText does not fire this watcher again and recurse.
        editText.removeTextChangedListener(this);
        editText.setText(newText);
        editText.setSelection(cursorPosition);
        editText.addTextChangedListener(this);
    }

    private void setNewTextAndPosition(String newRawText, int start, int before, int count) {
        // Android reports one typed character as count 1 with before 0.
        if (count == 1 && before == 0 && start >= 0) {                          // ввод
            if (isInArray(arrayAdditionalSymbolsPositions, start)) { // если курсор установился на дополнительный символ
                // Scans forward from the caret for the first editable slot; if none remains,
                // nothing changes. With mask "(__)", typing at 0 lands on "(", so the character
                // goes into index 1.
                for (int i = start ; i < maskTest.length(); i++) {
                    if (!isInArray(arrayAdditionalSymbolsPositions, i)) {       // пытаемся найти позицию, где можно бы было сразу ввести значение
                        // Overwrites slot i with the typed character, so the text keeps the mask's
                        // length.
                        newText = getNewTextAfterInsert(oldText, newRawText, count, start, i);
                        cursorPosition = getNewPositionForTyping(newText, i);
                        break;
                    }
                }
            } else if(start < maskTest.length()) {      // если не дополнительный символ, то сразу вставляем введенный символ в позицию курсора
                newText = getNewTextAfterInsert(oldText, newRawText, count, start, start);
                cursorPosition = getNewPositionForTyping(newText, start);
            }
        } else if (count == 0 && before == 1 && start >= 0) {                   // удаление
            if(isInArray(arrayAdditionalSymbolsPositions, start)) {     // если находимся на позиции, заполненной дополнительны символом
                // Walks back to the nearest editable slot at or before start and blanks it. With
                // mask "(__)", deleting ")" at 3 blanks index 2 and puts the cursor there.
                for (int i = start; i >= 0; i--) {
                    if (!isInArray(arrayAdditionalSymbolsPositions, i)) {
                        newText = getNewTextAfterDel(oldText, i);
                        cursorPosition = i;
                        break;
                    }
                }
            } else if(start < maskTest.length()) {      //если не дополнительный, то сразу заменяем на спец.символ
                newText = getNewTextAfterDel(oldText, start);
                cursorPosition = start;
            }
        }
    }

    /**
     * Returns the index of the next "_" after the given position, or position + 1 if none is left.
     * For "(5_)" at position 1 this gives 2; for "(56)" at position 2 it gives 3.
     */
    private int getNewPositionForTyping(String newText, int cursorPosition) {
        int newPosition = cursorPosition + 1;
        for (int i = cursorPosition + 1; i < newText.length(); i++) {
            if(Character.toString(newText.charAt(i)).equals(specialEmptySymbolForTyping)) {
                newPosition = i;
                break;
            }
        }
        return newPosition;
    }

    /**
     * Takes the count characters typed at oldStartPosition and overwrites the same number of
     * characters in oldText from insertFromPosition. Example: oldText "(__)", raw "(5__)", start
     * 1, insert at 1 gives "(" + "5" + "_)" = "(5_)".
     */
    private String getNewTextAfterInsert(String oldText, String newRawText,int count, int oldStartPosition, int insertFromPosition) {
        String partOfNewText = newRawText.substring(oldStartPosition,oldStartPosition+count);
        String result = oldText.substring(0,insertFromPosition)+partOfNewText+oldText.substring(insertFromPosition+count);
        return result;
    }

    /**
     * Replaces the single character at the position with "_", so the length is kept.
     */
    private String getNewTextAfterDel(String oldText, int insertFromPosition) {
        String partOfNewText = specialEmptySymbolForTyping;
        String result = oldText.substring(0,insertFromPosition)+partOfNewText+oldText.substring(insertFromPosition+1);
        return result;
    }

    private boolean isInArray(int[] array, int searched) {
        boolean res = false;
        for (int i = 0; i < array.length ; i++) {
            if (array[i] == searched) {
                res = true;
                break;
            }
        }
        return res;
    }
}
