/*
 * Lists languages for a picker, with the selected one first and the rest in alphabetical order.
 * They can be split into sections by single-letter title rows. The constructor sorts the caller's
 * list and, when titles are enabled and there is more than one entry, rebuilds it with Title
 * objects before each new first letter. getItemViewType then tells titles (1) apart from languages
 * (0). Tapping a language stores it as a fragment result under "language" plus queryType, logs the
 * change if enabled, and goes back.
 */
package com.qualevio.hempelcd.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualevio.hempelcd.FlurryLogger;
import com.qualevio.hempelcd.R;
import com.qualevio.hempelcd.Utils;
import com.qualevio.hempelcd.data.Language;
import com.qualevio.hempelcd.framework.Strings;
import com.qualevio.hempelcd.ui.MainFragmentActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LanguageAdapter extends BaseAdapter {
    private final Context ctx;
    /**
     * Raw List because after sectioning it mixes Language and Title entries.
     */
    private List languages;
    private String queryType;
    private boolean enableLogs;
    private final Language selected;
    private final boolean enableTitles;

    public LanguageAdapter(Context ctx, List<Language> languages, final Language selected, String queryType, boolean enableLogs, boolean enableTitles) {
        this.ctx = ctx;
        this.languages = languages;
        this.selected = selected;
        this.queryType = queryType;
        this.enableLogs = enableLogs;
        this.enableTitles = enableTitles;
        // Sorts the caller's list in place, putting the selected language before all others and
        // ordering the rest by getLang().
        Collections.sort(languages, new Comparator<Language>() {
            @Override
            public int compare(Language lang1, Language lang2) {
                if (lang1.equals(selected)){
                    return -1;
                }
                if (lang2.equals(selected)){
                    return 1;
                }
                return lang1.getLang().compareTo(lang2.getLang());
            }
        });
        // allowSections counts the sorted list before it is replaced, so a single-language list
        // gets no titles.
        if (allowSections()) {
            Character curLetter = null;
            List<Object> alphabeticalLanguages = new ArrayList<>();
            for (Object lang : languages) {
                // The selected language gets no title row, so it stays above the first section.
                // Example: selected German with English, Estonian and French gives German, E,
                // English, Estonian, F, French.
                if (!lang.equals(selected)) {
                    char l = ((Language) lang).getLang().charAt(0);
                    // Letters are compared as exact chars, so an upper- and a lower-case initial
                    // start separate sections.
                    if (curLetter == null || l != curLetter) {
                        alphabeticalLanguages.add(new Title(String.valueOf(l)));
                        curLetter = l;
                    }
                }
                alphabeticalLanguages.add(lang);
            }
            this.languages = alphabeticalLanguages;
        }
    }

    @Override
    public int getCount() {
        return languages.size();
    }

    @Override
    public Object getItem(int position) {
        return languages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types let ListView recycle title rows and language rows separately, so
        // convertView always has the layout that matches its position.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            int layoutId = getItemViewType(position) == 1 ? R.layout.simple_title : R.layout.single_value_list_element;
            convertView = LayoutInflater.from(ctx).inflate(layoutId, null);
        }
        if (getItemViewType(position) == 0) {
            initDefaultView(position, convertView);
        } else {
            initTitle(position, convertView);
        }
        return convertView;
    }

    private void initTitle(int position, View convertView) {
        ((TextView) convertView.findViewById(R.id.title)).setText(((Title) getItem(position)).title);
    }

    public void initDefaultView(int position, View convertView) {
        TextView textView = (TextView) convertView.findViewById(R.id.text);
        final Language language = ((Language) languages.get(position));
        textView.setText(language.getLang());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainFragmentActivity ctx = (MainFragmentActivity) LanguageAdapter.this.ctx;
                // The key includes queryType, so results for different queryType values are stored
                // under different keys.
                ctx.setFragmentResult(language, "language" + queryType);
                if (enableLogs) {
                    FlurryLogger.langChange(language);
                }
                ctx.onBackPressed();
            }
        });
        Utils.setFilterViewChecked(ctx, convertView, language.equals(selected));
        if (selected != null && !Strings.isEmpty(selected.getLang())) {
            // The divider offset skips the selected row, plus the leading title when sections are
            // on: 2 with titles, 1 without.
            Utils.setDividerFromCurrent(convertView, position, (allowSections() ? 1 : 0) + 1);
        }
        Utils.hideArrow(convertView);
        ImageView colorRect = (ImageView) convertView.findViewById(R.id.color_rect);
        // A flag id of 0 means no flag, so the image view is collapsed.
        if (language.getFlagId() != 0) {
            colorRect.setVisibility(View.VISIBLE);
            colorRect.setImageResource(language.getFlagId());
        } else {
            colorRect.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemViewType(int pos) {
        // Without sections every item is treated as a Language, so all rows are type 0.
        return allowSections() && (!(getItem(pos) instanceof Language)) ? 1 : 0;
    }

    public boolean allowSections() {
        // Uses getCount, which includes title rows once the list has been sectioned.
        return getCount() > 1 && enableTitles;
    }

    class Title {
        String title;

        public Title(String title) {
            this.title = title;
        }
    }
}
