/*
 * Not a view, but a helper that makes a group of Buttons act as a selector with one chosen index.
 * Each button gets its own ToggleButtonShapeDrawable, with different boolean flags for the first
 * and last buttons. The chosen button is painted white with black text, and every other button is
 * painted in the given color with white text.
 */
package com.fenlevex.android.view;

import android.graphics.Color;
import android.widget.Button;

import com.fenlevex.android.view.drawable.ToggleButtonShapeDrawable;

public class ToggleButton {
	
	private static final int buttonColorSelected = Color.WHITE;
	private static final int textColorNotSelected = Color.WHITE;
	private static final int textColorSelected = Color.BLACK;

	private final ToggleButtonShapeDrawable[] drawableArray;
	private final int buttonColorNotSelected;
	private final Button[] buttonArray;

	/**
	 * Starts at -1, so the constructor's selectIndex call styles every button unless -1 itself is
	 * passed.
	 */
	private int selectedIndex = -1;

	public ToggleButton(int screenHeight, int selectedIndex, int buttonColorNotSelected, Button... buttons) {
		this.buttonColorNotSelected = buttonColorNotSelected;
		
		buttonArray = buttons;
		drawableArray = new ToggleButtonShapeDrawable[buttonArray.length];
		
		// At least one button is required. Example with 3 buttons: 0 gets the first-button flags,
		// 1 the middle flags, and 2 the last-button flags. With one button, this drawable is
		// replaced by the last-button one.
		drawableArray[0] = new ToggleButtonShapeDrawable(buttonColorSelected, screenHeight, false, true, false);
		for(int i = 1; i < buttonArray.length - 1; i++) {
			drawableArray[i] = new ToggleButtonShapeDrawable(buttonColorSelected, screenHeight, false, false, false);
		}
		drawableArray[buttonArray.length - 1] = new ToggleButtonShapeDrawable(buttonColorSelected, screenHeight, false, false, true);
		selectIndex(selectedIndex);
	}
	
	public void selectIndex(int index) {
		// Selecting the current index again does nothing. An index outside the array deselects
		// every button.
		if(selectedIndex != index) {
			selectedIndex = index;
	
			for(int i = 0; i < buttonArray.length; i++) {
				if(selectedIndex == i) {
					select(i);
				} else {
					deselect(i);
				}
			}
		}
	}

	private void deselect(int i) {
		drawableArray[i].changeColor(buttonColorNotSelected);
		
		buttonArray[i].setTextColor(textColorNotSelected);
		buttonArray[i].setBackgroundDrawable(drawableArray[i]);
		buttonArray[i].invalidate();
	}

	private void select(int i) {
		drawableArray[i].changeColor(buttonColorSelected);
		
		buttonArray[i].setTextColor(textColorSelected);
		buttonArray[i].setBackgroundDrawable(drawableArray[i]);
		buttonArray[i].invalidate();
	}

}
