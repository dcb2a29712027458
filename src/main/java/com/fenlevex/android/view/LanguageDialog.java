/*
 * Overlay view that lists question languages and lets the user pick one, hiding itself with GONE
 * instead of opening a separate window. A caller passes the language list and the active language
 * to setAdapter, and registers a callback with setOnItemClickListener. A tap on a row runs the
 * callback, records the tapped language as current and hides the view. Each row's getView reads
 * the current language, so setCurrentLanguage refreshes the list to move the blue highlight.
 */
package com.fenlevex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlevex.android.Fenlevex;
import com.fenlevex.android.Utils;
import com.fenlevex.android.domain.model.question.QuestionLanguage;
import com.fenlevex.common.android.R;

import java.util.List;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.res.ColorRes;

@EViewGroup
public class LanguageDialog extends RelativeLayout {

    /**
     * One-argument callback; here it hands the chosen language back to the caller.
     */
    public interface Function<S> {
        public void run(S arg);
    }

    @App
    Fenlevex app;

    @ViewById(resName = "dialog_list")
    ListView dialogList;

    @ColorRes(resName = "black")
    int colorBlack;

    @ColorRes(resName = "theme_blue_button")
    int colorBlue;

    private ArrayAdapter<QuestionLanguage> arrayAdapter;

    private Function<QuestionLanguage> onItemClickListener;

    private QuestionLanguage currentLanguage;


    public LanguageDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The injected list view must already be bound, because the new adapter is installed on it at
     * once. The passed list backs the adapter.
     */
    public void setAdapter(List<QuestionLanguage> questionLanguages, QuestionLanguage currentLanguage) {
        this.currentLanguage = currentLanguage;

        arrayAdapter = new ArrayAdapter<QuestionLanguage>(getContext(), R.layout.list_item,
                R.id.simple_list_item_title, questionLanguages) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                QuestionLanguage questionLanguage = getItem(position);

                View view = super.getView(position, convertView, parent);

                TextView textView = (TextView) view.findViewById(R.id.simple_list_item_title);

                // Rows match by language code, not by identity, so a different object with the
                // same code is still highlighted. Both branches set a colour because a recycled
                // row keeps the colour of the item it showed before.
                if (LanguageDialog.this.currentLanguage.code.equals(questionLanguage.code)) {
                    textView.setTextColor(colorBlue);
                } else {
                    textView.setTextColor(colorBlack);
                }

                Utils.setTypeFace(textView, app.getTypeFace(), app.getTypeFaceBold());

                return view;
            }
        };
        dialogList.setAdapter(arrayAdapter);
    }

    public void setOnItemClickListener(Function<QuestionLanguage> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;

    }

    /**
     * The callback is called without a null check, so it must be set before the first tap. It runs
     * before the highlight moves and the view hides.
     */
    @ItemClick(resName = "dialog_list")
    void languageSelected(QuestionLanguage item) {

        onItemClickListener.run(item);
        setCurrentLanguage(item);

        setVisibility(GONE);
    }

    @Click(resName = "language_dismiss")
    void dismiss() {
        setVisibility(GONE);
    }

    /**
     * Does nothing before setAdapter has built the adapter.
     */
    public void refreshAdapter() {
        if (arrayAdapter != null) {
            arrayAdapter.notifyDataSetChanged();
        }
    }

    public void setCurrentLanguage(QuestionLanguage currentLanguage) {
        this.currentLanguage = currentLanguage;
        refreshAdapter();
    }
}
