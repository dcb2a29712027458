/*
 * A list-row layout that shows one opponent's match record (name, played, won, drawn and lost
 * counts) and an image. Its view fields are only assigned by the StatsOpponentItem_ subclass once
 * inflation finishes, so every setter here needs that to have happened first. Each setter writes
 * the given string straight into one child view.
 */
package com.fenlevex.android.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlevex.android.domain.UserDatabase;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EView;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;

@EView
public class StatsOpponentItem extends RelativeLayout {

	@ViewById(resName = "opponentName")
	TextView opponentName;
	
	@ViewById(resName = "lost")
	TextView lost;
	
	@ViewById(resName = "draw")
	TextView draw;
	
	@ViewById(resName = "won")
	TextView won;
	
	@ViewById(resName = "list_item_contact_image")
    ImageView image;
	
	@ViewById(resName = "matches")
	TextView matches;
	
	@Bean
	UserDatabase userDatabase;

	/**
	 * Assigned from resources in the StatsOpponentItem_ constructor, so these colors are ready
	 * before any view lookup.
	 */
	@ColorRes(resName = "theme_grey_light")
    int grayedColor;
    
	@ColorRes(resName = "white")
    int whiteColor;

	public StatsOpponentItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setWon(String text)
	{
		won.setText(text);
	}
	
	public void setDraw(String text)
	{
		draw.setText(text);
	}
	
	public void setLost(String text)
	{
		lost.setText(text);
	}
	
	public void setMatches(String text)
	{
		matches.setText(text);
	}
	
	public void setOpponentName(String name)
	{
		opponentName.setText(name);
	}
	
	
	/**
	 * Arguments go in the order name, played, won, draw, lost, which differs from the order of the
	 * field declarations, so callers must follow the parameter order.
	 */
	public void setTexts(String opponent_name, String played_matches, String won_matches, String draw_matches, String lost_matches) {
		opponentName.setText(opponent_name);
		matches.setText(played_matches);
		won.setText(won_matches);
		draw.setText(draw_matches);
		lost.setText(lost_matches);
	}
	
	/**
	 * The drawable is shown as given. No scaling or tinting is applied here.
	 */
	public void setImage(Drawable drawable) {
		image.setImageDrawable(drawable);
		
	}

	
}
