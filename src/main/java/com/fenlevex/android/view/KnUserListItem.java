/*
 * A list row that shows a user's portrait and name from an ItemUser, with login and remove buttons
 * whose click handling the caller supplies. Its views are injected from the kn_user_list_item
 * layout, after which init applies the app's fonts. The status line is hidden whenever a user is
 * bound.
 */
package com.fenlevex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenlevex.android.Fenlevex;
import com.fenlevex.android.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(resName = "kn_user_list_item")
public class KnUserListItem extends FrameLayout {
	@ViewById(resName = "list_item_title")
	TextView title;
	@ViewById(resName = "list_item_status")
	TextView info;
	@ViewById(resName = "kn_user_list_item")
	View viewContainer;
	@ViewById(resName = "remove_user_button")
	View removeButton;
	@ViewById(resName = "list_item_contact_image")
	Portrait image;
	@ViewById(resName = "login_button")
	View loginButton;
	@App
	Fenlevex app;

	public KnUserListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@AfterViews
	void init() {
		Utils.setTypeFace(this, app.getTypeFace(), app.getTypeFaceBold());
	}

	/**
	 * Hides the status line and loads the picture through Utils, passing the portrait view so the
	 * URL can be adjusted for it.
	 */
	public void setItemUser(final ItemUser item) {
		info.setVisibility(View.GONE);
		image.setImage(Utils.getModifiedPictureUrl(item.picUrl, image));
		title.setText(item.name);
	}

	/**
	 * Holds the name and picture URL for one row; its fields are read directly by setItemUser.
	 */
	public static class ItemUser {

		String name;
		String picUrl;

		public ItemUser(final String name, final String picUrl) {
			this.name = name;
			this.picUrl = picUrl;
		}

	}

	/**
	 * Both setters need the views already injected, so call them only after inflation.
	 */
	public void setLoginClickListener(final View.OnClickListener listener) {
		loginButton.setOnClickListener(listener);
	}

	public void setRemoveClickListener(final View.OnClickListener listener) {
		removeButton.setOnClickListener(listener);
	}

}
